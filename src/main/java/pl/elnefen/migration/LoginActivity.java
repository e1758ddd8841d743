/*
 * Runs the sign-in chain on an AsyncTask and, on success, starts CoursesActivity with the
 * session's user id and session id as extras. Input is checked on the UI thread before any network
 * call. Every failure along the chain ends in the same null result and one error message.
 */
package pl.elnefen.migration;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;

import data.Txt;

import java.net.URLEncoder;

import okhttp3.ResponseBody;

import pl.elnefen.R;
import pl.elnefen.migration.net.RestEngine;
import pl.elnefen.migration.net.RestPostGetSessions;

import retrofit2.Response;

/**
 * Signs in to the new service: user name and password give a CAS ticket-granting ticket, that a
 * service ticket, and that a session; then the courses are chosen in CoursesActivity.
 */
public class LoginActivity extends AppCompatActivity {
    private EditText etUser;
    private EditText etPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        etUser = (EditText) findViewById(R.id.etLoginUser);
        etPassword = (EditText) findViewById(R.id.etLoginPassword);
        findViewById(R.id.btnLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The user name is trimmed but the password is not, so spaces inside or around a
                // password are kept.
                String user = etUser.getText().toString().trim();
                String password = etPassword.getText().toString();
                // An empty field stops here, so no task and no request is started.
                if (user.isEmpty() || password.isEmpty()) {
                    Txt.MessageError(LoginActivity.this, R.string.login_empty, null);
                } else {
                    new LoginTask().execute(user, password);
                }
            }
        });
    }

    /**
     * Runs on the UI thread through onPostExecute; null stands for any failed step, so the user
     * sees one message whatever went wrong.
     */
    private void onSession(SessionResponse session) {
        if (session == null) {
            Txt.MessageError(this, R.string.sync_error_smnet_login, null);
            return;
        }
        Intent intent = new Intent(this, CoursesActivity.class);
        // The extra keys are SynchronizeActivity's constants, so the activity reading them must
        // use the same keys.
        intent.putExtra(SynchronizeActivity.USER_ID_EXTRA, session.userId);
        intent.putExtra(SynchronizeActivity.SESSION_ID_EXTRA, session.id);
        startActivity(intent);
    }

    /** Null when the sign-in was refused or the service could not be reached. */
    class LoginTask extends AsyncTask<String, Void, SessionResponse> {
        @Override
        protected SessionResponse doInBackground(String... params) {
            try {
                // execute() blocks, which works only because doInBackground runs off the UI
                // thread.
                Response<ResponseBody> tgt = RestEngine.getCasInterface().getTGT(params[0], params[1]).execute();
                String location = tgt.headers().get("Location");
                // The header is read before the success check; a failed call or a missing Location
                // both end the chain.
                if (!tgt.isSuccessful() || location == null) {
                    return null;
                }
                // The ticket is the last path segment of Location: a Location ending in
                // /tickets/ABC gives ABC.
                Response<ResponseBody> st = RestEngine.getCasInterface().getServiceTicket(
                        location.substring(location.lastIndexOf('/') + 1), RestEngine.getServiceUrl()).execute();
                if (!st.isSuccessful()) {
                    return null;
                }
                // The body is trimmed and URL-encoded so characters such as + or = reach the
                // server unchanged inside the form.
                String form = "serviceTicket=" + URLEncoder.encode(st.body().string().trim(), "UTF-8");
                Response<ResponseBody> session = new RestPostGetSessions(form).executeSync();
                if (!session.isSuccessful()) {
                    return null;
                }
                // Gson fills SessionResponse from the JSON body; onSession reads its id and
                // userId.
                return new Gson().fromJson(session.body().string(), SessionResponse.class);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(SessionResponse session) {
            onSession(session);
        }
    }
}

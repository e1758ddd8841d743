/*
 * Lets the user report a problem on one course page and posts the report over HTTPS. onCreate
 * needs a non-zero PAGE_NUM and a GUID naming a known course, and quietly finishes otherwise. It
 * then loads the course and page to show their title and number, and fills in the email from
 * preferences or the device account. The send button runs ErrorReporterTask, whose doInBackground
 * calls sendReport. sendReport gathers device, course and form fields, adds an MD5 hash over
 * several of them, and throws unless the reply starts with OK. A successful report finishes the
 * activity.
 */
package activity.maintenance;

import activity.helpers.UIHelperTasks;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;

import data.DeviceInfo;
import data.Language;
import data.MyApp;
import data.Txt;
import data.course.Course;
import data.course.items.ItemBody;
import data.io.net.SSLConnectionFactory;
import data.tasks.BusyTask;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;

import learn.course.MemoCourse;

import pl.elnefen.R;

public class ErrorReportActivity extends UIHelperTasks implements View.OnClickListener,
		AdapterView.OnItemSelectedListener
{
	private static final String URI = "https://api.vendor.example/android/error_report";

	/**
	 * Holds the frequency spinner's position and stays 0 until a selection is reported.
	 */
	private int freq = 0;
	private int pageNum;
	private MemoCourse mc;
	private ItemBody item;
	private Course course;
	private String guid;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		try
		{
			super.onCreate(savedInstanceState);
			setContentView(R.layout.error_report);
			setActionBarTitle(R.string.report_title);

			Intent intent = getIntent();
			pageNum = intent.getIntExtra("PAGE_NUM", 0);
			// Missing or unknown input is signalled with IllegalStateException so the activity
			// finishes without logging; any other failure is logged first.
			if (pageNum == 0) throw new IllegalStateException();
			guid = intent.getStringExtra("GUID");
			if (guid == null) throw new IllegalStateException();
			mc = MyApp.courses().get(guid);
			if (mc == null) throw new IllegalStateException();

			Spinner s = (Spinner) findViewById(R.id.sErrorFrequency);
			s.setOnItemSelectedListener(this);

			// A saved email takes priority over the device account's email.
			String email = MyApp.prefs().getString("email");
			if (Txt.isEmpty(email))
			{
				email = DeviceInfo.accountEmail();
			}
			setText(R.id.tErrorEmail, email);

			course = new Course();
			course.load(mc.id());
			setText(R.id.tErrorName, course.title);

			item = new ItemBody(mc.id());
			item.load(mc.id(), pageNum);
			setText(R.id.tErrorPage, item.pageNum);

			setOnClick(R.id.bErrorSend, this);
		}
		catch (IllegalStateException e)
		{
			finish();
		}
		catch (Exception ex)
		{
			Txt.logException(ex);
			finish();
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.bErrorSend:
		{
			ErrorReporterTask task = new ErrorReporterTask();
			task.attach(this);
			task.execute();
			break;
		}
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
	{
		freq = position;
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent)
	{
	}

	@Override
	public void onTaskResult(int requestCode, int resultCode, Object obj)
	{
		if (resultCode == RESULT_OK)
		{
			switch (requestCode)
			{
			case R.id.requestErrorReport:
				finish();
				break;
			}

		}
	}

	public class ErrorReporterTask extends BusyTask
	{
		public ErrorReporterTask()
		{
			super(R.id.requestErrorReport);
			successMgsId = R.string.report_success;
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			try
			{
				sendReport();
			}
			catch (Exception ex)
			{
				Txt.logException(ex);
				// A failure becomes error text instead of escaping the background method.
				error = Txt.formatException(R.string.report_failed, ex);
			}

			return null;
		}
	}

	private void sendReport() throws IOException, GeneralSecurityException
	{
		SSLConnectionFactory ssl = SSLConnectionFactory.getInstance(false);
		// LinkedHashMap iterates in insertion order, so the parameters come out in the order they
		// are put here.
		Map<String, Object> params = new LinkedHashMap<String, Object>();

		String uilang = Language.toString(MyApp.app().locale());
		params.put("uilang", uilang);
		String appver = MyApp.app().applicationVersion();
		params.put("appver", appver);
		String osver = String.format("Android v%s", DeviceInfo.androidVersion());
		params.put("osver", osver);
		String model = DeviceInfo.deviceName();
		params.put("model", model);
		params.put("frequency", String.valueOf(freq));
		String name = "";
		// Without a course, guid and name go into the hash as empty text and the course parameters
		// are not sent.
		String guid = "";
		if (course != null)
		{
			String clang = Language.toString(course.langTaught);
			params.put("clang", clang);
			guid = course.guid;
			params.put("guid", guid);
			name = course.title;
			params.put("name", name);
			String cver = String.valueOf(course.version);
			params.put("cver", cver);
			String page = String.valueOf(item.pageNum);
			params.put("page", page);
		}

		EditText emailView = (EditText) findViewById(R.id.tErrorEmail);
		String email = emailView.getText().toString();
		// The typed email is saved for the next report even if sending then fails.
		MyApp.prefs().put("email", email);
		params.put("email", email);

		EditText descView = (EditText) findViewById(R.id.tErrorDescription);
		String desc = descView.getText().toString();
		params.put("desc", desc);

		// MD5 over a shared prefix and the report fields, checked by the server
		StringBuilder buf = new StringBuilder("REPORT_HASH_SALT");
		// The hash covers only these fields, in this order; uilang, frequency, clang, cver and
		// page are posted but not hashed.
		buf.append(appver);
		buf.append(osver);
		buf.append(model);
		buf.append(guid);
		buf.append(name);
		buf.append(email);
		buf.append(desc);
		MessageDigest md5 = MessageDigest.getInstance("MD5");
		byte[] bytes = buf.toString().getBytes("UTF8");
		md5.reset();
		bytes = md5.digest(bytes);
		buf.setLength(0);
		for (int i = 0; i < bytes.length; i++)
		{
			// Each byte is masked to 0..255 and padded to two hex digits, so -6 becomes "fa" and 5
			// becomes "05"; the 16 digest bytes give 32 characters.
			String hex = Integer.toHexString(0xFF & bytes[i]);
			if (hex.length() < 2) buf.append('0');
			buf.append(hex);
		}
		String hash = buf.toString().toLowerCase();
		params.put("hash", hash);

		HttpURLConnection conn = ssl.postHttpURLConnection(URI, params);
		String res = ssl.getResultString(conn);

		Txt.log("sent response", res);
		// Any reply not starting with OK is thrown as an IOException carrying the reply, which the
		// task turns into the report_failed message.
		if (!res.startsWith("OK"))
		{
			throw new IOException(res);
		}

	}
}

/*
 * Subscribes to a course given by a guid and a base64 signature from the launching intent. Each
 * start first makes sure the database schema is current, either by running UpdateTask or by
 * calling the update branch of onTaskResult directly. That branch initialises the managers,
 * verifies the guid's signature against an embedded RSA public key, and runs CourseParser unless
 * the course is already subscribed. Every path finishes with a result: RESULT_OK for an existing
 * subscription, the parser's own code once it reports, and RESULT_CANCELED otherwise.
 */
package activity.maintenance;

import activity.helpers.UIHelperTasks;

import android.content.Intent;
import android.os.Bundle;

import data.MyApp;
import data.Txt;
import data.course.CourseParser;
import data.database.SQLiteSchema;
import data.io.Base64;
import data.tasks.BusyTask;
import data.tasks.ITaskResult;

import java.security.GeneralSecurityException;
import java.security.KeyException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

import pl.elnefen.R;

public class CourseSubscribeActivity extends UIHelperTasks implements ITaskResult.OnTaskResult
{
	private static final String EXTRA_GUID_ = "guid";
	private static final String EXTRA_SIGNATURE_ = "signature";
	private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";
	private static final String KEY_FACTORY_ALGORITHM = "RSA";

	private String guid;
	private String signature;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.course_subscribe);

		Intent intent = getIntent();
		// Either extra may be absent; a null value is caught later by the Txt.isEmpty checks and
		// leads to a cancel.
		guid = intent.getStringExtra(EXTRA_GUID_);
		signature = intent.getStringExtra(EXTRA_SIGNATURE_);
	}

	@Override
	protected void onStart()
	{
		super.onStart();

		// When the schema is already current, the background step is skipped by faking a
		// successful update result, so both paths go on through the same branch.
		if (!SQLiteSchema.isCurrentVersion())
		{
			Txt.log("Updating database");
			UpdateTask task = new UpdateTask();
			task.attach(this);
			task.execute();
		}
		else onTaskResult(R.id.requestDatabaseUpdate, RESULT_OK, null);
	}

	@Override
	public void onTaskResult(int requestCode, int resultCode, Object obj)
	{
		switch (requestCode)
		{
			case R.id.requestCourseSubscribe:
			{
				// The parser's result code goes back to the caller unchanged.
				setResult(resultCode);
				finish();
				break;
			}

			case R.id.requestDatabaseUpdate:
			{
				if (resultCode == RESULT_OK)
				{
					try
					{
						// Managers are initialised only after the schema is known to be current.
						MyApp.initManagers();
						Txt.log("Database updated");

						if (!Txt.isEmpty(guid) && !Txt.isEmpty(signature))
						{
							if (checkSignature(guid, signature))
							{
								// An existing subscription counts as success and is not parsed
								// again.
								if (!MyApp.courses().isSubscribed(guid))
								{
									CourseParser task = new CourseParser(guid);
									task.attach(this);
									task.execute();
								}
								else
								{
									setResult(RESULT_OK);
									finish();
								}
								// Returning here skips the cancel below, which every other path
								// reaches.
								return;
							}
							// This falls through to RESULT_CANCELED, as do empty extras, a failed
							// update and any exception from the verification.
							Txt.log("Signature verification failed.");
						}
					}
					catch (Exception ex)
					{
						Txt.logException(ex);
					}
				}
				setResult(RESULT_CANCELED);
				finish();
			}
		}
	}

	/**
	 * Base64-decodes signature and checks that it is a SHA1withRSA signature over data's bytes, in
	 * the platform default charset, matching the embedded X.509-encoded public key. A mismatch
	 * returns false, while a malformed key or signature throws, and the caller turns that into a
	 * cancel.
	 */
	private boolean checkSignature(String data, String signature) throws GeneralSecurityException, KeyException
	{
		StringBuilder encodedPublicKey = new StringBuilder();
		encodedPublicKey.append("MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAzC9vGF64NE/VRn9V/+IV0UiMl3eqmuKQ");
		encodedPublicKey.append("aussCwvVCWgjCJxyXFAZKsSSnCOzWZ1sy7E8MBJtViQXEolC2DROcIOeeKwZrhrcI194JxIDWk2G");
		encodedPublicKey.append("YuuuFC2D5kGPT5tGQzpVpXxdHExdQwIj3zGnD45R+Q/Ya4Z5PdofG7VpzkMkHUtGBxksIJta/U+v");
		encodedPublicKey.append("H8i2ruwiVskYI/LIgyphhsSGRSRg96wKnIXHB9DpkWweGLw0CK63RfTOmXovKUK3kAmlU+ejJT6n");
		encodedPublicKey.append("cdne28wX9irSItag/HOENSIQtK3aVI37LYjDNnh5dOXkE4m4xJDMK6+r9eKuC7Q8WlkUqq1S9an/");
		encodedPublicKey.append("A5Ak9QIDAQAB");

		KeyFactory kf = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM);
		byte[] bytes = Base64.decode(encodedPublicKey.toString(), 0);
		PublicKey publicKey = kf.generatePublic(new X509EncodedKeySpec(bytes));

		Signature sig = Signature.getInstance(SIGNATURE_ALGORITHM);
		sig.initVerify(publicKey);
		sig.update(data.getBytes());

		return sig.verify(Base64.decode(signature, 0));
	}

	private class UpdateTask extends BusyTask
	{
		protected UpdateTask()
		{
			// The request code matches the one used in onStart's direct call, so a finished update
			// lands in the same onTaskResult branch.
			super(R.id.requestDatabaseUpdate);
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			try
			{
				SQLiteSchema.checkAndUpdateTables();
			}
			catch (Exception ex)
			{
				Txt.logException(ex);
				// A failure is stored as a formatted message in error rather than thrown out of
				// the background method.
				error = Txt.formatException(R.string.error_database_updating, ex);
			}
			return null;
		}
	}
}

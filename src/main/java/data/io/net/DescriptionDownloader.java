/*
 * Fetches an HTML description for an item identified by guid and language, preferring a copy
 * cached in the StoreDescriptions table and falling back to an HTTPS request by numeric id. The
 * background step calls get. get tries load first, then makes up to ten download attempts, and
 * passes any non-empty answer to save. The result is wrapped in an inline-styled HTML page and
 * loaded into the WebView on the UI thread if that view is still alive. The fields guid, lang,
 * value and updated are shared by load, get and save, so save writes whatever the latest load or
 * download left in them.
 */
package data.io.net;

import android.content.Context;
import android.database.Cursor;
import android.webkit.WebView;

import data.Language;
import data.Txt;
import data.database.SQLite;
import data.database.SQLiteParams;
import data.io.storage.Storage2;
import data.tasks.BusyTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.security.GeneralSecurityException;
import java.util.Date;

import learn.DateInDays;

import pl.elnefen.R;

public class DescriptionDownloader extends BusyTask
{
	/**
	 * Held weakly so a running task does not keep the view alive; onPostExecute skips the update
	 * once it has been collected.
	 */
	private final WeakReference<WebView>	webView;
	/**
	 * Cache lifetime in days: load treats a stored row aged 7 days or more as stale, which makes
	 * get download again.
	 */
	private final int			EXPIRES = 7;

	private static final String HTTPS_DESCRIPTION = "https://api.vendor.example/android/desc";

	private final int     id;
	private String guid;
	private int lang;
	private String value, result;
	private Date updated;

	private final String htmlTemplate =
		"<html><style TYPE=\"text/css\"> * { font-size: 12pt; color: #FFFFF0; } body { font-family: Verdana; background-color: #173978;} </style><body>%s</body></html>";

	//--------------------------------------------------------------------------------------------

	public DescriptionDownloader(String guid, int id, int lang, WebView web)
	{
		super(R.id.requestDownloadDescription);

		this.guid = guid;
		this.id = id;
		this.lang = lang;
		this.value = null;
		this.updated = DateInDays.ZERO_DATE;
		this.webView = new WeakReference<WebView>(web);
	}

	//--------------------------------------------------------------------------------------------

	@Override
	protected Void doInBackground(Void... arg0)
	{
		result = get(guid, lang, id);
		// The %s in htmlTemplate receives the description body, so the WebView gets a full page
		// with its own font and colour rules.
		result = String.format(htmlTemplate, result);

		return null;
	}

	//--------------------------------------------------------------------------------------------

	@Override
	protected void onPostExecute(Void res)
	{
		if (webView != null && webView.get() != null)
		{
			webView.get().loadDataWithBaseURL(null, result, "text/html", "UTF-8", null);
		}
		super.onPostExecute(res);
	}

	//--------------------------------------------------------------------------------------------

	@Override
	protected void createAndShowDialog(Context activity)
	{
		// nic...
	}

	//--------------------------------------------------------------------------------------------

	public String get(String guid, int lang, int id)
	{
		// Spróbuj z lokalnej bazy
		if (load(guid, lang))
		{
			return value;
		}

		// With no numeric id there is nothing to request, so the caller gets null even if load
		// found a stale or empty row.
		if (id == 0)
		{
			return null;
		}

		// Pobierz nowy
		for (int i = 0; i < 10; ++i)
		{
			try
			{
				String url = HTTPS_DESCRIPTION + "?id=" + id + "&lang=" + Language.toString(lang);
				HttpURLConnection connection = SSLConnectionFactory.getInstance(false)
					.openHttpURLConnection(url);

				connection.setRequestMethod("GET");
				InputStream in = connection.getInputStream();
				ByteArrayOutputStream out = new ByteArrayOutputStream(100000);
				byte buffer[] = new byte[100000];
				Storage2.copyStream(in, out, buffer);
				in.close();
				// The response bytes are decoded as UTF-8; guid and lang are set so that save
				// writes the row under the requested key.
				value = out.toString("UTF8");
				this.guid = guid;
				this.lang = lang;
				out.close();
				
				// An empty body is returned but not cached, so the next call tries the server
				// again.
				if (!Txt.isEmpty(value))
				{
					save();
				}
				return value;
			}
			catch (IOException | GeneralSecurityException e)
			{
				// Sprobuj ponownie
			}
		}

		// Nie udało się pobrać
		Context ctx = getActivity();
		// After ten failed attempts value still holds what load left (a stale text, an empty text
		// or null); it is replaced by the localized error only when an activity is available.
		if (ctx != null)
		{
			value = ctx.getString(R.string.error_unable_to_connect);
		}
		return value;
	}

	//--------------------------------------------------------------------------------------------

	private boolean load(String guid, int lang)
	{
		Cursor sqlReader = null;

		boolean valid = true;

		SQLiteParams sql;
		SQLite db = SQLite.getInstance();
		try
		{
			sql = db.prepareForReader("SELECT Value, Updated FROM StoreDescriptions WHERE Guid = ? AND Lang = ?");
			sql.addParam(guid);
			sql.addParam(lang);
			sqlReader = sql.executeReader();
			// Only the first matching row is read.
			if (sqlReader.moveToNext())
			{
				this.guid = guid;
				this.lang = lang;
				value = sqlReader.getString(0);
				updated = new Date(sqlReader.getLong(1));

				// Empty text, or an age of at least EXPIRES days (for example 7 days after
				// Updated), marks the row invalid, yet value and updated keep the row's contents.
				if (Txt.isEmpty(value))
				{
					valid = false;
				}
				else if (DateInDays.getPeriod(updated) >= EXPIRES)
				{
					valid = false;
				}
			}
			else
			{
				valid = false;
			}
		}
		finally
		{
			if (sqlReader != null)
			{
				sqlReader.close();
			}
		}
		return valid;
	}

	//--------------------------------------------------------------------------------------------

	private void save()
	{
		// An empty guid is rejected before anything is written.
		if (Txt.isEmpty(guid))
		{
			throw new IllegalArgumentException();
		}

		// Stamping the current time restarts the EXPIRES window that load checks.
		updated = new Date();

		SQLiteParams sql;

		SQLite db = SQLite.getInstance();
		sql = db.prepare("INSERT OR REPLACE INTO StoreDescriptions (Guid, Lang, Value, Updated) VALUES (?, ?, ?, ?)");
		sql.addParam(guid);
		sql.addParam(lang);
		sql.addParam(value);
		sql.addParam(updated);
		sql.insert();
	}

}

/*
 * Streams a URL into the file at destPath as a background task, reporting progress through
 * setTotal and setDone. The destination directory is created and free space is measured. The
 * transfer is then tried up to 10000 times, and each retry resumes with an HTTP Range header from
 * the bytes already written to the same open stream. Timeouts and other I/O errors lead to a retry
 * after a pause under one second. After a non-timeout I/O error with no connectivity, the thread
 * first waits on NetworkStateReceiver's semaphore. A missing remote file or low storage sets a
 * specific error text, cancellation ends quietly, and other failures are logged with a generic
 * error. An empty output file is deleted at the end.
 */
package data.io.net;

import android.content.Context;
import android.os.Build;
import android.os.StatFs;

import data.MyApp;
import data.Txt;
import data.io.Path;
import data.tasks.ProgressTask;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

import pl.elnefen.R;

public class FileDownloader extends ProgressTask
{
	/**
	 * Connect and read timeout, in milliseconds, for each attempt.
	 */
	public static final int TIMEOUT = 5000;

	public static final String HTTP_STORE_BASE = "https://api.vendor.example/android/";

	protected final String	url;
	protected final String	destPath;
	protected boolean connected;

	//--------------------------------------------------------------------------------------------

	public FileDownloader(String url, String destPath, String message)
	{
		this(R.id.requestDownloadFile, url, destPath, message);
	}

	protected FileDownloader(int taskId, String url, String destPath, String message)
	{
		super(taskId, R.string.title_download);

		this.url = url;
		this.destPath = destPath;
		this.message = message;

		this.cancelable = true;
	}

	//--------------------------------------------------------------------------------------------

	@Override
	protected Void doInBackground(Void... arg0)
	{
		FileOutputStream out = null;
		HttpURLConnection connection = null;

		int total = 0;
		int done = 0;
	
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO)
		{
		    System.setProperty("http.keepAlive", "false");
		}

		try
		{
			URL url = new URL(SSLConnectionFactory.serverUrl(this.url));

			// Stworz sciezke do docelowego pliku
			String dirPath = Path.getDirectoryName(destPath);
			if (!Path.exists(dirPath))
			{
				Path.createDirectory(dirPath);
			}

			// Otworz plik do zapisu
			out = new FileOutputStream(destPath);

			// Free space is measured once, on the newly created file's filesystem; e.g. a block
			// size of 4096 with 1000 available blocks gives 4096000 bytes.
			StatFs st = new StatFs(destPath);
			long freeSpace = ((long) st.getBlockSize()) * st.getAvailableBlocks();

			// Sprobuj 10000 razy kontynuowac pobieranie
			int tries = 10000;
			for (int i = 0; i < tries; ++i)
			{
				try
				{
					// Ustaw opcje polaczenia
					connection = (HttpURLConnection) url.openConnection();
					connection.setRequestMethod("GET");
					connection.setDoInput(true);
					connection.setConnectTimeout(TIMEOUT);
					connection.setReadTimeout(TIMEOUT);
					connection.setRequestProperty("Connection", "close");
					// Identity encoding asks for an uncompressed body, so byte counts match
					// Content-Length and Range offsets match the bytes stored in the file.
					connection.setRequestProperty("Accept-Encoding", "identity");

					// Jesli to kolejna proba i pobralem juz czesc danych
					if (done > 0)
					{
						// Ustaw naglowek "range" = kontynuuj pobieranie
						connection.setRequestProperty("Range", "bytes=" + done + "-");
						Txt.log("FileDownloader", "Reconnecting #" + i + " (" + done + " bytes)");
					}

					// Otworz strumien do pobierania plikow
					InputStream in = connection.getInputStream();

					// Jesli to nie jest kolejna proba i wczesniej nie pozanalem jeszcze dlugosci
					if (done == 0)
					{
						// Sprawdz dlugosc pliku
						total = connection.getContentLength();
						// Only the first response sets total; a resumed response's Content-Length
						// would cover just the remaining bytes.
						setTotal(total);
					}

					// Sprawdz zajetosc dysku
					if (freeSpace < total && total > 0)
					{
						throw new IllegalArgumentException();
					}

					// Tworz bufor do pobierania plikow
					byte buffer[] = new byte[256 * 1024];

					int t = 0;
					
					// Pobieraj plik
					do
					{
						t = in.read(buffer);
						if (t != -1)
						{
							// Zapisz dane i zwieksz sumaryczny rozmiar
							out.write(buffer, 0, t);
							done += t;

							// done is the running total across all attempts, not the count for
							// this connection.
							setDone(done);

							if (isCancelled())
							{
								throw new InterruptedException();
							}
						}
					}
					while (t != -1);
					
					// Pobrano caly plik - w przeciwnym razie ponow probe
					if (done >= total)
					{
						out.close();
						break;
					}
				}
				catch (FileNotFoundException e)
				{
					// A FileNotFoundException from getInputStream ends all retries and becomes the
					// file-not-found error.
					throw(e);
				}
				catch (SocketTimeoutException e) 
				{
					// Proba ponownego nawiazania polaczenia
				}
				catch (IOException e)
				{
					Txt.logException(e);
				
					if (!MyApp.app().isInternetConnection())
					{
						Txt.log("FileDownloader", "Internet connection lost!");
						// acquire blocks only while no permit is left; releasing at once returns
						// the permit, so other waiting downloads can pass too.
						NetworkStateReceiver.semaphore.acquire();
						NetworkStateReceiver.semaphore.release();
						Txt.log("FileDownloader", "Internet is back! Proceeding...");
					}
				}
				finally
				{
					if (connection != null)
					{
						connection.disconnect();
					}
				}

				// Czekaj...
				Thread.sleep((int) (1000 * Math.random()));
			}

			// Leaving the loop with fewer bytes than expected, or with no known length, falls
			// through to the generic download error.
			if (done < total || total <= 0)
			{
				throw new IOException();
			}
		}
		catch (IllegalArgumentException e)
		{
			Context ctx = getActivity();
			if (ctx != null)
			{
				error = String.format(ctx.getString(R.string.error_storage_low), Txt.formatFileSize(total));
			}
		}
		catch (FileNotFoundException e)
		{
			Context ctx = getActivity();
			if (ctx != null)
			{
				error = ctx.getString(R.string.error_file_not_found);
			}
		}
		catch (InterruptedException e)
		{
			// Przerwane
		}
		catch (Exception e)
		{
			Txt.logException(e);
			error = Txt.formatException(R.string.error_downloading, e);
			MyApp.exceptionHandler().dumpException(e);
		}
		finally
		{
			try
			{
				if (out != null)
				{
					out.close();
				}
			}
			catch (IOException e1)
			{
			}

			// Jesli plik jest pusty - skasuj
			File file = new File(destPath);
			// A zero-length file is removed, while a partial non-empty file is kept.
			if (file.exists() && file.length() == 0)
			{
				file.delete();
			}
		}

		return null;
	}

	//--------------------------------------------------------------------------------------------

}

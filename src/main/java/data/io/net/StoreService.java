/*
 * Keeps a local SQLite copy of the store catalogue (folders and courses) in step with an XML
 * product list fetched over HTTPS, running on the IntentService worker thread. execute() queues an
 * intent carrying a request id and a refresh flag; onHandleIntent broadcasts ACTION_BEGIN, runs
 * checkRequired() and then job(), and always broadcasts ACTION_UPDATE_GUI from its finally block,
 * so listeners get a matching end broadcast even when the work fails. job() applies its own,
 * stricter reload test, empties the store tables inside one transaction, downloads with retries
 * and feeds the stream to parse(), which calls save() on each folder and course as its closing tag
 * arrives. Only after a full parse does it commit and record the parse day and language in prefs.
 */
package data.io.net;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import data.Language;
import data.MyApp;
import data.Prefs;
import data.Txt;
import data.database.SQLite;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

import learn.DateInDays;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import pl.elnefen.R;

public class StoreService extends IntentService {

   /**
    * Both actions are broadcast with a "REQUEST" extra carrying the request id, so a receiver can
    * tell which job began or ended.
    */
   public static final String ACTION_BEGIN = "android.intent.action.BEGIN";
   public static final String ACTION_UPDATE_GUI = "android.intent.action.UPDATE_GUI";

   private static final String HTTPS_PRODUCT_LIST = "https://api.store.example/android/list";

   public static final String EXTRA_REFRESH = "REFRESH";

   /**
    * Set from each intent before the work runs; IntentService handles intents one at a time on a
    * single worker thread, so job() sees the flag of the intent in progress.
    */
   private boolean refresh;

   public StoreService() {
      super("StoreService");
   }

   /**
    * Uses the application context from MyApp, so it can be called without an Activity;
    * R.id.requestStoreParse is the only request onHandleIntent acts on.
    */
   public static void execute(boolean refresh) {
      Context ctx = MyApp.context();
      Intent intent = new Intent(ctx, StoreService.class);
      intent.putExtra("REQUEST", R.id.requestStoreParse);
      intent.putExtra(StoreService.EXTRA_REFRESH, refresh);
      ctx.startService(intent);
   }

   @Override
   protected void onHandleIntent(Intent intent) {
      // A missing extra gives 0, which matches no case, so only the begin and end broadcasts are
      // sent.
      int request = intent.getIntExtra("REQUEST", 0);
      refresh = intent.getBooleanExtra(EXTRA_REFRESH, false);
      try {
         Intent beginIntent = new Intent(ACTION_BEGIN);
         beginIntent.putExtra("REQUEST", request);
         sendBroadcast(beginIntent);

         switch (request) {
            case R.id.requestStoreParse:
               // checkRequired() is the first gate, with a 7-day threshold, and job() then applies
               // a 1-day and language test; e.g. last parse 3 days ago with 50 courses stored and
               // refresh false fails the first gate and nothing is downloaded, while 10 days ago
               // passes both.
               if (checkRequired(refresh)) {
                  job();
               }
               break;

         }
      } catch (Exception ex) {
         // Errors are logged and swallowed here, after job() has rolled back, so the service never
         // crashes and the finally broadcast still fires.
         Txt.logException(ex);
      } finally {
         Intent endIntent = new Intent(ACTION_UPDATE_GUI);
         endIntent.putExtra("REQUEST", request);
         sendBroadcast(endIntent);
      }
   }

   private void job() throws Exception {

      HttpURLConnection c = null;
      SQLite db = SQLite.getInstance();
      Prefs prefs = MyApp.prefs();

      // Whole days since the day stored at "last-store-parsed", which job() writes with
      // DateInDays.today() after a commit.
      int days = DateInDays.getPeriod(DateInDays.fromDays(prefs.getInt("last-store-parsed")));
      int courses = db.executeInt("SELECT COUNT(*) FROM StoreCourses");
      int lastLang = prefs.getInt("last-store-lang");
      int lang = MyApp.app().locale();

      // Reload when at least a day has passed, the course table is empty, the app locale differs
      // from the one last fetched, or a refresh was forced.
      if (days > 0 || courses <= 0 || lastLang != lang || refresh) {
         try {
            // Synchronous writes are off for the bulk delete and insert; the outer finally
            // restores them whether the transaction commits or rolls back.
            db.setSynchronous(false);
            db.beginTransaction();
            // The deletes sit inside the transaction, so a failed download rolls back to the
            // previous catalogue rather than leaving empty tables.
            db.execute("DELETE FROM StoreFolders");
            db.execute("DELETE FROM StoreCourses");
            db.execute("DELETE FROM StoreDescriptions");

            // On API levels below 8, HTTP keep-alive is turned off process-wide through the system
            // property before any connection is opened.
            if (Build.VERSION.SDK_INT < 8) {
               System.setProperty("http.keepAlive", "false");
            }

            // retry on I/O errors; missing file, unknown host and SSL failures abort
            for (int i = 0; i < 100; i++) {

               try {
                  // The list is requested in the current app language, the same value later saved
                  // as "last-store-lang".
                  String url = HTTPS_PRODUCT_LIST + "?lang=" + Language.toString(lang);
                  SSLConnectionFactory ssl = SSLConnectionFactory.getInstance(false);
                  c = ssl.openHttpURLConnection(url);
                  c.setRequestMethod("GET");

                  InputStream is = new BufferedInputStream(c.getInputStream());
                  parse(is);
                  is.close();
                  // A full parse ends the retry loop. If all 100 attempts fail, the last error is
                  // rethrown and the transaction rolls back.
                  break;

               } catch (FileNotFoundException ex) {
                  // These three are IOException subclasses, so they must be caught before the
                  // general IOException clause; each leaves the loop at once without a retry.
                  throw ex;
               } catch (UnknownHostException ex) {
                  throw ex;
               } catch (SSLException ex) {
                  throw ex;
               } catch (IOException ex) {
                  // Any other I/O error is logged and the next attempt starts immediately, with no
                  // delay between tries.
                  Txt.logException(ex);
                  if (i == 99) throw ex;
               } finally {
                  // Runs after every attempt, the successful one included, so each try opens a
                  // fresh connection.
                  if (c != null) c.disconnect();
               }
            }

            // Reached only after a complete parse; the prefs are written after the commit, so a
            // failed run leaves the old date and language and the next call tries again.
            db.commitTransaction();
            prefs.put("last-store-parsed", DateInDays.today());
            prefs.put("last-store-lang", lang);

         } catch (Exception ex) {
            // Any failure, including XmlPullParserException or a NumberFormatException from a
            // malformed number in the XML, undoes the deletes and partial inserts before
            // rethrowing to onHandleIntent.
            db.rollbackTransaction();
            throw ex;
         } finally {
            db.setSynchronous(true);
         }
      }
   }

   /**
    * With forcePrepare true it always returns true without touching the database; otherwise it
    * asks for a reload only when more than 7 days have passed or no courses are stored.
    */
   private static boolean checkRequired(boolean forcePrepare) {

      boolean required = true;

      if (!forcePrepare) {
         SQLite db = SQLite.getInstance();
         Prefs prefs = MyApp.prefs();
         int courses = db.executeInt("SELECT COUNT(*) FROM StoreCourses");
         int days = DateInDays.getPeriod(DateInDays.fromDays(prefs.getInt("last-store-parsed")));
         required = days > 7 || courses <= 0;
      }

      return required;
   }

   /**
    * Only one enclosing level is remembered for folders and for courses: e.g. folder 1 containing
    * folder 2 opens f=1, then parentFolder=1, f=2 with parentId 1; closing 2 saves it and restores
    * f=1, and closing 1 saves it and sets f=null.
    */
   private void parse(InputStream is) throws IOException, XmlPullParserException {
      StoreFolder f = null, parentFolder = null;
      StoreCourse c = null, parentCourse = null;
      // Holds the name of the latest start tag, so the TEXT branch knows which field the text
      // belongs to.
      String nodeName = "";

      XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
      factory.setNamespaceAware(false);
      XmlPullParser xpp = factory.newPullParser();
      xpp.setInput(is, "UTF8");
      int eventType = xpp.getEventType();

      while (eventType != XmlPullParser.END_DOCUMENT) {

         switch (eventType) {
            case XmlPullParser.START_TAG:
               nodeName = xpp.getName();

               if ("folder".equals(nodeName)) {
                  if (f != null) parentFolder = f;
                  String val = xpp.getAttributeValue(null, "id");
                  // Integer.parseInt throws NumberFormatException on a missing or non-numeric id,
                  // which aborts the parse and rolls back the transaction.
                  f = new StoreFolder(Integer.parseInt(val));
                  if (parentFolder != null) f.parentId = parentFolder.id;

               } else if ("course".equals(nodeName)) {
                  if (c != null) parentCourse = c;
                  String val = xpp.getAttributeValue(null, "id");
                  c = new StoreCourse(Integer.parseInt(val));
                  if (parentCourse != null) c.parentId = parentCourse.id;

               } else if ("price".equals(nodeName)) {
                  // A price element sets the number and currency from its attributes here, and its
                  // text is stored separately as c.price in the TEXT branch.
                  String val = xpp.getAttributeValue(null, "value");
                  c.priceValue = Float.parseFloat(val);
                  c.priceCurrency = xpp.getAttributeValue(null, "currency");
               }
               break;

            case XmlPullParser.END_TAG:
               nodeName = xpp.getName();

               if ("folder".equals(nodeName)) {
                  f.save();
                  if (parentFolder != null) {
                     f = parentFolder;
                     parentFolder = null;
                  } else {
                     f = null;
                  }
               } else if ("course".equals(nodeName)) {
                  c.save();
                  if (parentCourse != null) {
                     c = parentCourse;
                     parentCourse = null;
                  } else {
                     c = null;
                  }
               }
               // Clearing the name after a close tag stops whitespace text between elements from
               // overwriting the field of the element that just ended.
               nodeName = null;
               break;

            // Text goes to the current folder for the "folder-" tags and to the current course for
            // all others; tags with other names are ignored.
            case XmlPullParser.TEXT:
               String val = xpp.getText();

               if ("folder-name".equals(nodeName)) {
                  f.name = val;
               } else if ("folder-icon".equals(nodeName)) {
                  f.iconUrl = val;
               } else if ("folder-weight".equals(nodeName)) {
                  f.weight = Integer.parseInt(val);
               } else if ("course-folder".equals(nodeName)) {
                  c.folderId = Integer.parseInt(val);
               } else if ("prefix".equals(nodeName)) {
                  c.prefix = val;
               } else if ("name".equals(nodeName)) {
                  c.name = val;
               } else if ("subtitle".equals(nodeName)) {
                  c.subtitle = val;
               } else if ("icon".equals(nodeName)) {
                  c.icon = val;
               } else if ("guid".equals(nodeName)) {
                  c.guid = val;
               } else if ("url".equals(nodeName)) {
                  // Uri.decode turns percent-escapes in the URL text back into plain characters.
                  c.url = Uri.decode(val);
               } else if ("store-url".equals(nodeName)) {
                  c.storeUrl = Uri.decode(val);
               } else if ("source-lang".equals(nodeName)) {
                  c.langSrc = Language.fromString(val);
               } else if ("taught-lang".equals(nodeName)) {
                  c.langTaught = Language.fromString(val);
               } else if ("free".equals(nodeName)) {
                  // Any text other than "true" in any letter case gives false.
                  c.isFree = val.equalsIgnoreCase("true");
               } else if ("new".equals(nodeName)) {
                  c.isNew = val.equalsIgnoreCase("true");
               } else if ("discount".equals(nodeName)) {
                  c.discount = Integer.parseInt(val);
               } else if ("product-id".equals(nodeName)) {
                  c.prodId = Integer.parseInt(val);
               } else if ("price".equals(nodeName)) {
                  c.price = val;
               } else if ("version".equals(nodeName)) {
                  c.version = Integer.parseInt(val);
               } else if ("rank".equals(nodeName)) {
                  c.rank = Integer.parseInt(val);
               } else if ("size".equals(nodeName)) {
                  c.size = Long.parseLong(val);
               } else if ("weight".equals(nodeName)) {
                  c.weight = Integer.parseInt(val);
               } else if ("full-id".equals(nodeName)) {
                  c.fullId = Integer.parseInt(val);
               } else if ("asterix".equals(nodeName)) {
                  c.setSubset(1, val.equalsIgnoreCase("true"));
               }

         }

         // Moves to the next parse event; the loop ends at END_DOCUMENT.
         eventType = xpp.next();
      }
   }
}

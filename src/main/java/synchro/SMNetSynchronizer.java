/*
 * Talks to a SOAP 1.1 synchronization service. Each public method packs its string arguments into
 * a request, call posts it over HTTPS and parses the reply into the same envelope, and the reply
 * text goes back to the caller. login runs first: it keeps the Set-Cookie value as sessionId for
 * later requests, and it keeps the Activity that dumpXML needs. Request and response sizes
 * accumulate across calls until fillStats copies them into a CoursesHolder.
 */
package synchro;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import data.DeviceInfo;
import data.MyApp;
import data.io.net.SSLConnectionFactory;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.kxml2.io.KXmlParser;
import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class SMNetSynchronizer {
	private static final String TAG="SMNetSynchronizer";
	
    private static final String NAMESPACE = "http://www.sync-server.example/Synchro";
    private static final String URL = "http://www.sync-server.example/synchro";
    private static final String HTTPS_SYNCHRO = "https://www.sync-server.example/synchro";
    private static final String SOAP_ACTION = "";
    
	
	/**
	 * Sixty seconds, applied separately to connecting and to reading.
	 */
	private final static int TIME_OUT = 1000 * 60;
	/**
	 * Set only by login from the reply's Set-Cookie header, and null if that header was absent;
	 * other calls send it but never replace it.
	 */
	private String sessionId;
	private String dumpPath=null;
	private boolean debug=false;
	
	/**
	 * Nothing resets these, so they cover every call made through this instance.
	 */
	private int sentBytes,receivedBytes;		
    Activity act;
	/**
	 * Sends login, ticket, school and a version string as arg0 to arg3 of login2. Returns 0 when
	 * the answer is true and 7 when the fault text parses to 7. Returns 1 otherwise: for a fault
	 * with text 5, for non-numeric fault text, for a false answer or for any other error.
	 */
	public int login(String login,String ticket,String school, Activity activ) {
		this.act=activ;
		String ver = String.format("Android %s %s", DeviceInfo.androidVersion(), MyApp.app().applicationVersion());
		SoapSerializationEnvelope envelope = prepareSoap("login2",login,ticket,school,ver);
		try {
			// The cookie is stored even when the answer checked next is not true.
			sessionId=call(envelope);
			if( "true".compareTo(((SoapPrimitive) envelope.getResponse()).toString())==0 )
				return 0;
		} catch (SoapFault v) {			
			try {
				int err=Integer.parseInt(v.faultstring);
				if( err == 7 )
					return err;
			}catch(NumberFormatException e) {}
			Log.i(TAG, "Error code: "+v.faultstring+", method: login",v);
		} catch (Throwable e) {
			MyApp.exceptionHandler().dumpException(e);
			Log.i(TAG, "error", e);
		}
		return 1;
	}
	
	/**
	 * Returns the response text, or null after any fault or error; fault code 5 is logged as a
	 * session that is not logged in.
	 */
	public String getCourses() {
		SoapSerializationEnvelope envelope = prepareSoap("getCourses");
		try {
			call(envelope);
			SoapPrimitive result = (SoapPrimitive) envelope.getResponse();
			
			return result.toString();
		} catch (SoapFault v) {			
			if("5".equals(v.faultstring))
				Log.i(TAG, "User not logged: getCourses");
			else
				Log.i(TAG, "Error code: "+v.faultstring+", method: getCourses",v);
		} catch (Throwable e) {
			Log.i(TAG, "error", e);
		}
		return null;
	}
	
	
	/**
	 * Each of these wrappers sends its single string as arg0 and returns callMethod's result: the
	 * reply text, or null.
	 */
	public String validateCourses(String s) {
		return callMethod("ValidateCourses",s);
	}
	
	public String sendReceiveCourses (String s) {
		return callMethod("SendReceiveCourses",s);
	}
	
	
	public String sendReceiveItems (String xml) {
		return callMethod("SendReceiveItems",xml);
	}
	
	
	public String sendReceivePageContent(String xml) {
		return callMethod("SendReceivePageContent",xml);
	}
		
	/**
	 * Adds fixed offsets to the running byte totals; the page counters are left alone.
	 */
	public void fillStats(CoursesHolder ch) { 
		ch.receivedBytes=receivedBytes+1500;	//to niedokladne ;-)
		ch.sentBytes=sentBytes+1400;
	}
	
	/**
	 * Arguments are named by position, so login2 called with a, b, c, d sends arg0 through arg3 in
	 * that order; with no arguments the request has no properties.
	 */
	private SoapSerializationEnvelope prepareSoap(String methodName,String ... properties) {
		SoapObject request = new SoapObject(NAMESPACE, methodName);
		int i=0;
		for( String s: properties) 
			request.addProperty("arg"+(i++), s);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.setOutputSoapObject(request);
		return envelope;
		
	}
	/**
	 * Callers get null for both a SOAP fault and a transport failure; only the log tells them
	 * apart.
	 */
	private String callMethod(String methodName,String xml) {
		SoapSerializationEnvelope envelope=prepareSoap(methodName,xml);
		try {			
			call(envelope);
			SoapPrimitive result = (SoapPrimitive) envelope.getResponse();
			return result.toString();						
		} catch (SoapFault v) {
			if("5".equals(v.faultstring))
				Log.i(TAG, "User not logged: "+methodName);
			else
				Log.i(TAG, "Error code: "+v.faultstring+", method: "+methodName,v);
		} catch (Throwable e) {
			Log.i(TAG, "Error in method: "+methodName, e);
		}
		return null;
	}

	
	private String call (SoapEnvelope envelope) throws IOException, XmlPullParserException, GeneralSecurityException
	        {
	        	        
	        // Serializing in memory first gives the exact body length, trailing CRLF included, for
	        // Content-Length and for sentBytes, which counts no headers.
	        ByteArrayOutputStream bos = new ByteArrayOutputStream();
	        XmlSerializer xw = new KXmlSerializer();
	        xw.setOutput(bos, null);
	        envelope.write(xw);
	        xw.flush();
	        bos.write('\r');
	        bos.write('\n');
	        byte[] requestData = bos.toByteArray();
	        sentBytes+=requestData.length;
	        
	        
	        int contentLen=0;
	        String newCookie;
	        HttpURLConnection connection;
	        SSLConnectionFactory ssl = SSLConnectionFactory.getInstance(false);
            connection = ssl.openHttpURLConnection(HTTPS_SYNCHRO);
             
	        connection.setUseCaches(false);
	        connection.setDoOutput(true);
	        connection.setDoInput(true);
	        connection.setConnectTimeout(TIME_OUT);
	        connection.setReadTimeout(TIME_OUT);

	        connection.setRequestProperty("User-Agent", "kSOAP/2.0");
	        connection.setRequestProperty("SOAPAction", "");
	        connection.setRequestProperty("Content-Type", "text/xml");

	        connection.setRequestProperty("Content-Length", "" + requestData.length);

	        // Before login, or if login received no cookie, requests go out without one.
	        if (sessionId != null) {
                connection.setRequestProperty("Cookie", sessionId);
            }
	        connection.setRequestMethod("POST");

	        // Getting the output stream opens the connection, so the body is sent before connect,
	        // which then has no further effect.
	        OutputStream os = connection.getOutputStream();
	        os.write(requestData, 0, requestData.length);
	        os.close();

	        InputStream is=null;
	        try {
	        	connection.connect();
	        	contentLen=connection.getContentLength();
	        	// Any status above 200 takes this branch, not only 500.
	        	if(connection.getResponseCode()>200){ //if there is a fault the response code will be 500
	        		// readLine drops line breaks, so the text parsed below is the error body
	        		// without newlines, re-encoded in the platform charset.
	        		is=connection.getErrorStream();
	        			          //convert your error stream to a string using StringBuilder.
	        		          BufferedReader r = new BufferedReader(new InputStreamReader(is));
	        		          StringBuilder total = new StringBuilder();
	        		          String line;
	        		          while ((line = r.readLine()) != null) {
	        		            total.append(line);
	        		          }
	        		          // the error stream is consumed, so the fault is parsed from the collected text
	        		          is = new ByteArrayInputStream(total.toString().getBytes());
	        		        }
	        	else
	        		is = connection.getInputStream();
	        }catch (IOException e) {
	            is = connection.getErrorStream();
	            // With neither a normal nor an error body to parse, the connection is closed and
	            // the IOException goes to the caller.
	            if (is == null) {
	                connection.disconnect();
	                throw e;
	            }
	        }
	        
	      // Read after the response arrives; null when the server sets no cookie.
	      newCookie = connection.getHeaderField("Set-Cookie");
	        
	        XmlPullParser xp = new KXmlParser();
	        xp.setFeature(KXmlParser.FEATURE_PROCESS_NAMESPACES, true);
	        	        
	        // The wrapper counts bytes as the parser reads them, for replies that state no length.
	        InputStreamCounter myIs= new InputStreamCounter(is);
	        xp.setInput(myIs, null);	        	        
	        envelope.parse(xp);	        	        
	        	        	        
	        // getContentLength returns -1 when the length is unknown, and then the counted bytes
	        // are used instead.
	        if( contentLen!=-1 )
	        	receivedBytes+=contentLen;
	        else
	        	receivedBytes+=myIs.counter();
	        
	       // Disconnects only after parsing, because in the normal branch the parser reads
	       // straight from the connection's stream.
	       connection.disconnect();
        
		return newCookie;
	    }

	
	/**
	 * Writes xml to the app's external files directory as name.xml, replacing any earlier file,
	 * only in a debuggable build. A null xml is written as the text xml == null. The first call
	 * needs act, which login sets.
	 */
	public void dumpXML(String xml, String name) {
		if(xml==null) xml="xml == null";
		if(dumpPath==null) {
			Context ctx= act.getApplicationContext();
			dumpPath=String.format("%s/Android/data/%s/files/", 
					Environment.getExternalStorageDirectory(), 
					ctx.getPackageName());
			try {
				PackageInfo pi = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
				// This check runs once; if the flag is absent, debug stays false and later calls
				// return at the next line without writing.
				if((pi.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) > 0)
					debug=true;
			} catch (PackageManager.NameNotFoundException e) {
			}
		}
		if(!debug) return;
		try {
			String filePath = dumpPath + name + ".xml";

			File f = new File(filePath);
			f.delete();

			InputStream is = new ByteArrayInputStream(xml.getBytes());

			OutputStream outstream = new BufferedOutputStream(new FileOutputStream(filePath));

			byte[] buffer = new byte[1024];

			int len;
			while ((len = is.read(buffer)) != -1) {
				outstream.write(buffer, 0, len);
			}
			if (outstream != null) {
				outstream.close();
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		}

	}

	/**
	 * Returns the lowercase hex MD5 of the UTF-8 bytes of s, or an empty string if hashing throws.
	 */
	private String getPassword(String s) {
		String hash = "";
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] bytes = s.getBytes("UTF8");
			md.update(bytes, 0, bytes.length);
			hash = getMD5String(md.digest());

		} catch (Throwable t) {
		}
		return hash;
	}

	private String getMD5String(byte[] bt) {
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < bt.length; i++) {
			// Masking turns a signed byte into 0 to 255, so -1 becomes ff and 10 becomes a, which
			// the next step pads to 0a so every byte gives two digits.
			String s = Integer.toHexString(0xFF & bt[i]);
			if (s.length() == 1)
				buffer.append('0');
			buffer.append(s);
		}
		return buffer.toString();
	}

}

/*
 * Talks to a CAS-style single sign-on server over HTTPS through SSLConnectionFactory connections.
 * getUserTicket makes two POSTs in order: first the credentials go to the tickets endpoint, whose
 * Location header yields a ticket-granting ticket; then that ticket and the fixed service URL go
 * back to obtain a service ticket. validateUserTicket posts a service ticket and the same service
 * URL to the validate endpoint and reads a two-line reply. Apart from the declared security and
 * I/O exceptions, failures come back as null or as the strings "400" and "404".
 */
package synchro;

import data.io.net.SSLConnectionFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class SSO {
	
	private final static String SERVER = "https://sso.learning-service.example";
	private final static String SERVICE = "http://www.learning-service.example/pages/cas.smnet";
	private final static int TIME_OUT = 60000;
	
	/**
	 * Returns the user name when the server accepts the ticket and null otherwise; the connection
	 * is disconnected once the body has been read and before it is parsed.
	 */
	public static String validateUserTicket(String ticket) throws GeneralSecurityException, IOException {
		String userName = null;
		HttpURLConnection httpURLConnection = validateTicket(ticket);
		
		String responseBody = SSLConnectionFactory.getResponseBodyFromConnection(httpURLConnection.getInputStream());

		// Cleanup
		httpURLConnection.disconnect();

		// The reply is split on the platform line separator, so "yes", a line break and a user
		// name give two lines. The first line only has to contain "yes", and the second line is
		// returned as is.
		String[] lines = responseBody.split(System.getProperty("line.separator"));

		boolean isValid = lines[0].contains("yes");
		if (isValid) {
			userName = lines[1];
		}

		return userName;
	}
		
	/**
	 * Returns the service ticket body, or "400" when the credentials request is rejected, or "404"
	 * when the ticket-granting ticket resource is not found. It returns null when no connection
	 * was made or no ticket-granting ticket could be read.
	 */
	public static String getUserTicket(String userName, String password) throws GeneralSecurityException, IOException {
		String ticket = null;
		HttpURLConnection httpURLConnection = getTicket(userName, password);

		if (httpURLConnection != null) {
			// Check for a 400 (invalid request)
			if (httpURLConnection.getResponseCode() == 400) {
				ticket = "400";
			} else {
				// The first connection is only needed for its Location header, so it is
				// disconnected before the second request is made.
				String casTGT = getTGT(httpURLConnection);
				httpURLConnection.disconnect();
				if (casTGT != null) {
					httpURLConnection = postGetTicket(casTGT);

					// check response code for 404 "resource not found" errors
					ticket = (httpURLConnection.getResponseCode() == 404 
							? "404"
							: SSLConnectionFactory.getResponseBodyFromConnection(httpURLConnection.getInputStream()));

					}
			}
		}

		return ticket;
	}
			
	private static String stringToUriFormat(String uriEncodeVariable) {
		URL tempURL = null;
		try {
			tempURL = new URL(uriEncodeVariable);
		} catch (MalformedURLException e) {

			e.printStackTrace();
		}

		String uriResult = null;
		try {
			uriResult = tempURL.toURI().toString();
		} catch (URISyntaxException e) {

			e.printStackTrace();
		}

		return uriResult;
	}
	
	/**
	 * Sends username and password as POST form pairs to the tickets endpoint. It returns the
	 * connected connection without reading it, leaving the response code and headers to the
	 * caller.
	 */
	private static HttpURLConnection getTicket(String username, String password) throws GeneralSecurityException, IOException {
		SSLConnectionFactory ssl = SSLConnectionFactory.getInstance(false);
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		nameValuePairs.add(new BasicNameValuePair("username", username));
		nameValuePairs.add(new BasicNameValuePair("password", password));

		HttpURLConnection httpURLConnection = ssl.getHttpClient(SERVER + "/v1/tickets", nameValuePairs, SSLConnectionFactory.Method.POST, null);
		httpURLConnection.connect();

		return httpURLConnection;
	}
	
	/**
	 * Same request shape as getTicket, but the form pairs are the service URL and the ticket to
	 * check.
	 */
	private static HttpURLConnection validateTicket(String ticket) throws GeneralSecurityException, IOException {
		SSLConnectionFactory ssl = SSLConnectionFactory.getInstance(false);
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		nameValuePairs.add(new BasicNameValuePair("service", stringToUriFormat(SERVICE)));
		nameValuePairs.add(new BasicNameValuePair("ticket", ticket));

		HttpURLConnection httpURLConnection = ssl.getHttpClient(SERVER + "/validate?", nameValuePairs, SSLConnectionFactory.Method.POST, null);
		httpURLConnection.connect();

		return httpURLConnection;
	}
	
	/**
	 * Example: a Location ending in "/v1/tickets/TGT-1-x" matches the greedy regex up to the last
	 * "/v1/tickets/", so split gives an empty first part and "TGT-1-x". With no Location header,
	 * or nothing after that path, fewer than two parts remain and null is returned.
	 */
	private static String getTGT(HttpURLConnection httpURLConnection) {
		String tgt = null;
		
		String location = httpURLConnection.getHeaderField("Location");
		if (location != null) {
			String ticketsPathRegex = "(.*)(/v1/tickets/)";
			String [] splitString;
            splitString = location.split(ticketsPathRegex);
            if(splitString.length>1)
            {
            	tgt=splitString[1];
            }
		}
		return tgt;
	}
	
	private static String getResponseBodyFromResponse(HttpResponse response) {
		String responseBody = "";

		try {
			responseBody = EntityUtils.toString(response.getEntity());
		} catch (ParseException e) {

			e.printStackTrace();
		} catch (IOException e) {

			e.printStackTrace();
		}

		return responseBody.trim();
	}
	
	/**
	 * The ticket-granting ticket becomes the last path segment of the URL, and the service URL is
	 * the only form pair.
	 */
	private static HttpURLConnection postGetTicket(String casTGT) throws GeneralSecurityException, IOException {

		SSLConnectionFactory ssl = SSLConnectionFactory.getInstance(false);
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
		nameValuePairs.add(new BasicNameValuePair("service", stringToUriFormat(SERVICE)));

		HttpURLConnection httpURLConnection = ssl.getHttpClient(SERVER + "/v1/tickets/" + casTGT, nameValuePairs, SSLConnectionFactory.Method.POST, null);
		httpURLConnection.connect();

		return httpURLConnection;

	}
	
	/**
	 * readLine drops line terminators, so the lines are joined with no separator between them; the
	 * stream is closed before returning.
	 */
	public static String convertStreamToString(InputStream is) throws Exception {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));

		StringBuilder sb = new StringBuilder();
		String line = null;

		while ((line = reader.readLine()) != null) {
			sb.append(line);
		}

		is.close();

		return sb.toString();
	}	

}

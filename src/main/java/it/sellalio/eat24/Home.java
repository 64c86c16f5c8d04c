/*
 * Hosts the food-ordering site in one WebView and, if a network connection exists at startup, has
 * a second WebView post device data to the server every 15 seconds. Location, language, device ID
 * and login ID are kept in static fields of Utils, which the Maps screen also reads. Each cycle
 * runs in this order: a timer tick posts form data to webViewH; when that page finishes loading,
 * its client refreshes the location for the next tick and starts SendPostReqAsyncTask; that task's
 * JSON reply writes LOGINID to the "GLOBAL" preferences, which the next tick reads back. Links
 * containing "#map" pass their coordinates to the Maps activity through Utils.
 */
package it.sellalio.eat24;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class Home extends Activity {
	
	private Context mContext;

	/**
	 * webView shows the site and follows in-app links; webViewH only receives the periodic POST
	 * and is never allowed to navigate.
	 */
	private WebView webView,webViewH;	
	ProgressBar prgLoading;
	/**
	 * Created only when a connection exists at startup, so it stays null otherwise, which is why
	 * onDestroy checks it.
	 */
	private Timer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		
		prgLoading = findViewById(R.id.prgLoading);

		webView = findViewById(R.id.WEB);
		webViewH = findViewById(R.id.WEBH);
		
		WebSettings webSettings;
	      webSettings = webView.getSettings();
	      webSettings.setJavaScriptEnabled(true);
	      webSettings.setBuiltInZoomControls(true);
	      webView.setWebChromeClient(new WebChromeClient());
	      webViewH.setWebChromeClient(new WebChromeClient());
	      webViewH.getSettings().setJavaScriptEnabled(true);
	      mContext=this;
	      // ANDROID_ID becomes the device identifier sent both in every periodic post and in the
	      // UID request.
	      Utils.UID = Settings.Secure.getString(this.getBaseContext().getContentResolver(),Settings.Secure.ANDROID_ID); 
	      Log.d("UID2", Utils.UID);
	      //ACCEPT AND SYNC SESSION COOKIES
	      CookieManager cookieManager = CookieManager.getInstance();
	      cookieManager.setAcceptCookie(true);
	      // Cookie syncing is started here and forced again in onPageFinished, so session cookies
	      // set by the site persist.
	      CookieSyncManager.createInstance(getBaseContext());
	      CookieSyncManager.getInstance().startSync();
	      Log.d("DEVICE TOKEN 1", Utils.token);
	      
	      // Connectivity is checked only once; without it no timer is scheduled and no location is
	      // read, so Utils.lat and Utils.lon keep whatever values they already had.
	      if (Utils.haveNetworkConnection(this)) {
	      	//INITIAL WEBSITE LOADING
	      	webView.loadUrl("http://app.foodorder.example/");
	  		webView.setBackgroundColor(Color.TRANSPARENT);
	  		//INITIALIZE GPS OBJECT
	  		GPSTracker gpsTracker = new GPSTracker(this);           
	  		if(gpsTracker.canGetLocation()){
	            Utils.lat = String.valueOf(gpsTracker.latitude);
	            Utils.lon = String.valueOf(gpsTracker.longitude);
	        	Log.d("LAT",Utils.lat);
	        	Log.d("LON",Utils.lon);
	        }else{  
	            // Without a location fix the coordinates are sent as the string "0".
	            Utils.lat = "0";
	            Utils.lon = "0";
			    Log.d("LAT","NO LOCATION");
	        }
	  		
	  		Utils.lng = Locale.getDefault().getLanguage();
	  		Log.d("LNG",Utils.lng);
	  		
	  		//LOOP FOR LIST UPDATE UNTIL onDestroy
	  		timer = new Timer();
	          TimerTask refreshwebmenu = new ListUpdate();
	          // A delay of 0 runs the first tick at once, then one every 15000 ms, until onDestroy
	          // cancels the timer.
	          timer.scheduleAtFixedRate(refreshwebmenu, 0, 15000);
	      }
	      else{
	          //WEBVIEW BAD CONNECTION
	          webView.loadUrl("file:///android_asset/noconnection.html");
	      }
	      
	      webView.setOnLongClickListener(new View.OnLongClickListener(){
	    	    @Override
	    	    public boolean onLongClick(View v){
	    	        // Consuming the long press suppresses the WebView's default selection and
	    	        // context handling.
	    	        return true;
	    	    }
	    	});
	      webView.setLongClickable(false);
	      webView.setHapticFeedbackEnabled(false);
	      
	      //WEBVIEW EVENTS
	      webView.setWebViewClient(new WebViewClient() {

			    @Override
			    public boolean shouldOverrideUrlLoading(WebView wView, String url) {
			    	Log.d("URL",url);
			    	if (url.contains("#map")) {
			    		String[] separated = url.split("/");
			    		Log.d("LAT",separated[4]);
			    		Log.d("LON",separated[5]);
			    		Utils.MAPLAT = separated[4];
			    		Utils.MAPLON = separated[5];
			    		//MAP CALL
			    		Intent iDetail = new Intent(Home.this, Maps.class);
			    		Home.this.startActivity(iDetail);
			    	}
			    	else {
			    		// Returning false lets the WebView load site URLs itself; every other URL
			    		// goes to an external app, and the final true stops the WebView from
			    		// loading it.
			    		if (url.contains("app.foodorder.example")) {
			    			return false;
			    		}
			    		else {
				    		//LAUNCH EXTERNAL APP (SMS APP, MAIL APP, MAP APP, WEB BROWSER)
				            Intent myIntent = new Intent(Intent.ACTION_VIEW , Uri.parse(url));                                           
				            try {
				            	startActivity(myIntent);
				            } catch (ActivityNotFoundException e) {
				            	e.printStackTrace();
				            }
			    		}
			    	}
			    	return true;
			    }
			    
			    @Override
			    public void onPageFinished(WebView view, String url) {
			    	//FORCE COOKIE IN HEADER
			    	CookieSyncManager.getInstance().sync();
			    	// Hidden after the first page finishes; nothing here shows it again.
			    	prgLoading.setVisibility(View.GONE);
			    }
			});
	      
	      webViewH.setWebViewClient(new WebViewClient() {

				   @Override
				   public boolean shouldOverrideUrlLoading(WebView wView, String url) {
				        return true; //Indicates WebView to NOT load any link.
				        
				    }
				    
				    @Override
					public void onPageFinished(WebView view, String url) {
						super.onPageFinished(view, url);
				   	 	Log.d("FINE WEBH","FINE"); 
				   	 	//INITIALIZE GPS
				   	 	GPSTracker gpsTracker = new GPSTracker(mContext);
					
				   	 	
				   	 	// The location refreshed here is only sent on the next ListUpdate tick,
				   	 	// since that tick's post data has already been built.
				   	 	if(gpsTracker.canGetLocation()){
						    Utils.lat = String.valueOf(gpsTracker.latitude);
						    Utils.lon = String.valueOf(gpsTracker.longitude);
						    Log.d("LAT",Utils.lat);
						    Log.d("LON",Utils.lon);
						}else{  
						    Utils.lat = "0";
						    Utils.lon = "0";
						    Log.d("LAT","NO LOCATION");
						}
						
				   	 	//SEND UID AFTER EACH DATA POST
					   	new SendPostReqAsyncTask().execute();  
					}
				});
	}
	
	@Override
	protected void onDestroy() {
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}
	
	
	
	//SEND DATA TO WEB PAGE EVERY 15 SECONDS
	class ListUpdate extends TimerTask {

		/**
		 * TimerTask.run executes on the Timer's background thread, and WebView methods must be
		 * called on the main thread, so each tick is posted to the main looper.
		 */
		private Handler mHandler = new Handler(Looper.getMainLooper());
		        @Override
		        public void run() {
        	mHandler.post(new Runnable() {
    			@Override
    			public void run() {
    				//UPDATE DATA
    				Log.d("GIRA","GIRA");
    				
    				//WILL CALL THE WEBPAGE THAT MANAGE THE CURRENT LOCATION AND ANY PARAMETER DEVICE
	    			
    				SharedPreferences sharedPref = Home.this.getSharedPreferences("GLOBAL", Context.MODE_PRIVATE);
    				
    				// A missing key defaults to "0", and an empty stored value is also replaced by
    				// "0", so loginid is never sent empty.
    				Utils.loginid = sharedPref.getString("LOGINID", "0");
    				
    				if (Utils.loginid.equalsIgnoreCase("")) {
    					Utils.loginid = "0";
    				}
    				
    				// Example: lat=45.1&lon=9.2&lng=it&token=…&device=android&loginid=0&UID=…,
    				// with the values from the Utils fields joined as they are.
    				String postData = "lat=" + Utils.lat + "&lon=" + Utils.lon + "&lng=" + Utils.lng + "&token=" + Utils.token + "&device=android" + "&loginid=" + Utils.loginid  + "&UID=" + Utils.UID;
	    			
    				webViewH.postUrl("http://app.foodorder.example/main/receivedata", EncodingUtils.getBytes(postData, "BASE64"));
    			
    			}
    		});
		        }
		    }
	
	//SEND UID TO SERVER AND STORE THE RETURNED LOGIN ID
	class SendPostReqAsyncTask extends AsyncTask<String, Void, String>{ 
		
		@Override
		protected String doInBackground(String... params) {
			SharedPreferences sharedPref = Home.this.getSharedPreferences("GLOBAL", Context.MODE_PRIVATE);
			
			Utils.loginid = sharedPref.getString("LOGINID", "0");
			
			if (Utils.loginid.equalsIgnoreCase("")) {
				Utils.loginid = "0";
			}
			
			HttpClient httpClient = new DefaultHttpClient();                            
			// The request body is a single URL-encoded form field, UID.
			HttpPost httpPost = new HttpPost("http://app.foodorder.example/main/receivedataUID"); 
			BasicNameValuePair uidValuePair = new BasicNameValuePair("UID", Utils.UID);
		
			List <NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();
			nameValuePairList.add(uidValuePair);
			
			try {
				UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(nameValuePairList);
				httpPost.setEntity(urlEncodedFormEntity);

				try {
					HttpResponse httpResponse = httpClient.execute(httpPost);
					InputStream inputStream = httpResponse.getEntity().getContent();
					InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
					BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
					StringBuilder stringBuilder = new StringBuilder();

					String bufferedStrChunk = null;

					// Lines are joined without separators, which does not change JSON content
					// outside string values.
					while((bufferedStrChunk = bufferedReader.readLine()) != null){
						stringBuilder.append(bufferedStrChunk);
					}

					// Any exception below falls through to return null, which onPostExecute treats
					// as a failed request.
					return stringBuilder.toString();

				} catch (ClientProtocolException cpe) {
					System.out.println("First Exception caz of HttpResponese :" + cpe);
					cpe.printStackTrace();
				} catch (IOException ioe) {
					System.out.println("Second Exception caz of HttpResponse :" + ioe);
					ioe.printStackTrace();
				}

			} catch (UnsupportedEncodingException uee) {
				System.out.println("An Exception given because of UrlEncodedFormEntity argument :" + uee);
				uee.printStackTrace();
			}
			return null;
		}
		

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			//NO RESPONSE (REQUEST FAILED)
			if (result == null) {
				return;
			}
			Log.d("RISPOSTA",result);
			//JSON RESPONSE
			String forcelogout="";
			String loginid="";
			
			JSONObject jsonObject;
			try {
			        jsonObject = new JSONObject(result);
			        
			        // Both keys are required; if either is missing, JSONException returns early
			        // and LOGINID stays unchanged.
			        forcelogout = jsonObject.getString("forcelogout");
			        loginid = jsonObject.getString("loginid");
			        
			 } catch (JSONException e) {
			        e.printStackTrace();
			        return;
			 }
			
			// In both branches the returned loginid is stored under LOGINID with a synchronous
			// commit, and the next ListUpdate tick sends it.
			if (forcelogout.equalsIgnoreCase("0"))
			{
				//Salvo nelle preferencies il LoginId
				SharedPreferences sharedPref = Home.this.getSharedPreferences("GLOBAL", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPref.edit();
				editor.putString("LOGINID", loginid);
				editor.commit(); 	
			}
			else
			{
				SharedPreferences sharedPref = Home.this.getSharedPreferences("GLOBAL", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPref.edit();
				editor.putString("LOGINID", loginid);
				editor.commit(); 
			}
		} 
	}

}

/*
 * Robolectric tests for the Home activity, run against FoodOrderSite, a local HTTP server that is
 * started before each test and stopped after it. Setup fixes ANDROID_ID to "u" and makes
 * AsyncTasks run inline. The PostingWebView shadow records calls to postUrl, and firstPost polls
 * the main looper until Home's timer makes its first post from the hidden WEBH view. The tests
 * cover start-up settings, loading the site or the offline page, the timer's form and its stop on
 * destroy, how the site's answer is read, and how links are routed.
 */
package it.sellalio.eat24;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.Set;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWebView;
import site.FoodOrderSite;

/**
 * The shadow config makes every WebView in these tests a PostingWebView, so firstPost can extract
 * one from WEBH.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HomeTest.PostingWebView.class)
public class HomeTest {

	/** Keeps what a WebView is asked to post, which Robolectric's WebView drops. */
	@Implements(WebView.class)
	public static class PostingWebView extends ShadowWebView {
		/**
		 * Both fields stay null until a post happens; firstPost stops polling once postedUrl is
		 * set.
		 */
		String postedUrl, postedData;

		@Implementation
		protected void postUrl(String url, byte[] postData) {
			postedUrl = url;
			// The bytes are decoded with the platform charset, which is enough because the
			// expected form text is plain ASCII.
			postedData = new String(postData);
		}
	}

	private final Context app = RuntimeEnvironment.getApplication();
	private HttpServer site;

	@Before
	public void startSite() throws Exception {
		// The site must be listening before Home starts, because the timer's post and the answer
		// read in onPageFinished both go to it.
		site = FoodOrderSite.start();
		// startSetsUpBothWebViews expects Utils.UID to be "u", so Home takes its UID from this
		// setting.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "u");
		// Running each task's work on the calling thread means that, once the main looper is
		// idled, its result has already been applied.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void stopSite() {
		site.stop(0);
	}

	private SharedPreferences prefs() {
		// Home keeps its LOGINID in the "GLOBAL" preferences; the tests seed it here and read it
		// back from here.
		return app.getSharedPreferences("GLOBAL", Context.MODE_PRIVATE);
	}

	private void placeAt(double lat, double lon) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lon);
		// Only the GPS provider gets a fix, and GPSTracker asks GPS first, so this is the place
		// Home reads.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
	}

	private static WebView web(Home home, int id) {
		return home.findViewById(id);
	}

	private static WebViewClient client(Home home, int id) {
		// This is the client Home installed, so tests can call its callbacks directly without a
		// real page load.
		return shadowOf(web(home, id)).getWebViewClient();
	}

	/** Waits for the timer's first post from WEBH. */
	private static PostingWebView firstPost(Home home) throws InterruptedException {
		PostingWebView webH = Shadow.extract(web(home, R.id.WEBH));
		// At most 250 rounds of 20 ms, about 5 s; each round idles the main looper so that work
		// posted by the timer thread runs. If no post arrives, webH comes back with postedUrl
		// still null and the caller's assertion fails.
		for (int i = 0; i < 250 && webH.postedUrl == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return webH;
	}

	@Test
	public void startSetsUpBothWebViews() {
		Home home = Robolectric.setupActivity(Home.class);
		assertEquals("u", Utils.UID);
		assertTrue(web(home, R.id.WEB).getSettings().getJavaScriptEnabled());
		assertTrue(web(home, R.id.WEBH).getSettings().getJavaScriptEnabled());
		// WEBH stays hidden, and the progress bar stays visible until a page on WEB finishes.
		assertEquals(View.GONE, web(home, R.id.WEBH).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.prgLoading).getVisibility());
		assertTrue(CookieManager.getInstance().acceptCookie());
	}

	@Test
	public void onlineStartLoadsSiteWithPlaceAndStartsTimer() throws Exception {
		// The expected strings "45.46" and "9.19" are what Double.toString gives for these values.
		placeAt(45.46, 9.19);
		Home home = Robolectric.setupActivity(Home.class);
		assertEquals("http://app.foodorder.example/", shadowOf(web(home, R.id.WEB)).getLastLoadedUrl());
		assertEquals("45.46", Utils.lat);
		assertEquals("9.19", Utils.lon);
		assertEquals(Locale.getDefault().getLanguage(), Utils.lng);
		assertEquals("http://app.foodorder.example/main/receivedata", firstPost(home).postedUrl);
	}

	@Test
	public void offlineStartShowsNoConnectionPage() throws Exception {
		// A null active network makes Utils.haveNetworkConnection false, so Home should load the
		// bundled page.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Home home = Robolectric.setupActivity(Home.class);
		String url = shadowOf(web(home, R.id.WEB)).getLastLoadedUrl();
		assertEquals("file:///android_asset/noconnection.html", url);
		// AssetManager.open throws IOException for a missing file, so this proves the page ships
		// with the app.
		home.getAssets().open(url.substring("file:///android_asset/".length())).close();
	}

	@Test
	public void destroyStopsTimer() throws Exception {
		// The threads are listed beforehand so that the new java.util.Timer thread, named "Timer-"
		// plus a serial number by default, can be told apart from threads that already existed.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		ActivityController<Home> home = Robolectric.buildActivity(Home.class).setup();
		Thread timer = Thread.getAllStackTraces().keySet().stream()
				.filter(thread -> thread.getName().startsWith("Timer-") && !before.contains(thread)).findFirst().get();
		home.destroy();
		// The wait is up to 2 s; the thread ends only if destroy cancelled the timer.
		timer.join(2000);
		assertFalse(timer.isAlive());
	}

	@Test
	public void timerPostsPlaceTokenAndLoginId() throws Exception {
		placeAt(45.46, 9.19);
		prefs().edit().putString("LOGINID", "42").commit();
		Home home = Robolectric.setupActivity(Home.class);
		// The expected field order is lat, lon, lng, token, device, loginid, UID; token is empty
		// because Utils starts it as "".
		assertEquals("lat=45.46&lon=9.19&lng=" + Locale.getDefault().getLanguage() + "&token=&device=android&loginid=42&UID=u",
				firstPost(home).postedData);
	}

	@Test
	public void timerPostsZerosWithoutPlaceOrLoginId() throws Exception {
		// With no location fix and an empty LOGINID, Home sends "0" for lat, lon and loginid.
		prefs().edit().putString("LOGINID", "").commit();
		Home home = Robolectric.setupActivity(Home.class);
		String posted = firstPost(home).postedData;
		assertTrue(posted, posted.startsWith("lat=0&lon=0&"));
		assertTrue(posted, posted.contains("&loginid=0&"));
	}

	@Test
	public void finishedPostReadsPlaceAndKeepsLoginIdFromSite() throws Exception {
		// Posting UID=u&loginid=7 first makes the site keep 7 for u, which is what its
		// receivedataUID page then answers.
		HttpURLConnection connection = (HttpURLConnection) new URL("http://app.foodorder.example/main/receivedata").openConnection();
		connection.setDoOutput(true);
		try (OutputStream out = connection.getOutputStream()) {
			out.write("UID=u&loginid=7".getBytes());
		}
		assertEquals(200, connection.getResponseCode());
		Home home = Robolectric.setupActivity(Home.class);
		// The place is set only after setup, so an assertion of 41.9 proves that onPageFinished
		// reads the location again.
		placeAt(41.9, 12.5);
		client(home, R.id.WEBH).onPageFinished(web(home, R.id.WEBH), "http://app.foodorder.example/main/receivedata");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("41.9", Utils.lat);
		assertEquals("7", prefs().getString("LOGINID", null));
	}

	@Test
	public void siteNotAnsweringKeepsLoginId() {
		prefs().edit().putString("LOGINID", "5").commit();
		Home home = Robolectric.setupActivity(Home.class);
		// Once the site is stopped the request fails, and the stored LOGINID must survive that
		// failure.
		site.stop(0);
		client(home, R.id.WEBH).onPageFinished(web(home, R.id.WEBH), "http://app.foodorder.example/main/receivedata");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("5", prefs().getString("LOGINID", null));
	}

	@Test
	public void linksOpenMapsStayOnSiteOrGoOut() {
		Home home = Robolectric.setupActivity(Home.class);
		WebView web = web(home, R.id.WEB);
		WebViewClient client = client(home, R.id.WEB);
		// A /map/<lat>/<lon>/#map link should open Maps and leave the two coordinates in
		// Utils.MAPLAT and Utils.MAPLON.
		for (String[] place : new String[][] {{"45.46", "9.19"}, {"41.9", "12.5"}}) {
			assertTrue(client.shouldOverrideUrlLoading(web, "http://app.foodorder.example/map/" + place[0] + "/" + place[1] + "/#map"));
			assertEquals(Maps.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
			assertEquals(place[0], Utils.MAPLAT);
			assertEquals(place[1], Utils.MAPLON);
		}
		// A false return lets WEB load the site's own page itself, so no activity is started.
		assertFalse(client.shouldOverrideUrlLoading(web, "http://app.foodorder.example/menu"));
		assertNull(shadowOf(home).getNextStartedActivity());
		// Any other scheme is handed out as an ACTION_VIEW intent carrying the same URL.
		assertTrue(client.shouldOverrideUrlLoading(web, "tel:0123456"));
		Intent out = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, out.getAction());
		assertEquals("tel:0123456", out.getDataString());
		// With this check on, startActivity throws ActivityNotFoundException for an intent that
		// nothing resolves, so the true result that follows shows Home handles the failure itself.
		shadowOf(home.getApplication()).checkActivities(true);
		assertTrue(client.shouldOverrideUrlLoading(web, "nowhere:0123456"));
	}

	@Test
	public void finishedPageHidesProgress() {
		Home home = Robolectric.setupActivity(Home.class);
		// Calling onPageFinished on WEB directly is enough to hide the progress bar.
		client(home, R.id.WEB).onPageFinished(web(home, R.id.WEB), "http://app.foodorder.example/");
		assertEquals(View.GONE, home.findViewById(R.id.prgLoading).getVisibility());
	}
}

/*
 * Checks the path from the location button to the meteogram. The app loads a search URL built from
 * the current fix into webUrl and takes over the redirect the search page sends. It then passes
 * HTML holding the picture to webMeteo, and when that page finishes it switches from the selection
 * panel to the meteogram panel. The tests call the WebViewClient methods by hand in the order a
 * real load would, and idle the main looper after each call so that posted work runs.
 * activityAtWarsaw and showMeteogram are shared with the other test classes.
 */
package pl.evrelio.gpsmeteo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs 4 and 5: the meteogram download and the meteogram screen. Robolectric's WebView loads
 * nothing, so each test delivers the callbacks that the meteo service would cause.
 */
@RunWith(RobolectricTestRunner.class)
public class MeteogramTest {

	/**
	 * NALL and EALL carry the fix's latitude and longitude as decimals, here 52.2297 and 21.0122.
	 */
	private static final String SEARCH = "http://www.meteo.pl/um/php/mgram_search.php?NALL=52.2297&EALL=21.0122&lang=en";
	private static final String REDIRECT = "http://www.meteo.pl/um/php/meteorogram_map_um.php?ntype=0u&row=406&col=250&lang=en";
	/**
	 * It has the same query as REDIRECT on a different path, so the picture address follows from
	 * the redirect that the search page sends.
	 */
	private static final String PICTURE = "http://www.meteo.pl/um/metco/mgram_pict.php?ntype=0u&row=406&col=250&lang=en";

	private final Context context = RuntimeEnvironment.getApplication();

	/** MainActivity with permission, the GPS on and a fix in Warsaw shown. */
	static MainActivity activityAtWarsaw() {
		Context context = RuntimeEnvironment.getApplication();
		// Only fine location is granted, and with it the fix below reaches the labels.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		GpsPositionTest.fix(52.2297, 21.0122);
		// Runs the GPS checker tick on the test thread, so the labels show the fix without waiting
		// for the timer.
		activity.Timer_GPSChecker_Tick.run();
		return activity;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static WebView web(MainActivity activity, int id) {
		return (WebView) activity.findViewById(id);
	}

	private static WebViewClient client(MainActivity activity, int id) {
		return shadowOf(web(activity, id)).getWebViewClient();
	}

	/** The station button, then the search page's redirect and end. */
	private static void searchAndRedirect(MainActivity activity) {
		activity.findViewById(R.id.btnCheckLocation).performClick();
		assertEquals(SEARCH, shadowOf(web(activity, R.id.webUrl)).getLastLoadedUrl());
		// true means the app handles the redirect itself instead of letting webUrl follow it.
		assertTrue(client(activity, R.id.webUrl).shouldOverrideUrlLoading(web(activity, R.id.webUrl), REDIRECT));
		// The search page reports that it finished only after its redirect, which is the order a
		// real load gives.
		client(activity, R.id.webUrl).onPageFinished(web(activity, R.id.webUrl), SEARCH);
		idle();
	}

	static void showMeteogram(MainActivity activity) {
		searchAndRedirect(activity);
		// Signals that webMeteo finished its page, which is what switches the screen to the
		// meteogram.
		client(activity, R.id.webMeteo).onPageFinished(web(activity, R.id.webMeteo), "data:text/html,");
		idle();
	}

	private static String latestAlertMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void stationButtonLoadsSearchThenPictureThenShowsMeteogram() {
		MainActivity activity = activityAtWarsaw();
		searchAndRedirect(activity);
		// The picture reaches webMeteo as an img tag inside HTML passed to loadData, not as a URL
		// load.
		assertTrue(shadowOf(web(activity, R.id.webMeteo)).getLastLoadData().data.contains("<img src=\"" + PICTURE + "\"/>"));

		client(activity, R.id.webMeteo).onPageFinished(web(activity, R.id.webMeteo), "data:text/html,");
		idle();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.meteo_panel).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.sun_panel).getVisibility());
		// The toast tells the user that a tap closes the meteogram.
		assertEquals(context.getString(R.string.clickToClose), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void meteogramScreenLegendBackAndFullVersionPrompt() {
		MainActivity activity = activityAtWarsaw();
		showMeteogram(activity);
		// The full-version prompt appears together with the meteogram; it is kept so that its
		// button can be pressed at the end, after the screen has changed twice.
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(context.getString(R.string.donateMessage), shadowOf(prompt).getMessage().toString());

		TextView legendLabel = (TextView) activity.findViewById(R.id.lbShowLegend);
		// Each tap toggles the legend web view and swaps the label between its show and hide
		// texts.
		legendLabel.performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.webLegenda).getVisibility());
		assertEquals(context.getString(R.string.btnHideLegend), legendLabel.getText().toString());
		legendLabel.performClick();
		assertEquals(View.GONE, activity.findViewById(R.id.webLegenda).getVisibility());
		assertEquals(context.getString(R.string.btnShowLegend), legendLabel.getText().toString());

		// Back on the meteogram screen returns to the selection panel and does not finish the
		// activity, unlike back on the selection screen.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.sun_panel).getVisibility());
		assertFalse(activity.isFinishing());

		showMeteogram(activity);
		shadowOf(activity).clickMenuItem(R.id.action_meteo_back);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.sun_panel).getVisibility());

		// The prompt's positive button still opens the full version's store page after the
		// meteogram screen has been left.
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("market://details?id=pl.evrelio.gpsmeteogold", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void offlineOrWithoutCoordinatesNothingIsLoaded() {
		MainActivity activity = activityAtWarsaw();
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(null);
		activity.findViewById(R.id.btnCheckLocation).performClick();
		assertEquals(context.getString(R.string.AlertNetMess), latestAlertMessage());
		// webUrl never received the search URL; its last URL is still about:blank.
		assertEquals("about:blank", shadowOf(web(activity, R.id.webUrl)).getLastLoadedUrl());

		// confGPS 1 is the manual-position mode, as the settings screen saves it, here with no
		// manual coordinates stored.
		context.getSharedPreferences("GPSMeteo_data", Context.MODE_PRIVATE).edit().putInt("confGPS", 1).commit();
		MainActivity manual = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Called directly to start the download without going through the button.
		manual.pobierzPogode();
		assertEquals(context.getString(R.string.noCoordinate), ShadowToast.getTextOfLatestToast());
		assertEquals("about:blank", shadowOf(web(manual, R.id.webUrl)).getLastLoadedUrl());
	}

	@Test
	public void searchWithoutRedirectShowsNoDataAndReturnsToSelection() {
		MainActivity activity = activityAtWarsaw();
		activity.findViewById(R.id.btnCheckLocation).performClick();
		// The search page finishes without any redirect having been taken over first.
		client(activity, R.id.webUrl).onPageFinished(web(activity, R.id.webUrl), SEARCH);
		assertEquals(context.getString(R.string.AlertNoDataMess), latestAlertMessage());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.sun_panel).getVisibility());
	}

	@Test
	public void retryLoopReloadsPictureThenGivesUpWithNoDataAlert() throws Exception {
		MainActivity activity = activityAtWarsaw();
		searchAndRedirect(activity);
		WebView meteo = web(activity, R.id.webMeteo);
		// Empty data replaces the picture page, so a later loadData holding PICTURE can only come
		// from the retry.
		meteo.loadData("", "text/html", "UTF-8");

		// The one-second tick, driven here rather than waited for.
		Method tick = MainActivity.class.getDeclaredMethod("TimerMethod");
		tick.setAccessible(true);
		for (int i = 0; i < 5; i++) {
			tick.invoke(activity);
		}
		idle();
		// Within five ticks the picture page has been loaded again.
		assertTrue(shadowOf(meteo).getLastLoadData().data.contains(PICTURE));

		// Sixty more ticks, 65 in all, are enough for the app to give up, show the no-data alert
		// and return to the selection panel.
		for (int i = 0; i < 60; i++) {
			tick.invoke(activity);
		}
		idle();
		assertEquals(context.getString(R.string.AlertNoDataMess), latestAlertMessage());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.sun_panel).getVisibility());
	}
}

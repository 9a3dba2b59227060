/*
 * Drives MainActivity under Robolectric to check three things: how GPS fixes reach the four
 * coordinate labels and the location button icon, what is kept across pause and resume, and how a
 * refused permission and a disabled GPS provider are shown. Each test first sets the provider and
 * permission state through gps, then builds the activity, then feeds fixes through fix, which
 * MeteogramTest reuses along with position. Ticks are either run directly on the test thread or
 * awaited by sleeping and idling the main looper, since the app's timers post their work to it.
 */
package pl.evrelio.gpsmeteo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 2 and 12: the device position, and the GPS switched off. */
@RunWith(RobolectricTestRunner.class)
public class GpsPositionTest {

	/**
	 * Three permissions, so every simulated permission result in these tests carries three
	 * matching grant codes.
	 */
	private static final String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.INTERNET};

	private final Context context = RuntimeEnvironment.getApplication();
	private final LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

	/**
	 * Passing permitted as false only skips the grant; it does not revoke anything granted earlier
	 * in the same test.
	 */
	private void gps(boolean on, boolean permitted) {
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
		if (permitted) {
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
		}
	}

	/** Delivers one GPS fix through Robolectric's location manager. */
	static void fix(double lat, double lng) {
		// Looked up here rather than taken from the field because fix is static and is also called
		// from MeteogramTest.
		LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// The app asks for fixes at most every 400 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(locationManager).simulateLocation(location);
		// Runs the work the simulated fix posted, so the activity has the location before fix
		// returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The four coordinate labels as "degrees minutes / degrees minutes". */
	static String position(MainActivity activity) {
		// Example: a fix at 52.2297, 21.0122 reads "52 13 / 21 0", because 0.2297 × 60 = 13.78 and
		// 0.0122 × 60 = 0.73 are shown without their fractions.
		return text(activity, R.id.lbActualSZStopien) + " " + text(activity, R.id.lbActualSZMinuta) + " / "
				+ text(activity, R.id.lbActualDLStopien) + " " + text(activity, R.id.lbActualDLMinuta);
	}

	private static String text(MainActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static int icon(MainActivity activity) {
		// Identifies the icon by the drawable resource it was created from, such as
		// R.drawable.gps_blue.
		return shadowOf(((ImageView) activity.findViewById(R.id.btnCheckLocation)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void grantAtFirstStartThenFixShowsPosition() throws InterruptedException {
		// The GPS is on but nothing is granted yet, so the first start has to ask for permission.
		gps(true, false);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();

		// The permission dialog pauses the activity; the grant arrives before it resumes.
		controller.pause();
		gps(true, true);
		int granted = PackageManager.PERMISSION_GRANTED;
		// Request code 10 is the one MainActivityTest sees MainActivity use when it asks.
		activity.onRequestPermissionsResult(10, PERMISSIONS, new int[] {granted, granted, granted});
		controller.resume();
		fix(52.2297, 21.0122);

		// The app's own GPS checker tick runs every 1.5 s on its timer thread.
		for (int i = 0; i < 20 && !position(activity).equals("52 13 / 21 0"); i++) {
			Thread.sleep(250);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("52 13 / 21 0", position(activity));
	}

	@Test
	public void timersNoLongerUpdateLabelsAfterDestroy() throws InterruptedException {
		gps(true, true);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		// After destroy, one idle lets any tick that was already posted run before the labels are
		// taken as the baseline.
		controller.pause().stop().destroy();
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idle();
		String shown = position(activity);

		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(52.2297);
		location.setLongitude(21.0122);
		// Delivered straight to the listener method, not through the location manager, so only a
		// timer still running after destroy could put it on the labels.
		activity.onLocationChanged(location);
		Thread.sleep(2000);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(shown, position(activity));
	}

	@Test
	public void iconFollowsTwentyKilometreRuleAroundStoredPoint() {
		// Stores the measurement point before the activity starts; the icon colour is judged by
		// the distance from it.
		context.getSharedPreferences("GPSMeteo_data", Context.MODE_PRIVATE).edit().putString("latPomiarowe", "52.2297").putString("lngPomiarowe", "21.0122").commit();
		gps(true, true);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		activity.Timer_GPSChecker_Tick.run();
		// Gray while no fix has arrived.
		assertEquals(R.drawable.gps_gray, icon(activity));

		fix(52.25, 21.0);
		activity.Timer_GPSChecker_Tick.run();
		// 52.25, 21.0 lies about 2.3 km north and 0.8 km west of the stored point, inside 20 km,
		// so the icon is blue.
		assertEquals(R.drawable.gps_blue, icon(activity));
		assertEquals("52 13 / 21 0", position(activity));

		fix(52.5, 21.0122);
		activity.Timer_GPSChecker_Tick.run();
		// 52.5 is 0.2703 degrees north of the stored point, about 30 km, outside 20 km, so the
		// icon is yellow; the labels read 52 30 because 0.5 × 60 = 30.
		assertEquals(R.drawable.gps_yellow, icon(activity));
		assertEquals("52 30 / 21 0", position(activity));
	}

	@Test
	public void southWesternPositionIsStoredOnPauseAndRestoredOnResume() {
		gps(true, true);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		fix(-33.8688, -151.2093);
		activity.Timer_GPSChecker_Tick.run();
		// Only the degrees keep the sign: -33.8688 gives -33 and 0.8688 × 60 = 52.1, shown as 52;
		// -151.2093 gives -151 and 0.2093 × 60 = 12.6, shown as 12.
		assertEquals("-33 52 / -151 12", position(activity));

		controller.pause();
		// Pausing writes the latitude as decimal text under the key lat.
		assertEquals("-33.8688", context.getSharedPreferences("GPSMeteo_data", Context.MODE_PRIVATE).getString("lat", ""));

		MainActivity restarted = Robolectric.buildActivity(MainActivity.class).setup().get();
		// A fresh activity shows the saved position before any fix arrives.
		assertEquals("-33 52 / -151 12", position(restarted));
	}

	@Test
	public void refusedPermissionShowsNoPrivilanges() {
		gps(true, false);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		int denied = PackageManager.PERMISSION_DENIED;
		// Every requested permission is refused.
		activity.onRequestPermissionsResult(10, PERMISSIONS, new int[] {denied, denied, denied});
		assertEquals(View.VISIBLE, activity.findViewById(R.id.noPrivilanges).getVisibility());
	}

	@Test
	public void gpsSwitchedOffOffersLocationSettingsThenNoSensorAlert() {
		// Permission is granted but the GPS provider is off.
		gps(false, true);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(context.getString(R.string.AlertGPSMess), shadowOf(offer).getMessage().toString());
		// Pressing the location offer's neutral button is followed by a second alert with the
		// noGPSSensor message.
		offer.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(context.getString(R.string.noGPSSensor), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// Running the connection timer once afterwards leaves the latitude label in the white
		// colour.
		activity.Timer_polaczenie.run();
		assertEquals(context.getColor(R.color.KolorCzcionkiWhite), ((TextView) activity.findViewById(R.id.lbActualSZStopien)).getCurrentTextColor());
	}
}

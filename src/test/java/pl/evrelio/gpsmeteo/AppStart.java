package pl.evrelio.gpsmeteo;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app in its host here, Robolectric: not a test, and left out of the plain test run
 * (its name matches no test pattern). Run it with
 * mvn -q test -Dtest=AppStart -Dlat=52.2297 -Dlng=21.0122
 * Robolectric's location manager stands in for the GPS device and delivers the one fix.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws InterruptedException {
		Application application = RuntimeEnvironment.getApplication();
		shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager locationManager = (LocationManager) application.getSystemService(Application.LOCATION_SERVICE);
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create().start().resume().visible();
		MainActivity activity = controller.get();

		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(Double.parseDouble(System.getProperty("lat", "52.2297")));
		fix.setLongitude(Double.parseDouble(System.getProperty("lng", "21.0122")));
		fix.setTime(System.currentTimeMillis());
		shadowOf(locationManager).simulateLocation(fix);

		// The app's own timers tick on their threads and post to the main looper.
		for (int i = 0; i < 4; i++) {
			Thread.sleep(1000);
			shadowOf(Looper.getMainLooper()).idle();
		}

		System.out.println("latitude  " + text(activity, R.id.lbActualSZStopien) + " " + text(activity, R.id.lbActualSZMinuta) + " "
				+ text(activity, R.id.lbOGTaretNorthLabel));
		System.out.println("longitude " + text(activity, R.id.lbActualDLStopien) + " " + text(activity, R.id.lbActualDLMinuta) + " "
				+ text(activity, R.id.lbActualDLEastLabel));
		System.out.println("advert    " + text(activity, R.id.lbReklamaTitile));
	}

	private static String text(MainActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}

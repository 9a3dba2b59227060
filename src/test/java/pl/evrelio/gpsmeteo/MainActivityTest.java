/*
 * Checks the state MainActivity shows right after a plain start with no permission granted: the
 * selection panel instead of the meteogram panel, zeroed coordinate labels, an advert with text
 * and image, the location button image, and a permission request.
 */
package pl.evrelio.gpsmeteo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 1: the app starts on the selection screen. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startShowsSelectionPanelCoordinatesAndAdvertAndAsksForLocation() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		assertEquals(View.VISIBLE, activity.findViewById(R.id.sun_panel).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.meteo_panel).getVisibility());
		// No fix has arrived, so the degree and minute labels still hold 0.
		assertEquals("0", ((TextView) activity.findViewById(R.id.lbActualSZStopien)).getText().toString());
		assertEquals("0", ((TextView) activity.findViewById(R.id.lbActualDLMinuta)).getText().toString());
		assertFalse(((TextView) activity.findViewById(R.id.lbReklamaTitile)).getText().toString().isEmpty());
		assertNotNull(((ImageView) activity.findViewById(R.id.imgReklamaImage)).getDrawable());
		assertNotNull(((ImageView) activity.findViewById(R.id.btnCheckLocation)).getDrawable());
		// The request uses code 10 and lists fine location first; this is the request that
		// onRequestPermissionsResult answers in the other test classes.
		assertEquals(10, shadowOf(activity).getLastRequestedPermission().requestCode);
		assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
	}
}

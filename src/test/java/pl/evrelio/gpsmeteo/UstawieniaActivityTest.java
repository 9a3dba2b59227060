/*
 * Tests the settings screen, which switches between automatic GPS and a manual position given in
 * degrees and minutes. Each test starts UstawieniaActivity from an intent carrying manualGPS, and
 * sometimes a stored value. It types into the four fields through enter, presses accept or abort,
 * and then reads the GPSMeteo_data preferences that MainActivity also reads. A saved manual
 * position is then checked on MainActivity after a restart, where it takes the place of the GPS
 * fix.
 */
package pl.evrelio.gpsmeteo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 3: manual position on the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class UstawieniaActivityTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * The same preferences file in which MainActivity keeps its position and mode.
	 */
	private SharedPreferences prefs() {
		return context.getSharedPreferences("GPSMeteo_data", Context.MODE_PRIVATE);
	}

	private static Intent settingsIntent(boolean manual) {
		// manualGPS decides which radio button starts checked and whether the four fields can be
		// edited.
		return new Intent(RuntimeEnvironment.getApplication(), UstawieniaActivity.class).putExtra("manualGPS", manual);
	}

	private static void enter(UstawieniaActivity activity, String stopnieN, String minutyN, String stopnieE, String minutyE) {
		((EditText) activity.findViewById(R.id.edStopnieNorth)).setText(stopnieN);
		((EditText) activity.findViewById(R.id.edMinutyNorth)).setText(minutyN);
		((EditText) activity.findViewById(R.id.edStopnieEast)).setText(stopnieE);
		((EditText) activity.findViewById(R.id.edMinutyEast)).setText(minutyE);
	}

	@Test
	public void manualPositionFromSettingsMenuIsSavedAndShownOnMainScreen() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
		shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		ActivityController<MainActivity> mainController = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = mainController.get();

		shadowOf(main).clickMenuItem(R.id.action_ustawienia);
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(UstawieniaActivity.class.getName(), started.getComponent().getClassName());
		// konfiguracjaGPS 2 with manualGPS false describes automatic mode, which is what a start
		// with nothing saved passes on.
		assertEquals(2, started.getIntExtra("konfiguracjaGPS", 0));
		assertFalse(started.getBooleanExtra("manualGPS", true));

		UstawieniaActivity settings = Robolectric.buildActivity(UstawieniaActivity.class, started).setup().get();
		assertTrue(((android.widget.RadioButton) settings.findViewById(R.id.rbGPSAuto)).isChecked());
		// Choosing manual makes the degree and minute fields editable.
		settings.findViewById(R.id.rbGPSManual).performClick();
		assertTrue(settings.findViewById(R.id.edStopnieNorth).isEnabled());
		enter(settings, "52", "13", "21", "0");
		settings.findViewById(R.id.imgAccept).performClick();

		assertTrue(settings.isFinishing());
		assertEquals(context.getString(R.string.infoSettingsSaved), ShadowToast.getTextOfLatestToast());
		// confGPS 1 records manual mode; automatic mode is saved as 2.
		assertEquals(1, prefs().getInt("confGPS", 0));
		assertEquals(52, prefs().getInt("stopnieN", 0));
		assertEquals(13, prefs().getInt("minutyN", 0));
		assertEquals(21, prefs().getInt("stopnieE", 0));
		// The default is -1 so that a stored 0 can be told apart from a missing key.
		assertEquals(0, prefs().getInt("minutyE", -1));

		// The restart cycle makes MainActivity read the new preferences when it comes back.
		mainController.pause().stop().restart().start().resume();
		main.Timer_GPSChecker_Tick.run();
		assertEquals("52 13 / 21 0", GpsPositionTest.position(main));
		assertEquals(context.getColor(R.color.KolorCzcionkiManual), ((TextView) main.findViewById(R.id.lbActualSZStopien)).getCurrentTextColor());
		// Manual mode is shown by the manual font colour and a green location icon.
		assertEquals(R.drawable.gps_green, shadowOf(((ImageView) main.findViewById(R.id.btnCheckLocation)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void manualMinuteThatIsNotExactInDecimalIsShownAsSavedWithPermissionRefused() {
		ActivityController<MainActivity> mainController = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = mainController.get();
		int denied = android.content.pm.PackageManager.PERMISSION_DENIED;
		// With the permission refused the GPS gives no fix, so the labels can only show the manual
		// position.
		main.onRequestPermissionsResult(10, new String[] {android.Manifest.permission.ACCESS_FINE_LOCATION}, new int[] {denied});

		UstawieniaActivity settings = Robolectric.buildActivity(UstawieniaActivity.class, settingsIntent(true)).setup().get();
		// One minute is 1/60 of a degree, 0.016666…, which has no exact decimal form; the labels
		// must still show 1 and 2, not a value one lower after rounding down.
		enter(settings, "51", "1", "22", "2");
		settings.findViewById(R.id.imgAccept).performClick();

		mainController.pause().stop().restart().start().resume();
		// The saved position shows right after resume, without any tick.
		assertEquals("51 1 / 22 2", GpsPositionTest.position(main));
	}

	@Test
	public void eachWrongEntryShowsItsOwnMessageAndSavesNothing() {
		// Each row holds north degrees, north minutes, east degrees and east minutes, then the
		// name of the expected message. 44 passes the degree check, yet 44 30 is out of range, so
		// the range check counts minutes too; likewise east 2 passes but 2 1 does not. 75 minutes
		// fails the minute check on its own, and 21x, which is no number, gets the general
		// message.
		String[][] cases = {
				{"43", "0", "21", "0", "infoDaneStopnieN"},
				{"65", "25", "21", "0", "infoDanePozaZakresemN"},
				{"44", "30", "21", "0", "infoDanePozaZakresemN"},
				{"52", "0", "1", "0", "infoDaneStopnieE"},
				{"52", "0", "2", "1", "infoDanePozaZakresemE"},
				{"52", "0", "37", "5", "infoDanePozaZakresemE"},
				{"52", "75", "21", "0", "infoDaneMinutyN"},
				{"52", "0", "21", "75", "infoDaneMinutyE"},
				{"52", "0", "21x", "0", "infoBledneDane"},
		};
		for (String[] c : cases) {
			UstawieniaActivity settings = Robolectric.buildActivity(UstawieniaActivity.class, settingsIntent(true)).setup().get();
			enter(settings, c[0], c[1], c[2], c[3]);
			settings.findViewById(R.id.imgAccept).performClick();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			// Turns the message name into its string resource id; c[4] also labels each assertion,
			// so a failure names its case.
			int message = context.getResources().getIdentifier(c[4], "string", context.getPackageName());
			assertEquals(c[4], context.getString(message), shadowOf(dialog).getMessage().toString());
			assertFalse(c[4], settings.isFinishing());
			// No confGPS key means that no rejected entry wrote anything.
			assertFalse(c[4], prefs().contains("confGPS"));
		}
	}

	@Test
	public void abortAndBackSaveNothing() {
		UstawieniaActivity aborted = Robolectric.buildActivity(UstawieniaActivity.class, settingsIntent(true)).setup().get();
		enter(aborted, "52", "13", "21", "0");
		// Abort closes the screen without saving and says so in a toast.
		aborted.findViewById(R.id.imgNoaccept).performClick();
		assertTrue(aborted.isFinishing());
		assertEquals(context.getString(R.string.infoSettingsNotSaved), ShadowToast.getTextOfLatestToast());

		UstawieniaActivity backed = Robolectric.buildActivity(UstawieniaActivity.class, settingsIntent(true)).setup().get();
		enter(backed, "52", "13", "21", "0");
		// Back is sent as a key-down and key-up pair through normal dispatch.
		backed.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		backed.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(backed.isFinishing());
		// Back leaves the abort button showing its pressed image, noaccept_click.
		assertEquals(R.drawable.noaccept_click, shadowOf(backed.findViewById(R.id.imgNoaccept).getBackground()).getCreatedFromResId());
		assertFalse(prefs().contains("confGPS"));
	}

	@Test
	public void automaticModeSavesWithoutRangeCheck() {
		UstawieniaActivity settings = Robolectric.buildActivity(UstawieniaActivity.class, settingsIntent(false)).setup().get();
		// In automatic mode the fields are disabled, and accept saves their contents without the
		// manual checks.
		assertFalse(settings.findViewById(R.id.edStopnieNorth).isEnabled());
		// Values that the manual checks would reject, and an empty east degree field.
		enter(settings, "99", "99", "", "7");
		settings.findViewById(R.id.imgAccept).performClick();
		assertTrue(settings.isFinishing());
		assertEquals(2, prefs().getInt("confGPS", 0));
		assertEquals(99, prefs().getInt("stopnieN", 0));
		// The empty field is saved as 0.
		assertEquals(0, prefs().getInt("stopnieE", -1));
	}

	@Test
	public void unreadableManualEntryStillLetsAutomaticModeBeSaved() {
		UstawieniaActivity settings = Robolectric.buildActivity(UstawieniaActivity.class, settingsIntent(true).putExtra("stopnieN", 52)).setup().get();
		// This number is too large for an int, so the text cannot be read as one.
		enter(settings, "99999999999", "13", "21", "0");
		settings.findViewById(R.id.rbGPSAuto).performClick();
		settings.findViewById(R.id.imgAccept).performClick();
		assertTrue(settings.isFinishing());
		assertEquals(2, prefs().getInt("confGPS", 0));
		// The stopnieN extra from the intent, 52, is saved in place of the unreadable entry, and
		// automatic mode is saved despite that entry.
		assertEquals(52, prefs().getInt("stopnieN", 0));
	}
}

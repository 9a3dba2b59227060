/*
 * Exercises MainActivity's options menu, buttons, adverts and back key, and the
 * InformationActivity screen. Each test clicks views or menu items and then reads what Robolectric
 * records: started intents, toasts and alert dialogs. The menu test starts from MeteogramTest's
 * helpers, which place the activity at a Warsaw fix and switch it to the meteogram screen.
 */
package pl.evrelio.gpsmeteo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 6 to 11: the options menu, the information screen, about, rating, adverts and leaving. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenActionsTest {

	private final Context context = RuntimeEnvironment.getApplication();

	private static MainActivity start() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private static boolean visible(Menu menu, int id) {
		return menu.findItem(id).isVisible();
	}

	/**
	 * Calls onKeyDown directly with a key-down event only, so the activity's own back handling is
	 * what gets tested.
	 */
	private static void back(MainActivity activity) {
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void optionsMenuItemsFollowTheScreenAndOpenTheirScreens() {
		MainActivity activity = MeteogramTest.activityAtWarsaw();
		// The framework's call when the action bar builds the menu.
		Menu menu = new RoboMenu(activity);
		// The visibility checks after showMeteogram read this same RoboMenu object, so they pass
		// only if the activity changes the items of the menu it was handed here.
		activity.onCreateOptionsMenu(menu);
		assertFalse(visible(menu, R.id.action_meteo_back));
		assertTrue(visible(menu, R.id.action_quit));
		// On the selection screen the meteogram back item is hidden while quit, settings and
		// information are visible; showing the meteogram swaps the first two.
		assertTrue(visible(menu, R.id.action_ustawienia) && visible(menu, R.id.action_information));

		MeteogramTest.showMeteogram(activity);
		assertTrue(visible(menu, R.id.action_meteo_back));
		assertFalse(visible(menu, R.id.action_quit));

		// Each click records a started intent, and getNextStartedActivity takes them in order, so
		// each assertion reads the intent of the click just before it.
		shadowOf(activity).clickMenuItem(R.id.action_information);
		assertEquals(InformationActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		shadowOf(activity).clickMenuItem(R.id.action_ustawienia);
		assertEquals(UstawieniaActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void informationScreenShowsTheAppAndItsBackItemClosesIt() {
		MainActivity activity = start();
		activity.findViewById(R.id.imgInfo).performClick();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(InformationActivity.class.getName(), started.getComponent().getClassName());
		// The information screen is built from the very intent that the info image produced.
		InformationActivity information = Robolectric.buildActivity(InformationActivity.class, started).setup().get();
		assertEquals(context.getString(R.string.lbINFONazwaProgramu), ((TextView) information.findViewById(R.id.lbINFONazwaProgramu)).getText().toString());
		assertEquals(context.getString(R.string.wersjaInfo), ((TextView) information.findViewById(R.id.lbINFOversionOpis)).getText().toString());
		shadowOf(information).clickMenuItem(R.id.action_info_back);
		// isFinishing shows that the back item led to finish.
		assertTrue(information.isFinishing());
	}

	@Test
	public void aboutMessageCarriesTheCurrentYear() {
		start().findViewById(R.id.lbInformationBtn).performClick();
		String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		// The expected message is the AlertInfoMess string, one space, then the year read from the
		// calendar when the test runs.
		assertEquals(context.getString(R.string.AlertInfoMess) + " " + Calendar.getInstance().get(Calendar.YEAR), message);
	}

	@Test
	public void rateOpensTheStorePageAndOfflineOnlyToasts() {
		MainActivity activity = start();
		// Drops any activity starts recorded during setup, so the next read returns the rate
		// button's intent.
		shadowOf(activity).clearNextStartedActivities();
		activity.findViewById(R.id.btnRateApp).performClick();
		assertEquals("market://details?id=pl.evrelio.gpsmeteo", shadowOf(activity).getNextStartedActivity().getDataString());

		// A null active network makes the device count as offline.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		activity.findViewById(R.id.btnRateApp).performClick();
		// While offline no store page is started; only the toast appears.
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(context.getString(R.string.BrakPolaczeniaZInternetem), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void eachScreenSwitchShowsOneOfSixAdvertsAndItsTapOpensItsStorePage() {
		// title, logo, first line, second line, store package
		Object[][] adverts = {
				{R.string.reklamaTitleGPSPro, R.drawable.gpsm_logo, R.string.reklamaLine1GPSPro, R.string.reklamaLine2GPSPro, "gpsmeteogold"},
				{R.string.reklamaTitleCarFinder, R.drawable.cf_logo, R.string.reklamaLine1CarFinder, R.string.reklamaLine2CarFinder, "carfinder"},
				{R.string.reklamaTitleRVL, R.drawable.rvl_logo, R.string.reklamaLine1RVL, R.string.reklamaLine2RVL, "refuelingvehiclelogger"},
				{R.string.reklamaTitleSP, R.drawable.sp_logo, R.string.reklamaLine1SP, R.string.reklamaLine2SP, "stolicepanstw"},
				{R.string.reklamaTitleMSS, R.drawable.mss_logo, R.string.reklamaLine1MSS, R.string.reklamaLine2MSS, "mobilesensorseeker"},
				{R.string.reklamaTitleIDK, R.drawable.idk_logo, R.string.reklamaLine1IDK, R.string.reklamaLine2IDK, "importantdateskeeper"},
		};
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		Set<String> seen = new HashSet<>();
		// Thirty pause and resume cycles; each resume puts up an advert, and the loop checks every
		// advert it sees.
		for (int i = 0; i < 30; i++) {
			controller.pause().resume();
			String title = ((TextView) activity.findViewById(R.id.lbReklamaTitile)).getText().toString();
			// If the shown title matches none of the six rows, advert stays null and advert[1]
			// below throws, which fails the test.
			Object[] advert = null;
			for (Object[] candidate : adverts) {
				if (context.getString((Integer) candidate[0]).equals(title)) {
					advert = candidate;
				}
			}
			assertEquals(advert[1], shadowOf(((ImageView) activity.findViewById(R.id.imgReklamaImage)).getDrawable()).getCreatedFromResId());
			assertEquals(context.getString((Integer) advert[2]), ((TextView) activity.findViewById(R.id.lbReklamaLine1)).getText().toString());
			assertEquals(context.getString((Integer) advert[3]), ((TextView) activity.findViewById(R.id.lbReklamaLine2)).getText().toString());

			activity.findViewById(R.id.pnlReklamy).performClick();
			Intent store = shadowOf(activity).getNextStartedActivity();
			assertEquals("market://details?id=pl.evrelio." + advert[4], store.getDataString());
			seen.add(title);
		}
		// More than one distinct title over 30 resumes shows that the advert changes between
		// screen switches, without fixing any order.
		assertTrue(seen.size() > 1);
	}

	@Test
	public void backTwiceWithinASecondQuitButtonAndMenuQuitFinish() throws InterruptedException {
		MainActivity activity = start();
		// The first back press only shows the exit toast.
		back(activity);
		assertEquals(context.getString(R.string.exitToastMessage), ShadowToast.getTextOfLatestToast());
		// Waits more than one second, so the next press counts as a new first press.
		Thread.sleep(1100);
		back(activity);
		assertFalse(activity.isFinishing());
		// Two toasts so far: the late second press started the count again instead of quitting.
		assertEquals(2, ShadowToast.shownToastCount());
		// The third press follows the second at once, within a second, so the activity finishes.
		back(activity);
		assertTrue(activity.isFinishing());

		// A fresh activity is used for each quit path because the first one is already finishing.
		MainActivity quitButton = start();
		quitButton.findViewById(R.id.btnZakonczAplikacje).performClick();
		assertTrue(quitButton.isFinishing());

		MainActivity quitItem = start();
		shadowOf(quitItem).clickMenuItem(R.id.action_quit);
		assertTrue(quitItem.isFinishing());
	}
}

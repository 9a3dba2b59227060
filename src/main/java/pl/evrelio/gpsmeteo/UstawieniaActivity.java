/*
 * Settings screen for the GPS position mode and a manual position given as degrees and minutes
 * north and east. The launching Intent supplies the starting mode and four coordinate values,
 * which fill the number fields; the two radio buttons switch between manual (1) and automatic (2)
 * through przelaczKonfiguracjeGPS, which also enables or disables the fields. Accept parses the
 * fields into the shared int fields, range-checks them only in manual mode, then writes mode and
 * coordinates to the "GPSMeteo_data" preferences and finishes. Abort and Back only show a
 * not-saved toast.
 */
package pl.evrelio.gpsmeteo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Toast;

public class UstawieniaActivity extends Activity {

	private LinearLayout pnlManualGPS;
	private RadioButton rbGPSAuto;
	private RadioButton rbGPSManual;
	private EditText edStopnieNorth;
	private EditText edMinutyNorth;
	private EditText edStopnieEast;
	private EditText edMinutyEast;
	private ImageView btnAbort;
	/**
	 * Mode code: 1 manual, 2 automatic. It is written as "confGPS" on save, and onResume reapplies
	 * it to the views.
	 */
	private int ConfigGPS = 2; // domyslnie tryb auto
	/**
	 * These four values start from the Intent and are overwritten by parsing on accept;
	 * zapiszUstawienia stores whatever they hold at that moment.
	 */
	private int stopnieN = 0;
	private int minutyN = 0;
	private int stopnieE = 0;
	private int minutyE = 0;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ustawienia);
		Intent intent = getIntent();

		// The flag defaults to true, so an Intent without this extra always opens in manual mode,
		// whatever "konfiguracjaGPS" says.
		boolean manualGPS = intent.getBooleanExtra("manualGPS", true);
		ConfigGPS = intent.getIntExtra("konfiguracjaGPS", 2);
		stopnieN = intent.getIntExtra("stopnieN", 0);
		minutyN = intent.getIntExtra("minutyN", 0);
		stopnieE = intent.getIntExtra("stopnieE", 0);
		minutyE = intent.getIntExtra("minutyE", 0);

		// flaga manualGPS wymusza tryb reczny
		if (manualGPS)
			ConfigGPS = 1;

		// pobieranie elementow widoku
		pnlManualGPS = findViewById(R.id.pnlManualGPS);
		// The listeners only forward the mode code, and przelaczKonfiguracjeGPS sets both buttons'
		// checked state explicitly, so the pair stays consistent.
		rbGPSAuto = findViewById(R.id.rbGPSAuto);
		rbGPSAuto.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				przelaczKonfiguracjeGPS(2);
			}
		});
		rbGPSManual = findViewById(R.id.rbGPSManual);
		rbGPSManual.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				przelaczKonfiguracjeGPS(1);
			}
		});
		edStopnieNorth = findViewById(R.id.edStopnieNorth);
		edMinutyNorth = findViewById(R.id.edMinutyNorth);
		edStopnieEast = findViewById(R.id.edStopnieEast);
		edMinutyEast = findViewById(R.id.edMinutyEast);
		// Kept as a field because onKeyDown swaps its background when Back is pressed.
		btnAbort = findViewById(R.id.imgNoaccept);

		// ustawianie wartosci tekstowych
		edStopnieNorth.setText(String.valueOf(stopnieN));
		// Fields are prefilled from ints, so a missing coordinate shows "0" rather than an empty
		// field.
		edMinutyNorth.setText(String.valueOf(minutyN));
		edStopnieEast.setText(String.valueOf(stopnieE));
		edMinutyEast.setText(String.valueOf(minutyE));

		// ustawianie reakcji na nacisniecia
		ImageView btnAccept = findViewById(R.id.imgAccept);
		btnAccept.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ZapiszIZamknij();
			}
		});

		btnAbort.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				zamknijUstawienia();
			}
		});
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		// ustawianie widoku
		edStopnieNorth.clearFocus();
		edMinutyNorth.clearFocus();
		edStopnieEast.clearFocus();
		edMinutyEast.clearFocus();
		przelaczKonfiguracjeGPS(ConfigGPS);
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Mode 1 enables the four fields, colours the panel as active and focuses north degrees; mode
	 * 2 hides the keyboard, disables the fields and uses the inactive colour. Any other value
	 * changes no view but is still stored in ConfigGPS.
	 */
	private void przelaczKonfiguracjeGPS(int tryb) {
		if (tryb == 1) // tryb recznego wprowadzania
		{
			rbGPSManual.setChecked(true);
			rbGPSAuto.setChecked(false);
			edStopnieNorth.setEnabled(true);
			edMinutyNorth.setEnabled(true);
			edStopnieEast.setEnabled(true);
			edMinutyEast.setEnabled(true);
			deprecatedBackgroundColorSet(pnlManualGPS, R.color.KolorTlaUstawienGPS);
			edStopnieNorth.requestFocus();
		} else if (tryb == 2) // tryb automatyczny
		{
			// Asks for the soft keyboard to stay hidden, since the disabled fields accept no
			// input.
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
			rbGPSManual.setChecked(false);
			rbGPSAuto.setChecked(true);
			edStopnieNorth.setEnabled(false);
			edMinutyNorth.setEnabled(false);
			edStopnieEast.setEnabled(false);
			edMinutyEast.setEnabled(false);
			deprecatedBackgroundColorSet(pnlManualGPS, R.color.KolorTlaUstawienGPSNieaktywny);
		}
		ConfigGPS = tryb;
	}

	/**
	 * Writes all five values in one editor; apply() commits in memory at once and writes to disk
	 * in the background. The mode key here is "confGPS", not the Intent key "konfiguracjaGPS".
	 */
	private void zapiszUstawienia() {
		// zapisywanie danych
		SharedPreferences pref = getApplicationContext().getSharedPreferences("GPSMeteo_data", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt("confGPS", ConfigGPS);
		editor.putInt("stopnieN", stopnieN);
		editor.putInt("minutyN", minutyN);
		editor.putInt("stopnieE", stopnieE);
		editor.putInt("minutyE", minutyE);
		editor.apply();
	}

	/**
	 * In manual mode nothing is saved and the screen stays open unless validation passes. In
	 * automatic mode the fields are parsed without range checks and the screen always closes.
	 */
	private void ZapiszIZamknij() {
		if (ConfigGPS == 1) // zapisz dane
		{
			if (SprawdzPoprawnoscWprowadzonychDanych()) {
				zapiszUstawienia();
				//komunikat dla usera
				Toast.makeText(UstawieniaActivity.this,
						getResources().getString(R.string.infoSettingsSaved), Toast.LENGTH_LONG).show();
				finish(); // wroc
			}
		} else// tryb automatyczny
		{
			// sprawdzanie wartosci poszczegolnych pol i ew wstawianie do obiektu
			try {
				// Here an empty field becomes 0, unlike in the validation path, where an empty
				// field keeps its previous value. Example: an empty north minutes field with "52"
				// in north degrees saves 52 and 0.
				if (edStopnieNorth.getText().toString().length() > 0)
					stopnieN = Integer.parseInt(edStopnieNorth.getText().toString());
				else
					stopnieN = 0;

				if (edMinutyNorth.getText().toString().length() > 0)
					minutyN = Integer.parseInt(edMinutyNorth.getText().toString());
				else
					minutyN = 0;

				if (edStopnieEast.getText().toString().length() > 0)
					stopnieE = Integer.parseInt(edStopnieEast.getText().toString());
				else
					stopnieE = 0;

				if (edMinutyEast.getText().toString().length() > 0)
					minutyE = Integer.parseInt(edMinutyEast.getText().toString());
				else
					minutyE = 0;
			} catch (NumberFormatException ex) {
				// The field that does not parse, and those after it, keep the values the screen
				// opened with, so the automatic mode is still saved.
			}
		
			// In automatic mode the disabled fields are still parsed and saved without a range
			// check. Any empty field before an unreadable one has been stored as 0 by this point.
			zapiszUstawienia();
			//komunikat dla usera
			Toast.makeText(UstawieniaActivity.this, getResources().getString(R.string.infoSettingsSaved),
					Toast.LENGTH_LONG).show();
			finish(); // wroc
		}
	}

	/**
	 * Nothing is written, but values that a failed validation already parsed stay in the fields
	 * for this instance only.
	 */
	private void zamknijUstawienia() {
		Toast.makeText(UstawieniaActivity.this, getResources().getString(R.string.infoSettingsNotSaved),
				Toast.LENGTH_LONG).show();
		finish(); // wroc
	}

	/**
	 * Non-empty fields are parsed into the shared fields before any check, so a rejected value
	 * still stays in memory. The checks run in a fixed order and the first failure sets focus and
	 * shows its dialog code. Example: 65°21'N gives stopnieN 65 and minutyN 21, so the second
	 * branch fires with code 2. 44°45'N passes. Minutes are range-checked last and 60 is accepted,
	 * so 50°70'N with valid east values fails only at code 7.
	 */
	private boolean SprawdzPoprawnoscWprowadzonychDanych() {
		boolean wynik = true;
		try {
			// sprawdzanie wartosci poszczegolnych pol i ew wstawianie do obiektu
			if (edStopnieNorth.getText().toString().length() > 0)
				stopnieN = Integer.parseInt(edStopnieNorth.getText().toString());

			if (edMinutyNorth.getText().toString().length() > 0)
				minutyN = Integer.parseInt(edMinutyNorth.getText().toString());

			if (edStopnieEast.getText().toString().length() > 0)
				stopnieE = Integer.parseInt(edStopnieEast.getText().toString());

			if (edMinutyEast.getText().toString().length() > 0)
				minutyE = Integer.parseInt(edMinutyEast.getText().toString());
			// sprawdzanie, czy dane miesci sie w zakresie
			if (stopnieN > 65 || stopnieN < 44) // max 65, min 44
			{
				// Latitude degrees outside 44..65 fail, whatever the minutes.
				wynik = false;
				edStopnieNorth.requestFocus();
				AlertDialog(1);
			} else if (stopnieN == 65 && minutyN > 20) // 65N 20
			{
				wynik = false;
				edStopnieNorth.requestFocus();
				AlertDialog(2);
			} else if (stopnieN == 44 && minutyN < 45) // 44N 45
			{
				wynik = false;
				edStopnieNorth.requestFocus();
				AlertDialog(3);
			} else if (stopnieE < 2 || stopnieE > 37) // max 37, min 2
			{
				// Longitude degrees are checked only after latitude passes, so only one dialog
				// shows at a time.
				wynik = false;
				edStopnieEast.requestFocus();
				AlertDialog(4);
			} else if (stopnieE == 2 && minutyE < 2) // 2E 2
			{
				wynik = false;
				edStopnieEast.requestFocus();
				AlertDialog(5);
			} else if (stopnieE == 37 && minutyE > 4) // 37E 4
			{
				wynik = false;
				edStopnieEast.requestFocus();
				AlertDialog(6);
			} else if (minutyN < 0 || minutyN > 60) {
				wynik = false;
				edMinutyNorth.requestFocus();
				AlertDialog(7);
			} else if (minutyE < 0 || minutyE > 60) {
				wynik = false;
				edMinutyEast.requestFocus();
				AlertDialog(8);
			}

		} catch (Exception ex) {
			// wystapil blad podczas analizowania danych
			// parsowanie zakonczylo sie niepowodzeniem
			AlertDialog(9);
			// Any exception, including a failed parse of a later field, ends here. Fields parsed
			// before the failure keep their new values, but nothing is saved because the result is
			// false.
			wynik = false;
		}

		return wynik;
	}

	/**
	 * Every code shows a non-cancelable dialog with the same title and button and differs only in
	 * its message. Codes 2 and 3 share a message, as do 5 and 6. Pressing the button dismisses the
	 * dialog, because the listener adds nothing. Codes outside 1..9 show nothing.
	 */
	private void AlertDialog(int tryb) {
		// 1, 2 i 3 - zakres szerokosci
		// 4, 5 i 6 - zakres dlugosci
		// 7 - minuty szerokosci
		// 8 - minuty dlugosci
		// 9 - parsowanie danych

		if (tryb == 1) {
			new AlertDialog.Builder(UstawieniaActivity.this).setCancelable(false)
					.setTitle(getResources().getString(R.string.AlertNetTitle))
					.setMessage(getResources().getString(R.string.infoDaneStopnieN))
					.setNeutralButton(getResources().getString(R.string.AlertInfoButton), new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							// nic
						}
					}).show();
		} else if (tryb == 2) {
			new AlertDialog.Builder(UstawieniaActivity.this).setCancelable(false)
					.setTitle(getResources().getString(R.string.AlertNetTitle))
					.setMessage(getResources().getString(R.string.infoDanePozaZakresemN))
					.setNeutralButton(getResources().getString(R.string.AlertInfoButton), new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							// nic
						}
					}).show();
		} else if (tryb == 3) {
			new AlertDialog.Builder(UstawieniaActivity.this).setCancelable(false)
					.setTitle(getResources().getString(R.string.AlertNetTitle))
					.setMessage(getResources().getString(R.string.infoDanePozaZakresemN))
					.setNeutralButton(getResources().getString(R.string.AlertInfoButton), new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							// nic
						}
					}).show();
		} else if (tryb == 4) {
			new AlertDialog.Builder(UstawieniaActivity.this).setCancelable(false)
					.setTitle(getResources().getString(R.string.AlertNetTitle))
					.setMessage(getResources().getString(R.string.infoDaneStopnieE))
					.setNeutralButton(getResources().getString(R.string.AlertInfoButton), new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							// nic
						}
					}).show();
		} else if (tryb == 5) {
			new AlertDialog.Builder(UstawieniaActivity.this).setCancelable(false)
					.setTitle(getResources().getString(R.string.AlertNetTitle))
					.setMessage(getResources().getString(R.string.infoDanePozaZakresemE))
					.setNeutralButton(getResources().getString(R.string.AlertInfoButton), new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							// nic
						}
					}).show();
		} else if (tryb == 6) {
			new AlertDialog.Builder(UstawieniaActivity.this).setCancelable(false)
					.setTitle(getResources().getString(R.string.AlertNetTitle))
					.setMessage(getResources().getString(R.string.infoDanePozaZakresemE))
					.setNeutralButton(getResources().getString(R.string.AlertInfoButton), new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							// nic
						}
					}).show();
		} else if (tryb == 7) {
			new AlertDialog.Builder(UstawieniaActivity.this).setCancelable(false)
					.setTitle(getResources().getString(R.string.AlertNetTitle))
					.setMessage(getResources().getString(R.string.infoDaneMinutyN))
					.setNeutralButton(getResources().getString(R.string.AlertInfoButton), new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							// nic
						}
					}).show();
		} else if (tryb == 8) {
			new AlertDialog.Builder(UstawieniaActivity.this).setCancelable(false)
					.setTitle(getResources().getString(R.string.AlertNetTitle))
					.setMessage(getResources().getString(R.string.infoDaneMinutyE))
					.setNeutralButton(getResources().getString(R.string.AlertInfoButton), new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							// nic
						}
					}).show();
		} else if (tryb == 9) {
			new AlertDialog.Builder(UstawieniaActivity.this).setCancelable(false)
					.setTitle(getResources().getString(R.string.AlertNetTitle))
					.setMessage(getResources().getString(R.string.infoBledneDane))
					.setNeutralButton(getResources().getString(R.string.AlertInfoButton), new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							// nic
						}
					}).show();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The icon change and toast are only feedback, and nothing is saved. The key is still
		// passed to super, so the normal Back handling runs.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) // back button
		{
			// ikona cofnij
			btnAbort.setBackgroundResource(R.drawable.noaccept_click);
			// komunikat dla usera
			Toast.makeText(UstawieniaActivity.this, getResources().getString(R.string.infoSettingsNotSaved),
					Toast.LENGTH_LONG).show();
		}
		return super.onKeyDown(keyCode, event);
	}
	

	/**
	 * Uses Context.getColor on API 23 (M) and above, and the older Resources.getColor(int) below
	 * that, so the panel colour works on both.
	 */
	@SuppressWarnings("deprecation")
	private void deprecatedBackgroundColorSet( final Object objekt, int nr_koloru) {
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
	        deprecatedColorNew(objekt, nr_koloru);
	    }else{
	    	deprecatedColorOld( objekt, nr_koloru);
	    }
	}
	
	@SuppressWarnings("deprecation")
	private void deprecatedColorOld( final Object objekt, int kolor) {
		// Objects other than LinearLayout are ignored without error.
		if (objekt instanceof LinearLayout)
			((LinearLayout)objekt).setBackgroundColor(getResources().getColor(kolor));
	}
	
	@SuppressLint("NewApi")
	private void deprecatedColorNew( final Object objekt, int kolor) {
		// Calls the API 23 method; it is reached only through the version check above.
		if (objekt instanceof LinearLayout)
			((LinearLayout)objekt).setBackgroundColor(getColor(kolor));
	}
	
}

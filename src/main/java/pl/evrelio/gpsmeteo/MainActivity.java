/*
 * Turns a position into a meteogram request and shows the result. The GPS checker tick converts
 * the newest location, or the stored manual degrees and minutes, into the coordinate labels and
 * into lat and lng. pobierzPogode then sends those coordinates to the search page in webUrl.
 * MyWebUrlClient catches the redirect carrying "&row=", rewrites it into an image page kept in
 * imgSrcHtml and hands it to webMeteo, and MyWebMeteoClient switches to the meteogram view once a
 * load finishes without a pending redirect. TimerMethod reloads that image page every fifth second
 * and gives up after 62 ticks. Fields such as trybOkna, configGPS, both Location objects and the
 * retry counter are shared by the UI thread, the two timer threads and these callbacks, and
 * position and mode go to SharedPreferences on pause and come back on resume.
 */
package pl.evrelio.gpsmeteo;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Main screen. It reads the device location or manually entered coordinates and shows them as
 * whole degrees and minutes. On request it loads a meteogram image for that point into a WebView
 * and offers a rotating panel with other apps. Two java.util.Timer threads drive it: the status
 * tick and the GPS checker tick. Both post their UI work back through runOnUiThread, and onDestroy
 * cancels both.
 */
public class MainActivity extends FragmentActivity implements LocationListener {

    /**
     * Created only by showProgressDialogOld. przelaczWidok(1), the dialog's cancel button and
     * MyWebMeteoClient dismiss it once the meteogram is shown.
     */
    ProgressDialog dialogProgress;
    ProgressBar dialogProgressBar;
    ImageButton imgSun;
    ImageView imgReklamaImage;
    LinearLayout pnlTop,pnlFragmentReklamy,pnlReklamy;
    /**
     * webUrl loads the search page so its redirect can be captured, webMeteo shows the image page
     * built from that redirect, and webLegenda shows the legend HTML that przelaczWidok(2) loads.
     */
    WebView webMeteo, webUrl, webLegenda;
    private View MeteoPanel,SunPanel;

    TextView noPrivalanges;
    TextView lbActualSZStopien, lbActualSZMinuta, lbActualDLStopien, lbActualDLMinuta, lbActualSZStopienLabel, lbActualSZMinutaLabel, lbOGTaretNorthLabel, lbActualDLStopienLabel, lbActualDLMinutaLabel,lbActualDLEastLabel, lbShowLegend ;
    TextView lbReklamaTitile, lbReklamaLine1,lbReklamaLine2;

    MenuItem action_meteo_back, action_ustawienia, action_information, action_quit;
    static  private String TAG = "GPSMeteo";

    int petlaSprawdzajacaTick = 10;
    /**
     * Holds 1 to 6 as drawn by wyswietlReklame. It is 0 until the first przelaczWidok, and
     * OtworzReklameWPrzegladarceNow sends 0 to its default case.
     */
    private int reklamaShowingNumber = 0;


    private LocationManager locationManager;
    /**
     * locationPomiarowe is the reference position the labels stay on while the device stays within
     * 20000 m of it. locationAct is the newest location from onLocationChanged, the last known
     * one, or one restored from preferences. locationManual is built from the manual degrees and
     * minutes.
     */
    private Location locationPomiarowe;
    private Location locationAct;
    private Location locationManual;
    /**
     * lat and lng hold decimal degrees for the labels and for the search URL, and -9999 marks no
     * position. latPomiarowe and lngPomiarowe hold what was last read from preferences or sent in
     * a request.
     */
    private double lat = 0, latManual = 0, latPomiarowe;
    private double lng = 0, lngManual = 0, lngPomiarowe;
    private String provider;
    private Timer myTimer, myTimerGPSChecker;

    /**
     * The UI thread writes these, and the status timer thread reads and increments them, so
     * volatile makes each write visible across threads. The flag enables the retry loop, and the
     * counter counts its one-second ticks.
     */
    private volatile boolean proba_laczenia_bool = false;
    private volatile int proba_laczenia = 0;
    /**
     * These three form one request's pipeline: navUrl is the search request, gUri the captured
     * redirect, and imgSrcHtml the image page built from gUri. przelaczWidok(1) clears all three.
     */
    private String navUrl = "";
    private String gUri = "";
private String imgSrcHtml = "";
    /**
     * True when the latest webUrl navigation carried "&row=". MyWebUrlClient.onPageFinished
     * branches on it.
     */
    boolean loadingFinishedUrl = false;
    /**
     * loadingFinishedMeteo and redirectMeteo let MyWebMeteoClient tell an intermediate page from
     * the final meteogram page.
     */
    boolean loadingFinishedMeteo = false;
    boolean loadingFinishedReklama = false;
    boolean redirectMeteo = false;
    boolean redirectReklama = false;
    /**
     * 1 is the coordinate panel and 2 the meteogram view. onCreateOptionsMenu and onKeyDown also
     * handle 3. Only onCreate, przelaczWidok and odczytajUstawienia assign it.
     */
    private int trybOkna = 1;
    String data = "";
    String trybDnia = "";
    String jezyk = "";
    String meturl = "";

    /**
     * 1 uses the stored manual degrees and minutes, 2 the device position. odczytajUstawienia
     * reads it from the confGPS key, with 2 as the default.
     */
    int configGPS = 2;
    /**
     * In manual mode these whole degrees and minutes come from preferences, and in device mode the
     * checker tick recomputes them. In manual mode a degree value of 0 counts as unset, both for
     * the icon colour and in pobierzPogode.
     */
    int stopnieN = 0;
    int minutyN = 0;
    int stopnieE = 0;
    int minutyE = 0;

    /**
     * Several checks set it, and ShowSettings passes it on as the manualGPS extra. Nothing else in
     * this class reads it.
     */
    boolean manualnyGPS = false;

    Menu menu_glowne;
    Context context;

    private boolean nastapilo_polaczenie_gps = false;

    boolean uruchomienie_podokna = false;
    /**
     * Set while the donation question is open, so showDonate doesn't stack a second dialog.
     */
    private boolean questionShow = false;
    private boolean global_gps_permision = false;
    private boolean global_okno_permission_show = false;


    /**
     * firstTap holds the time of the last back press in mode 1 that did not close the app.
     */
    Date firstTap;
    Date secondTap;


/**
 * ************************************************************************************************
 * METODY INICJALIZUJACE OBIEKTY I USTAWIENIA PROJEKTU
 * ************************************************************************************************
 */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The views must be looked up before the WebView clients are attached and before either
        // timer starts, because both ticks touch those views on their first run at delay 0.
        // zapiszUstawienia(2) stores only the tryb key, here 1.
        super.onCreate(savedInstanceState);
         setContentView(R.layout.activity_main);

        trybOkna = 1;
        zapiszUstawienia(2);
        context = getApplication().getApplicationContext();
        rejestrujZmienne();

        webUrl.setWebViewClient(new MyWebUrlClient());
        webMeteo.setWebViewClient(new MyWebMeteoClient());
        webMeteo.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // JavaScript is on for webMeteo at start. MyWebUrlClient.onPageFinished turns it off
        // before it loads the image page.
        webMeteo.getSettings().setJavaScriptEnabled(true);

        // Any default language other than Polish gets "en". jezyk sets the lang parameter of the
        // search URL and picks the legend image in przelaczWidok.
        if (Locale.getDefault().getLanguage().equals("pl")) {
            jezyk = "pl";
        } else {
            jezyk = "en";
        }

        // The status tick runs every 1000 ms from now until onDestroy cancels it. It keeps running
        // while the activity is paused.
        myTimer = new Timer();
        myTimer.schedule(new TimerTask() {
            public void run() {
                TimerMethod();
            }

        }, 0, 1000);

        // SprawdzGPS, odczytajUstawienia, onRestart and wylaczSzukanieGPS use this manager.
        // onResume runs after onCreate, so it is set before odczytajUstawienia needs it.
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);


        // The GPS checker tick starts here when permission is already held. A grant that arrives
        // later through onRequestPermissionsResult starts it there.
        if (checkPerrmisionGPS())
        {
            uruchomSprawdzanieGPS();
        }
    }

    /**
     * Starts the 1500 ms GPS checker with its first tick at once. Each call creates a new Timer
     * and stores it in myTimerGPSChecker, which onDestroy cancels. onCreate calls it when
     * permission is already held, and onRequestPermissionsResult calls it on a grant.
     */
    private void uruchomSprawdzanieGPS() {
        myTimerGPSChecker = new Timer();
        myTimerGPSChecker.schedule(new TimerTask() {
            public void run() {
                TimerGPSCheckerMethod();
            }
        }, 0, 1500);
    }

    /**
     * Looks up the views of activity_main and its two panels.
     */
    private void rejestrujZmienne() {
        pnlTop = findViewById(R.id.pnlTop);
        pnlFragmentReklamy = findViewById(R.id.pnlFragmentReklamy);
        pnlReklamy = findViewById(R.id.pnlReklamy);
        webMeteo = findViewById(R.id.webMeteo);
        webUrl = findViewById(R.id.webUrl);
        webLegenda = findViewById(R.id.webLegenda);
        MeteoPanel = findViewById(R.id.meteo_panel);
        SunPanel = findViewById(R.id.sun_panel);
        noPrivalanges = findViewById(R.id.noPrivilanges);
        imgSun = findViewById(R.id.btnCheckLocation);
        imgReklamaImage = findViewById(R.id.imgReklamaImage);
        lbActualSZStopien = findViewById(R.id.lbActualSZStopien);
        lbActualSZMinuta = findViewById(R.id.lbActualSZMinuta);
        lbActualDLStopien = findViewById(R.id.lbActualDLStopien);
        lbActualDLMinuta = findViewById(R.id.lbActualDLMinuta);
        lbActualSZStopienLabel = findViewById(R.id.lbActualSZStopienLabel);
        lbActualSZMinutaLabel = findViewById(R.id.lbActualSZMinutaLabel);
        lbOGTaretNorthLabel = findViewById(R.id.lbOGTaretNorthLabel);
        lbActualDLStopienLabel = findViewById(R.id.lbActualDLStopienLabel);
        lbActualDLMinutaLabel = findViewById(R.id.lbActualDLMinutaLabel);
        lbActualDLEastLabel = findViewById(R.id.lbActualDLEastLabel);
        lbShowLegend = findViewById(R.id.lbShowLegend);
        lbReklamaTitile = findViewById(R.id.lbReklamaTitile);
        lbReklamaLine1 = findViewById(R.id.lbReklamaLine1);
        lbReklamaLine2 = findViewById(R.id.lbReklamaLine2);
    }

     @Override
    protected void onPause() {
        // Saves the full state: zapiszUstawienia mode 1 writes the image HTML and both positions.
        // Location updates stop unless uruchomienie_podokna is set, which only ShowInfoNow and
        // ShowSettingsNow do. Opening the same screens from the menu therefore stops updates, and
        // onRestart requests GPS updates again.
        zapiszUstawienia(1);
        if (!uruchomienie_podokna)
        {
            wylaczSzukanieGPS();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Stops both timer threads, so they no longer post work to this activity's views. The GPS
        // checker exists only once permission is held.
        myTimer.cancel();
        if (myTimerGPSChecker != null) {
            myTimerGPSChecker.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        try {
             // Requests GPS updates again at 400 ms and 1 m after onPause removed them. Without
             // permission it first calls checkPerrmisionGPS, which returns early if a request was
             // already shown, and only then clears global_okno_permission_show, so the onResume
             // that follows asks again. Any exception is swallowed.
             if (locationManager != null && global_gps_permision) {
                 locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 400, 1, this);
            }
             else if (global_gps_permision==false)
            {
                checkPerrmisionGPS();
                global_okno_permission_show=false;
            }
        } catch (Exception E) {
         }
        super.onRestart();
    }

    @Override
    protected void onResume() {
        // Permission is checked only while it is not yet held. odczytajUstawienia reads the stored
        // mode into trybOkna, but the przelaczWidok(1) that follows resets the screen to the
        // coordinate panel. That cancels any half-finished meteogram load and sets trybOkna back
        // to 1. data gets today's date as yyyyMMdd.
        if (global_gps_permision==false) {
            checkPerrmisionGPS();
        }
        else
        {
            noPrivalanges.setVisibility(View.GONE);
        }
        uruchomienie_podokna = false;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        SimpleDateFormat stf = new SimpleDateFormat("HH", Locale.getDefault());
        Date date = new Date();
        final Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -1);
        data = sdf.format(date);
        odczytajUstawienia();
        przelaczWidok(1);
        super.onResume();
    }

    private void showDonate()
    {
        // Both buttons of MainQuestionMess clear questionShow. przelaczWidok(2) calls this on
        // every switch to the meteogram view, so the question appears again each time a meteogram
        // opens after the last one was answered.
        if (questionShow==false)
        {
            questionShow=true;
            MainQuestionMess(getResources().getString(R.string.donateTitle), getResources().getString(R.string.donateMessage), getResources().getString(R.string.donateGet), getResources().getString(R.string.donateNo), 1);
        }
    }


    /////// ********************************************* OKNO PYTANIA OGOLNE DO PROGRAMU***********************************************
    public void MainQuestionMess(String tytul, String tresc,String potwierdzenie,String zaprzeczenie, int id) {
        // Builds a dialog that back or an outside touch cannot dismiss. Only id 1 gets buttons:
        // the positive one opens the store page through IdzDoSklepuPoPelnaWersje, and the negative
        // one just dismisses. Both reset questionShow.
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(tytul);
        alert.setMessage(tresc);
        alert.setCancelable(false);
        if (id==1) {
            alert.setPositiveButton(potwierdzenie, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton)
                {
                    questionShow=false;
                    IdzDoSklepuPoPelnaWersje();
                }
            });
            alert.setNegativeButton(zaprzeczenie, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton)
                {
                    questionShow=false;
                    dialog.dismiss();
                    // Canceled.
                }
            });
        }

        alert.show();
    }

    /**
     * *************** OKNO INFORMACYJNE UNIWERSALNE DO PROGRAMU **************************************
     */
    public void wyswietlKomunikat(String komunikat) {
        Toast.makeText(this, komunikat, Toast.LENGTH_SHORT).show();
    }

    private void PokazTekstLinku(String strona) {
        // Shows a thank-you toast, then hands strona to whatever activity handles ACTION_VIEW for
        // that URI.
        Toast.makeText(this, getResources().getString(R.string.thxToClick), Toast.LENGTH_SHORT).show();
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(strona));
        startActivity(browserIntent);
    }

    private void wczytajAdresMapy(){
        // Loads only once imgSrcHtml holds a built meteogram page, recognised by "&row". With the
        // empty string that przelaczWidok(1) sets, it does nothing. It runs on the UI thread
        // through webMeteo.post, from MyWebUrlClient and from the retry branch of TimerMethod.
        // Each call restarts the load, so MyWebMeteoClient sees a new page finish.
        if (this.imgSrcHtml.contains("&row"))
            try {
                this.webMeteo.loadData(this.imgSrcHtml, "text/html", "UTF-8");
            }
            catch (Exception E)
            {
                Log.e(TAG, E.getMessage());
            }
    }

    private void meteoLoaded(){
        // The hint tells the user how to leave the meteogram view. onKeyDown and the back menu
        // item both return to the coordinate panel.
        Toast.makeText(this, getResources().getString(R.string.clickToClose), Toast.LENGTH_SHORT).show();
    }

    public void showLegendNow(View view)
    {
        // Toggles the legend WebView and the label text together. The legend content itself is
        // loaded in przelaczWidok(2).
        if (webLegenda.getVisibility()==View.GONE) {
            webLegenda.setVisibility(View.VISIBLE);
            lbShowLegend.setText(getResources().getString(R.string.btnHideLegend));
        }
        else
        {
            webLegenda.setVisibility(View.GONE);
            lbShowLegend.setText(getResources().getString(R.string.btnShowLegend));
        }
    }

    /**
     * ====== OBSLUGA PRZYCISKOW WYCIAGANYCH INACZEJ KLAWIATURY  ===================================================
     *
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back presses in modes 1 and 2 return false without calling super. In mode 2 back returns
        // to the coordinate panel. In mode 1 the app closes only on two presses less than one
        // second apart. A first press at t=0 stores firstTap and shows the hint; a press at t=0.6
        // s gives diff 0.6 and finishes. A press at t=2.5 s instead restarts the window from that
        // moment and shows the hint again.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (trybOkna == 2) {
                przelaczWidok(1);
                return false;
            }
            else if (trybOkna == 1) {
                if (firstTap==null)
                {
                    firstTap= new Date();
                    Toast.makeText(this, getResources().getString(R.string.exitToastMessage), Toast.LENGTH_LONG).show();
                    return false;
                }
                else
                {
                    secondTap = new Date();
                    double diff = (secondTap.getTime() - firstTap.getTime()) / 1000.0;
                    firstTap = new Date();
                    if (diff < 1) {
                        zamknijAplikacje();
                        return false;
                    }
                }
                Toast.makeText(this, getResources().getString(R.string.exitToastMessage), Toast.LENGTH_LONG).show();
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    // zwraca uwagę czy otwarte jest okno wyboru czy pokazujace meteogram
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // Items are taken by position, so R.menu.main must keep back, settings, information and
        // quit at indexes 0 to 3. Keeping the references lets przelaczWidok change visibility
        // later. It checks menu_glowne for null because that stays null until this method has run.
        // Mode 3 hides every item.
        menu_glowne = menu;
        action_meteo_back = menu.getItem(0);
        action_ustawienia = menu.getItem(1);
        action_information = menu.getItem(2);
        action_quit = menu.getItem(3);

        if (trybOkna == 2) {
            action_meteo_back.setVisible(true);
            action_information.setVisible(true);
            action_ustawienia.setVisible(true);
            action_quit.setVisible(false);
        } else if (trybOkna == 1) {
            action_meteo_back.setVisible(false);
            action_information.setVisible(true);
            action_ustawienia.setVisible(true);
            action_quit.setVisible(true);
        } else if (trybOkna == 3) {
            action_meteo_back.setVisible(false);
            action_information.setVisible(false);
            action_ustawienia.setVisible(false);
            action_quit.setVisible(false);
        }
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_meteo_back) {
            // The back item acts only in the meteogram view, and in any other mode the click is
            // consumed without effect.
            if (trybOkna == 2) {
                przelaczWidok(1);
            }
        } else if (id == R.id.action_information) {
            Intent intent_info = new Intent(this, InformationActivity.class);
            // Clearing the flag stops TimerMethod from reloading the image while the information
            // screen is open. The current view is not switched.
            proba_laczenia_bool = false;
            proba_laczenia = 0;
            startActivity(intent_info);


        } else if (id == R.id.action_ustawienia) {

            ShowSettings();
        } else if (id == R.id.action_quit) {
            zamknijAplikacje();
        }else
        {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }


    public void RateThisAppNow(View v)
    {
        IdzDoSklepu(1);
    }

    public void IdzDoSklepu(int tryb)
    {
        // tryb 1 comes from the rate button and only informs when offline. tryb 2 also finishes
        // the activity when offline or when the market URI cannot be opened, even if the https
        // fallback then started. A successful market launch never closes the app. Any other tryb
        // does nothing while offline.
        if (isOnline())
        {
            final Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=pl.evrelio.gpsmeteo"));

            // Check if Google Play is available
            if(!MyStartActivity(intent)) {
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?pl.evrelio.gpsmeteo"));
                if(!MyStartActivity(intent)) {
                    Toast.makeText(this, R.string.NoAndroidMarketInfo, Toast.LENGTH_SHORT).show();
                }
                if (tryb==2)
                {
                    zamknijAplikacje();
                }
            }
        }
        else if (tryb==1)
        {
            Toast.makeText(this, getResources().getString(R.string.BrakPolaczeniaZInternetem), Toast.LENGTH_SHORT).show();
        }
        else  if (tryb==2)
        {
            Toast.makeText(this, getResources().getString(R.string.BrakPolaczeniaZInternetem), Toast.LENGTH_SHORT).show();
            zamknijAplikacje();
        }
    }


    public void IdzDoSklepuPoPelnaWersje()
    {
        // Same two-step launch as IdzDoSklepu, market URI first and https second, but it never
        // closes the activity.
        if (isOnline())
        {
            final Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=pl.evrelio.gpsmeteogold"));

            // Check if Google Play is available
            if(!MyStartActivity(intent)) {
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?pl.evrelio.gpsmeteogold"));
                if(!MyStartActivity(intent)) {
                    Toast.makeText(this, R.string.NoAndroidMarketInfo, Toast.LENGTH_SHORT).show();
                }
            }
        }
        else
        {
            Toast.makeText(this, getResources().getString(R.string.BrakPolaczeniaZInternetem), Toast.LENGTH_SHORT).show();
        }
    }

    // Start the Intent and handle the exception if necessary
    private boolean MyStartActivity(Intent aIntent) {
        // A missing handler returns false so the caller can try the next URI. Other exceptions are
        // not caught here.
        try
        {
            startActivity(aIntent);
            return true;
        }
        catch (ActivityNotFoundException e)
        {
            return false;
        }
    }

    public boolean isOnline()
    {
        // True only when an active network exists and is connected or connecting. Any exception is
        // logged and gives false. Timer_polaczenie calls this every second to pick imgSun's
        // background.
        boolean wynik =false;
        try
        {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            if(cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting()) {
               wynik=true;
            }
        }
        catch (Exception w)
        {
            Log.e(TAG, w.getMessage());
        }
        return wynik;
    }

    public void ShowInfoNow(View V)
    {
        // Setting uruchomienie_podokna keeps location updates running through onPause while the
        // information screen is on top. onResume clears it again.
        uruchomienie_podokna = true;
        Intent intent_info = new Intent(this, InformationActivity.class);
        startActivity(intent_info);
    }

    public void ShowInformationNow(View V) {
        // Dialog mode 1 appends the current year to the information text.
        AlertDialog(1);
    }

    public void ShowSettings()
    {
        // Clears any pending meteogram retry, since TimerMethod checks proba_laczenia_bool. It
        // then passes the current mode and the manual degrees and minutes as extras.
        // odczytajUstawienia reads confGPS and the degree and minute keys again in onResume.
        proba_laczenia_bool = false;
        proba_laczenia = 0;
        Intent intent_sett = new Intent(this, UstawieniaActivity.class);
        intent_sett.putExtra("manualGPS",manualnyGPS);
        intent_sett.putExtra("konfiguracjaGPS",configGPS);
        intent_sett.putExtra("stopnieN",stopnieN);
        intent_sett.putExtra("minutyN",minutyN);
        intent_sett.putExtra("stopnieE",stopnieE);
        intent_sett.putExtra("minutyE",minutyE);
        startActivity(intent_sett);
    }

    public void ShowSettingsNow(View V)
    {
        // Like ShowInfoNow, it sets the flag so onPause leaves location updates on while the
        // settings screen is open.
        uruchomienie_podokna = true;
        ShowSettings();
    }

    /**
     * ************************************************* KOMUNIKATY INFORMACYJNE
     */

    /**
     * Dostępne komunikaty:
     * 1 - informacje o aplikacji z aktualnym rokiem
     * 3 - komunikat o braku dostepu do internetu
     * 4 - komunikat o braku lokalizacji
     * 5 - komunikat o braku danych pogodowych
     * 6 - komunikat o braku czujnika GPS
     * 7 - komunikat o wylaczonym GPS z mozliwoscia otwarcia ustawien lokalizacji
     * 8 - komunikat o problemie z polaczeniem
     */
    private void AlertDialog(int tryb) {

        // Each call builds a new dialog. Only modes 1 and 7 cannot be cancelled. In mode 7 the
        // positive button opens the system location settings and the neutral button chains to mode
        // 6. Any tryb without a branch, such as 2, shows nothing.
        if (tryb == 1) {
            DateFormat df = new SimpleDateFormat("yyyy", Locale.getDefault());
            String aktualny_rok = df.format(new Date());

            new AlertDialog.Builder(this)
                    .setCancelable(false)
                    .setTitle(getResources().getString(R.string.AlertInfoTitle))
                    .setMessage(getResources().getString(R.string.AlertInfoMess) + " " + aktualny_rok)
                    .setNeutralButton(getResources().getString(R.string.AlertInfoButton), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .show();
        } else if (tryb == 3) {
            // komunikat o braku dostepu do internetu
            new AlertDialog.Builder(this)
                    .setTitle(getResources().getString(R.string.AlertNetTitle))
                    .setMessage(getResources().getString(R.string.AlertNetMess))
                    .setNeutralButton(getResources().getString(R.string.AlertNetButton), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .show();
        } else if (tryb == 4) {
            // komunikat o braku lokalizacji
            new AlertDialog.Builder(this)
                    .setTitle(getResources().getString(R.string.AlertNetTitle))
                    .setMessage(getResources().getString(R.string.infoNoLocation))
                    .setNeutralButton(getResources().getString(R.string.AlertNetButton), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .show();
        } else if (tryb == 5) {
            // komunikat o braku danych pogodowych
            new AlertDialog.Builder(this)
                    .setTitle(getResources().getString(R.string.AlertNoDataTitle))
                    .setMessage(getResources().getString(R.string.AlertNoDataMess))
                    .setNeutralButton(getResources().getString(R.string.AlertNetButton), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        } else if (tryb == 6) {
            // komunikat o braku czujnika GPS w urzadzeniu
            new AlertDialog.Builder(this)
                    .setTitle(getResources().getString(R.string.AlertNetTitle))
                    .setMessage(getResources().getString(R.string.noGPSSensor))
                    .setNeutralButton(getResources().getString(R.string.AlertNetButton), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .show();
        } else if (tryb == 7) {
            // komunikat o wylaczonym GPS
            new AlertDialog.Builder(this)
                    .setCancelable(false)
                    .setTitle(getResources().getString(R.string.AlertGPSTitle))
                    .setMessage(getResources().getString(R.string.AlertGPSMess))
                    .setPositiveButton(getResources().getString(R.string.AlertGPSBtnOpen), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivity(intent);
                        }
                    })
                    .setNeutralButton(getResources().getString(R.string.AlertGPSBtnQ), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            AlertDialog(6);
                        }
                    })
                    .show();
        } else if (tryb == 8) {
            // komunikat o problemie z polaczeniem
            new AlertDialog.Builder(this)
                    .setTitle(getResources().getString(R.string.AlertNetTitle))
                    .setMessage(getResources().getString(R.string.infoproblemonline))
                    .setNeutralButton(getResources().getString(R.string.AlertNetButton), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
    }

    private void zamknijAplikacje() {
        // Closing is just finish(). The timers are cancelled later, in onDestroy.
        finish();
    }

    public void zamknijAplikacjeNow(View V)
    {
        zamknijAplikacje();
    }

/**
 * *************************************************** METODY ODPOWIADAJACE ZA OBSLUGE GEOLOKALIZACJI  ***********************************************************
 *
 */
    @Override
    public void onLocationChanged(Location location) {
        // Stores the newest location, which the checker tick reads on its next run.
        // nastapilo_polaczenie_gps is set here and cleared nowhere in this class. After the first
        // update the labels keep the GPS colour, and pobierzPogode skips its no-location check.
        locationAct = location;
        nastapilo_polaczenie_gps = true;
    }

        private void TimerMethod() {
        // This method is called directly by the timer and runs in the same thread as the timer.
        // We call the method that will work with the UI through the runOnUiThread method.

        this.runOnUiThread(Timer_polaczenie);

            // Retry loop for the meteogram image, counted in one-second ticks once imgSrcHtml
            // holds an address. Ticks 5, 10 and so on up to 60 reload the page on the UI thread
            // via webMeteo.post. Tick 61 does nothing. Tick 62, the first above 61 that is not a
            // multiple of five, stops the loop and posts blad_polaczenia. MyWebMeteoClient clears
            // the flag on success, which ends the loop sooner.
            if (proba_laczenia_bool) {

                if (imgSrcHtml.contains("&row"))
                        {
                            proba_laczenia++;
                            if (proba_laczenia % 5 == 0) {
                                this.webMeteo.post(new Runnable() {
                                    public void run() {
                                        wczytajAdresMapy();
                                    }
                                });
                            } else if (proba_laczenia > 61) {
                                proba_laczenia_bool = false;
                                proba_laczenia = 0;
                                runOnUiThread(blad_polaczenia);
                            }
                        }
                }
    }

    public Runnable Timer_polaczenie = new Runnable() {
        @SuppressWarnings("deprecation")
        public void run() {
            // Runs every second on the UI thread. imgSun's background follows connectivity. With
            // the GPS provider enabled, zmienKolorNapisowGPS picks the label colours; with it
            // disabled, manualnyGPS is forced true and every coordinate label turns white.
            if (isOnline()) {

                imgSun.setBackgroundResource(R.drawable.btn_stacjagps);
            } else {
                imgSun.setBackgroundResource(R.drawable.stacjagps_gray);
            }
            if (SprawdzDostepnoscGPS())
            {
                // sprawdzaj kolor tekstów tylko w przypadku gdy gps jest dostępny
                zmienKolorNapisowGPS();
            }
            else
            {
                manualnyGPS = true;
                deprecatedTextColorSet(lbActualSZStopien, R.color.KolorCzcionkiWhite);
                deprecatedTextColorSet(lbActualSZStopienLabel, R.color.KolorCzcionkiWhite);
                deprecatedTextColorSet(lbActualSZMinuta, R.color.KolorCzcionkiWhite);
                deprecatedTextColorSet(lbActualSZMinutaLabel, R.color.KolorCzcionkiWhite);
                deprecatedTextColorSet(lbOGTaretNorthLabel, R.color.KolorCzcionkiWhite);

                deprecatedTextColorSet(lbActualDLStopien, R.color.KolorCzcionkiWhite);
                deprecatedTextColorSet(lbActualDLStopienLabel, R.color.KolorCzcionkiWhite);
                deprecatedTextColorSet(lbActualDLMinuta, R.color.KolorCzcionkiWhite);
                deprecatedTextColorSet(lbActualDLMinutaLabel, R.color.KolorCzcionkiWhite);
                deprecatedTextColorSet(lbActualDLEastLabel, R.color.KolorCzcionkiWhite);
            }

        }
    };


    public Runnable blad_polaczenia = new Runnable() {
        @SuppressWarnings("deprecation")
        public void run() {
            // Used when TimerMethod gives up. Returning to the coordinate panel also stops both
            // WebViews and the retry state, and then message 5 reports that no weather data came
            // back.
            przelaczWidok(1);
            AlertDialog(5);
        }
    };

    private void TimerGPSCheckerMethod() {
        // This method is called directly by the timer and runs in the same thread as the timer.
        // We call the method that will work with the UI through the runOnUiThread method.
        runOnUiThread(Timer_GPSChecker_Tick);
    }

    public Runnable Timer_GPSChecker_Tick = new Runnable() {
        public void run() {


            // Skipped while the meteogram is shown or a request is running, so lat and lng, which
            // pobierzLokalizacje reads, stay fixed during a request. In configGPS 1 each tick
            // shows the stored manual values and removes location updates. A degree value of 0 in
            // either axis counts as unset and greys the icon.
            if (MainActivity.this.trybOkna != 2 && !proba_laczenia_bool) {
                if (configGPS == 1) {

                    if ((stopnieN == 0) || (stopnieE == 0)) {
                        deprecatedImagesDrawableSet(imgSun,R.drawable.gps_gray);
                    } else {
                        deprecatedImagesDrawableSet(imgSun,R.drawable.gps_green);
                    }
                    lbActualSZStopien.setText(String.valueOf(stopnieN));
                    lbActualSZMinuta.setText(String.valueOf(minutyN));
                    lbActualDLStopien.setText(String.valueOf(stopnieE));
                    lbActualDLMinuta.setText(String.valueOf(minutyE));

                    wylaczSzukanieGPS();
                    zmienKolorNapisowGPS();
                } else {
                    // Until the first location update arrives the icon stays grey and nothing is
                    // recomputed. Without permission the labels are not touched either.
                    if (nastapilo_polaczenie_gps == false) {
                        deprecatedImagesDrawableSet(imgSun,R.drawable.gps_gray);
                    } else {
                        if (global_gps_permision) {
                            try {
                                // The reference position wins over the newest one. -9999 marks no
                                // position at all, and WyznaczWartosciDecToDeg turns it into 0 for
                                // display.
                                if (locationPomiarowe != null) {
                                    lat = locationPomiarowe.getLatitude();
                                    lng = locationPomiarowe.getLongitude();
                                } else if (locationAct != null) {
                                    lat = locationAct.getLatitude();
                                    lng = locationAct.getLongitude();
                                } else {
                                    lat = -9999;
                                    lng = -9999;
                                }

                                // After this step both Locations are set unless both were null.
                                // The red icon below therefore means that neither a reference nor
                                // a newest position exists.
                                if (locationPomiarowe != null && locationAct == null) {
                                    locationAct = locationPomiarowe;
                                }

                                else if (locationPomiarowe == null && locationAct != null) {
                                    locationPomiarowe = locationAct;
                                }


                                if (locationPomiarowe != null && locationAct != null) {
                                    // More than 20000 m between the newest position and the
                                    // reference turns the icon yellow and shows the newest
                                    // position. Otherwise the icon is blue and the reference stays
                                    // on display. Example: with the reference at 52.0 N, a reading
                                    // at 52.1 N on the same meridian is about 11 km away, giving
                                    // blue and 52° 0'. One at 52.25 N is about 28 km away, giving
                                    // yellow and 52° 15'. The reference itself is not moved.
                                    if (locationAct.distanceTo(locationPomiarowe) > 20000) {
                                        deprecatedImagesDrawableSet(imgSun,R.drawable.gps_yellow);
                                        lat = locationAct.getLatitude();
                                        lng = locationAct.getLongitude();
                                    } else
                                    {
                                        deprecatedImagesDrawableSet(imgSun,R.drawable.gps_blue);
                                    }
                                } else {
                                    deprecatedImagesDrawableSet(imgSun,R.drawable.gps_red);
                                    if (locationAct != null) {
                                        locationPomiarowe = locationAct;
                                    }
                                }

                                // Each of the four conversions has its own try, so a failing one
                                // only logs its number from 1 to 4 and the other labels still
                                // update.
                                try {
                                    stopnieN = WyznaczWartosciDecToDeg(1, lat);
                                    lbActualSZStopien.setText(String.valueOf(stopnieN));
                                } catch (Exception a) {
                                    Log.e(TAG, "1");
                                }

                                try {
                                    minutyN = WyznaczWartosciDecToDeg(2, lat);
                                    lbActualSZMinuta.setText(String.valueOf(minutyN));
                                } catch (Exception a) {
                                    Log.e(TAG, "2");
                                }

                                try {
                                    stopnieE = WyznaczWartosciDecToDeg(1, lng);
                                    lbActualDLStopien.setText(String.valueOf(stopnieE));
                                } catch (Exception a) {
                                    Log.e(TAG, "3");
                                }

                                try {
                                    minutyE = WyznaczWartosciDecToDeg(2, lng);
                                    lbActualDLMinuta.setText(String.valueOf(minutyE));
                                } catch (Exception a) {
                                    Log.e(TAG, "4");
                                }

                            } catch (Exception ex) {
                                Toast.makeText(MainActivity.this.context, ex.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }
            }
        }
    };

    private void wylaczSzukanieGPS() {
        // Stops this activity's location updates. A null manager or any exception is ignored.
        // onPause calls it, and so does every manual-mode checker tick.
        try {
            if (locationManager != null) {
                locationManager.removeUpdates(this);
            }
        } catch (Exception e) {
        }
    }

     private void zmienKolorNapisowGPS()
    {
        // Chooses one of three colour states. Once any location update has arrived, the GPS colour
        // wins, even in manual mode. In device mode with no update yet, the labels alternate by
        // the parity of the current second, which the one-second Timer_polaczenie turns into a
        // blink: second 14 gives KolorCzcionki, second 15 white. Otherwise the manual colour is
        // used.
        if (nastapilo_polaczenie_gps) {


            // Zdobyto koordynaty GPS
            deprecatedTextColorSet(lbActualSZStopien, R.color.KolorCzcionkiGPS);
            deprecatedTextColorSet(lbActualSZStopienLabel, R.color.KolorCzcionkiGPS);
            deprecatedTextColorSet(lbActualSZMinuta, R.color.KolorCzcionkiGPS);
            deprecatedTextColorSet(lbActualSZMinutaLabel, R.color.KolorCzcionkiGPS);
            deprecatedTextColorSet(lbOGTaretNorthLabel, R.color.KolorCzcionkiGPS);

            deprecatedTextColorSet(lbActualDLStopien, R.color.KolorCzcionkiGPS);
            deprecatedTextColorSet(lbActualDLStopienLabel, R.color.KolorCzcionkiGPS);
            deprecatedTextColorSet(lbActualDLMinuta, R.color.KolorCzcionkiGPS);
            deprecatedTextColorSet(lbActualDLMinutaLabel, R.color.KolorCzcionkiGPS);
            deprecatedTextColorSet(lbActualDLEastLabel, R.color.KolorCzcionkiGPS);
        } else if (configGPS == 2) {

            manualnyGPS = false;

            Calendar cal = Calendar.getInstance();
            int seconds = cal.get(Calendar.SECOND);


            if ((seconds % 2 == 0)) {
                deprecatedTextColorSet(lbActualSZStopien, R.color.KolorCzcionki);
                deprecatedTextColorSet(lbActualSZStopienLabel, R.color.KolorCzcionki);
                deprecatedTextColorSet(lbActualSZMinuta, R.color.KolorCzcionki);
                deprecatedTextColorSet(lbActualSZMinutaLabel, R.color.KolorCzcionki);
                deprecatedTextColorSet(lbOGTaretNorthLabel, R.color.KolorCzcionki);

                deprecatedTextColorSet(lbActualDLStopien, R.color.KolorCzcionki);
                deprecatedTextColorSet(lbActualDLStopienLabel, R.color.KolorCzcionki);
                deprecatedTextColorSet(lbActualDLMinuta, R.color.KolorCzcionki);
                deprecatedTextColorSet(lbActualDLMinutaLabel, R.color.KolorCzcionki);
                deprecatedTextColorSet(lbActualDLEastLabel, R.color.KolorCzcionki);
            } else {
                deprecatedTextColorSet(lbActualSZStopien, R.color.KolorCzcionkiWhite);
                deprecatedTextColorSet(lbActualSZStopienLabel, R.color.KolorCzcionkiWhite);
                deprecatedTextColorSet(lbActualSZMinuta, R.color.KolorCzcionkiWhite);
                deprecatedTextColorSet(lbActualSZMinutaLabel, R.color.KolorCzcionkiWhite);
                deprecatedTextColorSet(lbOGTaretNorthLabel, R.color.KolorCzcionkiWhite);

                deprecatedTextColorSet(lbActualDLStopien, R.color.KolorCzcionkiWhite);
                deprecatedTextColorSet(lbActualDLStopienLabel, R.color.KolorCzcionkiWhite);
                deprecatedTextColorSet(lbActualDLMinuta, R.color.KolorCzcionkiWhite);
                deprecatedTextColorSet(lbActualDLMinutaLabel, R.color.KolorCzcionkiWhite);
                deprecatedTextColorSet(lbActualDLEastLabel, R.color.KolorCzcionkiWhite);
            }
        }
        else
        {
            deprecatedTextColorSet(lbActualSZStopien, R.color.KolorCzcionkiManual);
            deprecatedTextColorSet(lbActualSZStopienLabel, R.color.KolorCzcionkiManual);
            deprecatedTextColorSet(lbActualSZMinuta, R.color.KolorCzcionkiManual);
            deprecatedTextColorSet(lbActualSZMinutaLabel, R.color.KolorCzcionkiManual);
            deprecatedTextColorSet(lbOGTaretNorthLabel, R.color.KolorCzcionkiManual);

            deprecatedTextColorSet(lbActualDLStopien, R.color.KolorCzcionkiManual);
            deprecatedTextColorSet(lbActualDLStopienLabel, R.color.KolorCzcionkiManual);
            deprecatedTextColorSet(lbActualDLMinuta, R.color.KolorCzcionkiManual);
            deprecatedTextColorSet(lbActualDLMinutaLabel, R.color.KolorCzcionkiManual);
            deprecatedTextColorSet(lbActualDLEastLabel, R.color.KolorCzcionkiManual);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {
    }


    private void pobierzLokalizacje() {
        // Builds the search URL with latitude, longitude and language. Device mode uses the raw
        // decimal lat and lng and copies them to latPomiarowe and lngPomiarowe. Manual mode uses
        // latManual and lngManual from odczytajUstawienia; for example, 52° 13' gives 52 + 13/60,
        // about 52.2167. In manual mode with no locationManual, and for any other configGPS,
        // navUrl keeps its previous value.
        if (configGPS == 2) {
            latPomiarowe = lat;
            lngPomiarowe = lng;
            navUrl = "http://www.meteo.pl/um/php/mgram_search.php?NALL=" + latPomiarowe + "&EALL=" + lngPomiarowe + "&lang=" + jezyk;
        } else if (configGPS == 1) {
            if (locationManual != null) {
                navUrl = "http://www.meteo.pl/um/php/mgram_search.php?NALL=" + latManual + "&EALL=" + lngManual + "&lang=" + jezyk;
            }
        }
    }

    public void pobierzPogodeNow(View v) {
        try
        {
            // Offline shows message 3 and makes no request. Online resets imgSun's background
            // before the request starts.
            if (isOnline()) {
                imgSun.setBackgroundResource(R.drawable.btn_stacjagps);
             pobierzPogode();
            }
            else
            {
                AlertDialog(3);
            }

        }

        catch (Exception E)
        {
            Log.e(TAG, E.getMessage());
        }

    }


    private void pokazOknoOczekiwania()
    {
        // Below API 26 a ProgressDialog is shown. From API 26 showProgressDialogNew runs instead
        // and dialogProgress is not assigned.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.O))
        {
            showProgressDialogNew();
        }
        else
        {
            showProgressDialogOld();
        }
    }

    private void showProgressDialogOld()
    {
        // Back and outside touches cannot cancel the dialog. The negative button is the only way
        // out: besides dismissing, it returns to the coordinate panel, which stops both WebViews
        // and the retry loop. If show() throws, the dialog is dismissed again.
        dialogProgress = new ProgressDialog(this);
        dialogProgress.setMessage(getResources().getString(R.string.waitinfoMess));
        dialogProgress.setTitle(getResources().getString(R.string.waitinfoTitle));
        dialogProgress.setCancelable(false);
        dialogProgress.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.waitinfoButton),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogP, int which) {
                        dialogP.dismiss();
                        przelaczWidok(1);                    }
                });
        try {
            dialogProgress.show();
        }


        catch(Exception e1) {
            if (dialogProgress!=null) dialogProgress.dismiss();
        }
    }

    @SuppressLint("NewApi")
    private void showProgressDialogNew()
    {
        RelativeLayout rl = new RelativeLayout(this);

        dialogProgressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleSmall);
        dialogProgressBar.setIndeterminate(true);
        rl.addView(dialogProgressBar);

    }


    public void pobierzPogode() {
        // In device mode with no location update yet, a position of -9999 or exactly 0 in either
        // axis counts as no location. Once an update has arrived, that check is skipped. In manual
        // mode a degree value of 0 in either axis is refused. After the guard the steps are: show
        // the wait dialog, build navUrl, start the search load, then reset the counter and raise
        // proba_laczenia_bool. TimerMethod counts only after an image address exists.
        if  (configGPS == 2)
        {
            if (nastapilo_polaczenie_gps == false) {
                if (lat == -9999 || lng == -9999 || lat == 0 || lng == 0) {
                    deprecatedImagesDrawableSet(imgSun,R.drawable.gps_gray);
                    Toast.makeText(this, getResources().getString(R.string.infoNoLocation), Toast.LENGTH_LONG).show();
                    return;
                }
            }
        }
        else if  (configGPS == 1)
        {
            if (stopnieN == 0 || stopnieE == 0) {
                Toast.makeText(this, getResources().getString(R.string.noCoordinate), Toast.LENGTH_LONG).show();
                return;
            }
        }
        pokazOknoOczekiwania();
        pobierzLokalizacje();
        this.webUrl.loadUrl(this.navUrl);
        this.proba_laczenia = 0;
        this.proba_laczenia_bool = true;
    }

    private void przelaczWidok(int tryb) {


        // Every switch, in either direction, draws a new panel through wyswietlReklame(13).
        wyswietlReklame(13);
        if (tryb == 2) {
            // Meteogram view: the menu shows back and hides quit, the legend image follows jezyk,
            // and the donation question is offered.
            pnlTop.setVisibility(View.VISIBLE);
            SunPanel.setVisibility(View.GONE);
            MeteoPanel.setVisibility(View.VISIBLE);
            if (menu_glowne != null) {
                action_meteo_back.setVisible(true);
                action_information.setVisible(true);
                action_ustawienia.setVisible(true);
                action_quit.setVisible(false);
            }
            String sLegenda;

            if(jezyk.equals("pl")) {
                sLegenda = "<html><body bgcolor=\"#fffbf0\"><center>" + getResources().getString(R.string.lbLegendTitle) + "<img src=\"http://www.meteo.pl/um/metco/leg_um_pl_cbase_256.png\"/></center></body></html>";
            }
            else
            {
                sLegenda = "<html><body bgcolor=\"#fffbf0\"><center>" + getResources().getString(R.string.lbLegendTitle) + "<img src=\"http://www.meteo.pl/um/metco/leg_um_en_cbase_256.png\"/></center></body></html>";

            }
            webLegenda.loadData(sLegenda, "text/html", "UTF-8");
            showDonate();
        } else if (tryb == 1)
        {
            // Coordinate view plus a full reset of the request. Loading about:blank into webUrl
            // makes MyWebUrlClient.onPageFinished call back here only when trybOkna isn't 1.
            // trybOkna is set to 1 at the end of this synchronous method, before that asynchronous
            // callback can run, so no loop forms.
            if (dialogProgress != null) {
                dialogProgress.dismiss();
            }
            pnlTop.setVisibility(View.VISIBLE);
            MeteoPanel.setVisibility(View.GONE);
            SunPanel.setVisibility(View.VISIBLE);
            proba_laczenia_bool = false;
            proba_laczenia = 0;
            webMeteo.stopLoading();
            webUrl.stopLoading();
            webMeteo.loadUrl("about:blank");
            webUrl.loadUrl("about:blank");

            imgSrcHtml = "";
            gUri = "";
            navUrl =  "";
            loadingFinishedMeteo = false;
            loadingFinishedUrl =  false;

            if (menu_glowne != null) {
                action_meteo_back.setVisible(false);
                action_information.setVisible(true);
                action_ustawienia.setVisible(true);
                action_quit.setVisible(true);
            }
        }
        trybOkna = tryb;
        // Only the tryb key is written here, mirroring the mode just set.
        zapiszUstawienia(2);
    }

    private void zapiszUstawienia(int tryb) {
        // All keys go to the private GPSMeteo_data preferences. tryb 1 adds the image HTML, or "0"
        // when there is none, and both positions as decimal strings. odczytajUstawienia parses
        // those back with -9999 as the default. A null Location leaves its older keys untouched.
        // Every call writes tryb, and apply() writes asynchronously.
        SharedPreferences pref = getApplicationContext().getSharedPreferences("GPSMeteo_data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        if (tryb == 1) {

            if (this.imgSrcHtml.length() > 0) {
                editor.putString("url", this.imgSrcHtml);
            } else {
                editor.putString("url", "0");
            }

            if (locationAct != null) {
                editor.putString("lat", String.valueOf(locationAct.getLatitude()));
                editor.putString("lng", String.valueOf(locationAct.getLongitude()));
            }
            if (locationPomiarowe != null) {
                editor.putString("latPomiarowe", String.valueOf(locationPomiarowe.getLatitude()));
                editor.putString("lngPomiarowe", String.valueOf(locationPomiarowe.getLongitude()));

            }

        }
        editor.putInt("tryb", trybOkna);
        editor.apply();
    }

    private void odczytajUstawienia() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("GPSMeteo_data", Context.MODE_PRIVATE);

        // confGPS defaults to 2, device mode. With the GPS provider on, SprawdzGPS chooses
        // provider and starts GPS updates; if it reports success, updates from that provider are
        // also requested at 400 ms and 1 m. With the provider off, manualnyGPS is forced true and
        // dialog 7 offers the location settings.
        configGPS = pref.getInt("confGPS", 2);
        if (configGPS == 2) {
            if (SprawdzDostepnoscGPS()) {
                if (SprawdzGPS()) {
                    manualnyGPS = false;
                    if (global_gps_permision && locationManager !=null) {
                        locationManager.requestLocationUpdates(this.provider, 400, 1, this);
                    }
                }
            }
            else
            {
                manualnyGPS = true;
                AlertDialog(7);
            }
        }
        if (configGPS == 1) {
            // Manual mode: the icon is green only when both degree values are non-zero. Each
            // coordinate is built as degrees plus minutes over 60; for example, 52° 13' N and 21°
            // 1' E give about 52.2167 and 21.0167. locationManual is created once and reused
            // afterwards.
            stopnieN = pref.getInt("stopnieN", 0);
            minutyN = pref.getInt("minutyN", 0);
            stopnieE = pref.getInt("stopnieE", 0);
            minutyE = pref.getInt("minutyE", 0);
            if ((stopnieN == 0) || (stopnieE == 0)) {
                deprecatedImagesDrawableSet(imgSun,R.drawable.gps_gray);
            } else {
                deprecatedImagesDrawableSet(imgSun,R.drawable.gps_green);
            }

            if (locationManual == null) {
                locationManual = new Location("LocationManual");
            }

            latManual = minutyN / 60.0;
            latManual += stopnieN;
            locationManual.setLatitude(latManual);

            lngManual = (double) minutyE / 60;
            lngManual += stopnieE;
            locationManual.setLongitude(lngManual);

            // The labels show the stored integers, as Timer_GPSChecker_Tick does in manual mode.
            lbActualSZStopien.setText(String.valueOf(stopnieN));
            lbActualSZMinuta.setText(String.valueOf(minutyN));

            lbActualDLStopien.setText(String.valueOf(stopnieE));
            lbActualDLMinuta.setText(String.valueOf(minutyE));
        } else {
            // Device mode, which here means any confGPS other than 1. The manual keys are loaded
            // too, so ShowSettings passes the stored values on. SprawdzGPS may already have set
            // locationAct to the last known location; saved coordinates are then written into that
            // same object and replace it.
            stopnieN = pref.getInt("stopnieN", 0);
            minutyN = pref.getInt("minutyN", 0);
            stopnieE = pref.getInt("stopnieE", 0);
            minutyE = pref.getInt("minutyE", 0);

            lat = Double.parseDouble(pref.getString("lat", "-9999"));
            lng = Double.parseDouble(pref.getString("lng", "-9999"));
            latPomiarowe = Double.parseDouble(pref.getString("latPomiarowe", "-9999"));
            lngPomiarowe = Double.parseDouble(pref.getString("lngPomiarowe", "-9999"));
            if (latPomiarowe != -9999 && lngPomiarowe != -9999) {
                if (locationPomiarowe == null) {
                    locationPomiarowe = new Location("ActualLoc");
                }
                locationPomiarowe.setLatitude(latPomiarowe);
                locationPomiarowe.setLongitude(lngPomiarowe);
            }
            if (lat != -9999 && lng != -9999) {
                if (locationAct == null) {
                    locationAct = new Location("ActualLoc");
                }
                locationAct.setLatitude(lat);
                locationAct.setLongitude(lng);
                // Red means only a restored position exists. The distance check below overrides it
                // with yellow above 20000 m or blue otherwise, the same rule the checker tick
                // applies.
                deprecatedImagesDrawableSet(imgSun,R.drawable.gps_red);
              }

            if (locationPomiarowe != null && locationAct != null) {
                if (locationPomiarowe.distanceTo(locationAct) > 20000) {

                    deprecatedImagesDrawableSet(imgSun,R.drawable.gps_yellow);
                } else {
                    deprecatedImagesDrawableSet(imgSun,R.drawable.gps_blue);
                }
            }

            // The labels show the restored lat and lng, with -9999 shown as 0.
            lbActualSZStopien.setText(String.valueOf(WyznaczWartosciDecToDeg(1,lat)));
            lbActualSZMinuta.setText(String.valueOf(WyznaczWartosciDecToDeg(2,lat)));
            lbActualDLStopien.setText(String.valueOf(WyznaczWartosciDecToDeg(1,lng)));
            lbActualDLMinuta.setText(String.valueOf(WyznaczWartosciDecToDeg(2,lng)));
            // The grey background stays until Timer_polaczenie's next tick sets it by
            // connectivity.
            imgSun.setBackgroundResource(R.drawable.stacjagps_gray);

        }
        trybOkna = pref.getInt("tryb", 1);
    }

    public int WyznaczWartosciDecToDeg(int tryb, double Decimal) {
        // tryb 1 gives whole degrees truncated toward zero. tryb 2 gives whole minutes of the
        // fractional part, never negative and truncated. tryb 3 gives whole seconds, rounded by
        // DecimalFormat's default half-even mode. Any other tryb gives 0, and -9999 first becomes
        // 0. Example for 52.2297: degrees 52; fraction 0.2297 times 60 is 13.78, so minutes 13;
        // 0.2297 minus 13/60 is 0.01303, times 3600 is 46.9, so seconds 47. For -21.5 the results
        // are degrees -21 and minutes 30.
        if (Decimal == -9999) {
            Decimal = 0;
        }
        DecimalFormat formatDecimal = new DecimalFormat("#");
        double wynik = 0;

        if (tryb == 1) {
            wynik = (int) Decimal;
        } else if (tryb == 2) { //minuty
            int integer = (int)Decimal;
            // Subtracting the integer part scaled by ten and dividing back leaves the fractional
            // part. Dropping its sign below makes southern and western values give positive
            // minutes.
            double zmienna_pomocnicza = ((Decimal * 10) - (integer* 10))/10;
            if (zmienna_pomocnicza < 0)
            {
                zmienna_pomocnicza*=-1;
            }
            double minuta = (int) (zmienna_pomocnicza * 60);
            wynik = Double.valueOf(formatDecimal.format(minuta));

        } else if (tryb == 3) //sekunda
        {
            int integer = (int)Decimal;
            double zmienna_pomocnicza = ((Decimal * 10) - (integer * 10))/10;
            if (zmienna_pomocnicza < 0)
            {
                zmienna_pomocnicza*=-1;
            }

            double wartosc_po_przecinku = zmienna_pomocnicza;
            double minuta = (int) (zmienna_pomocnicza * 60);
            double sekunda = Double.valueOf(formatDecimal.format(minuta)) / 60;
            // The absolute gap between the fraction and the share covered by whole minutes, times
            // 3600, gives the seconds.
            if (wartosc_po_przecinku > sekunda) {
                zmienna_pomocnicza = wartosc_po_przecinku - sekunda;
            } else {
                zmienna_pomocnicza = sekunda - wartosc_po_przecinku;
            }
            sekunda = zmienna_pomocnicza * 3600;
            wynik = Double.valueOf(formatDecimal.format(sekunda));
        }
        return (int) wynik;
    }

    private void deprecatedImagesDrawableSet(Object objekt, int nr_obrazka)
    {
        // From API 21 the two-argument getDrawable with a null theme is used, below that the
        // one-argument form. Either variant handles ImageButton and ImageView, and after an
        // exception it retries once through the ImageView cast, logging each failure.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            deprecatedImageNew(objekt, nr_obrazka);
        } else {
            deprecatedImageOld(objekt, nr_obrazka);
        }
    }

    @SuppressWarnings("deprecation")
    private void deprecatedImageOld(Object objekt, int nr_obrazka)
    {
        boolean blad = false;
        try {
            if (objekt instanceof ImageButton) {
                ((ImageButton) objekt).setImageDrawable(getResources().getDrawable(nr_obrazka));

            } else if (objekt instanceof ImageView) {
                ((ImageView) objekt).setImageDrawable(getResources().getDrawable(nr_obrazka));

            }
        }
        catch (Exception e)
        {
            blad=true;
            Log.e(TAG, e.getMessage());
        }

        try {
            if (blad) {
                if (objekt instanceof ImageView) {
                    ((ImageView) objekt).setImageDrawable(getResources().getDrawable(nr_obrazka));
                }
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, e.getMessage());
        }
    }

    @SuppressLint("NewApi")
    private void deprecatedImageNew(Object objekt, int nr_obrazka)
    {
        boolean blad = false;
        try {
            if (objekt instanceof ImageButton) {
                ((ImageButton) objekt).setImageDrawable(getResources().getDrawable(nr_obrazka, null));

            } else if (objekt instanceof ImageView) {
                ((ImageView) objekt).setImageDrawable(getResources().getDrawable(nr_obrazka, null));

            }
        }
        catch (Exception e)
        {
            blad = true;
            Log.e(TAG, e.getMessage());
        }

        try {
            if (blad) {
                if (objekt instanceof ImageView) {
                    ((ImageView) objekt).setImageDrawable(getResources().getDrawable(nr_obrazka,null));
                }
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, e.getMessage());
        }

    }

    private void deprecatedTextColorSet(Object objekt, int nr_koloru)
    {
        // From API 21 the colour is resolved with ContextCompat against the application context
        // stored in onCreate, before that with Resources.getColor. Any object that is not a
        // TextView is ignored.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            deprecatedColorNew(objekt, nr_koloru);
        }
        else
        {
            deprecatedColorOld(objekt, nr_koloru);
        }
    }

    @SuppressWarnings("deprecation")
    private void deprecatedColorOld(Object objekt, int kolor)
    {
        if (objekt instanceof TextView) {
            ((TextView) objekt).setTextColor(getResources().getColor(kolor));
        }
    }

    @SuppressLint("NewApi")
    private void deprecatedColorNew(Object objekt, int kolor)
    {
        if (objekt instanceof TextView) {
            ((TextView) objekt).setTextColor(ContextCompat.getColor(context, kolor));
        }
    }






    /**
     * *********************************************************** SYSTEM REKLAMOWY************************************************
     */
    private void wyswietlReklame(int sekunda) {
        // randReklama is uniform over sekunda to 60. With 13 from przelaczWidok that gives 48
        // values: 13–15 map to 1 (3 values), 16–25 to 2 (10), 26–33 to 3 (8), 34–42 to 4 (9),
        // 43–52 to 5 (10) and 53–60 to 6 (8). A sekunda above 60 makes the bound of nextInt
        // non-positive, which throws IllegalArgumentException.
        Random r = new Random();
        int randReklama = r.nextInt(60 - sekunda + 1) + sekunda;

        if (randReklama>52)
        {
            reklamaShowingNumber = 6;
        }
        else if (randReklama>42)
        {
            reklamaShowingNumber = 5;
        }
        else if (randReklama>33)
        {
            reklamaShowingNumber = 4;
        }
        else if (randReklama>25)
        {
            reklamaShowingNumber = 3;
        }
        else if (randReklama>15)
        {
            reklamaShowingNumber = 2;
        }
        else
            reklamaShowingNumber = 1;

        // The logo and all three texts are set from the same number that
        // OtworzReklameWPrzegladarceNow later reads, so a click opens the entry currently on
        // screen.
        switch (reklamaShowingNumber) {
            case 1:
                deprecatedImagesDrawableSet(imgReklamaImage,R.drawable.gpsm_logo);
                lbReklamaTitile.setText(getResources().getString(R.string.reklamaTitleGPSPro));
                lbReklamaLine1.setText(getResources().getString(R.string.reklamaLine1GPSPro));
                lbReklamaLine2.setText(getResources().getString(R.string.reklamaLine2GPSPro));
                break;
            case 2:
                deprecatedImagesDrawableSet(imgReklamaImage,R.drawable.cf_logo);
                lbReklamaTitile.setText(getResources().getString(R.string.reklamaTitleCarFinder));
                lbReklamaLine1.setText(getResources().getString(R.string.reklamaLine1CarFinder));
                lbReklamaLine2.setText(getResources().getString(R.string.reklamaLine2CarFinder));
                break;
            case 3:
                deprecatedImagesDrawableSet(imgReklamaImage,R.drawable.rvl_logo);
                lbReklamaTitile.setText(getResources().getString(R.string.reklamaTitleRVL));
                lbReklamaLine1.setText(getResources().getString(R.string.reklamaLine1RVL));
                lbReklamaLine2.setText(getResources().getString(R.string.reklamaLine2RVL));
                break;
            case 4:
                deprecatedImagesDrawableSet(imgReklamaImage,R.drawable.sp_logo);
                lbReklamaTitile.setText(getResources().getString(R.string.reklamaTitleSP));
                lbReklamaLine1.setText(getResources().getString(R.string.reklamaLine1SP));
                lbReklamaLine2.setText(getResources().getString(R.string.reklamaLine2SP));
                break;
            case 5:
                deprecatedImagesDrawableSet(imgReklamaImage,R.drawable.mss_logo);
                lbReklamaTitile.setText(getResources().getString(R.string.reklamaTitleMSS));
                lbReklamaLine1.setText(getResources().getString(R.string.reklamaLine1MSS));
                lbReklamaLine2.setText(getResources().getString(R.string.reklamaLine2MSS));
                break;
            case 6:
                deprecatedImagesDrawableSet(imgReklamaImage,R.drawable.idk_logo);
                lbReklamaTitile.setText(getResources().getString(R.string.reklamaTitleIDK));
                lbReklamaLine1.setText(getResources().getString(R.string.reklamaLine1IDK));
                lbReklamaLine2.setText(getResources().getString(R.string.reklamaLine2IDK));
                break;
            default:
                deprecatedImagesDrawableSet(imgReklamaImage,R.drawable.gpsm_logo);
                lbReklamaTitile.setText(getResources().getString(R.string.reklamaTitleGPSPro));
                lbReklamaLine1.setText(getResources().getString(R.string.reklamaLine1GPSPro));
                lbReklamaLine2.setText(getResources().getString(R.string.reklamaLine2GPSPro));
                break;
        }
    }

    public void OtworzReklameWPrzegladarceNow(View v) {

        final Intent intent = new Intent(Intent.ACTION_VIEW);
        // Opens the store page for the panel number last drawn by wyswietlReklame, trying the
        // market URI and then the https one, as IdzDoSklepu does. The thank-you toast appears
        // after the switch every time, even when both launches failed. Unlike IdzDoSklepu, it does
        // no isOnline check.
        switch (reklamaShowingNumber) {
            case 1:
                intent.setData(Uri.parse("market://details?id=pl.evrelio.gpsmeteogold"));

                // Check if Google Play is available
                if(!MyStartActivity(intent)) {
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?pl.evrelio.gpsmeteogold"));
                    if(!MyStartActivity(intent)) {
                        Toast.makeText(this, R.string.NoAndroidMarketInfo, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case 2:
                intent.setData(Uri.parse("market://details?id=pl.evrelio.carfinder"));

                // Check if Google Play is available
                if(!MyStartActivity(intent)) {
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?pl.evrelio.carfinder"));
                    if(!MyStartActivity(intent)) {
                        Toast.makeText(this, R.string.NoAndroidMarketInfo, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case 3:
                intent.setData(Uri.parse("market://details?id=pl.evrelio.refuelingvehiclelogger"));

                // Check if Google Play is available
                if(!MyStartActivity(intent)){
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?pl.evrelio.refuelingvehiclelogger"));
                    if(!MyStartActivity(intent)) {
                        Toast.makeText(this, R.string.NoAndroidMarketInfo, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case 4:
                intent.setData(Uri.parse("market://details?id=pl.evrelio.stolicepanstw"));

                // Check if Google Play is available
                if(!MyStartActivity(intent)) {
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?pl.evrelio.stolicepanstw"));
                    if(!MyStartActivity(intent)) {
                        Toast.makeText(this, R.string.NoAndroidMarketInfo, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case 5:
                intent.setData(Uri.parse("market://details?id=pl.evrelio.mobilesensorseeker"));

                // Check if Google Play is available
                if(!MyStartActivity(intent)) {
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?pl.evrelio.mobilesensorseeker"));
                    if(!MyStartActivity(intent)) {
                        Toast.makeText(this, R.string.NoAndroidMarketInfo, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case 6:
                intent.setData(Uri.parse("market://details?id=pl.evrelio.importantdateskeeper"));

                // Check if Google Play is available
                if(!MyStartActivity(intent)) {
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?pl.evrelio.importantdateskeeper"));
                    if(!MyStartActivity(intent)) {
                        Toast.makeText(this, R.string.NoAndroidMarketInfo, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            default:
                intent.setData(Uri.parse("market://details?id=pl.evrelio.gpsmeteogold"));

                // Check if Google Play is available
                if(!MyStartActivity(intent)) {
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?pl.evrelio.gpsmeteogold"));
                    if(!MyStartActivity(intent)) {
                        Toast.makeText(this, R.string.NoAndroidMarketInfo, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
        Toast.makeText(this, getResources().getString(R.string.thxToClick), Toast.LENGTH_SHORT).show();
    }

/**
 * *********************************************************************************** METODY DOTYCZACE GPS******************************************
 */
    public boolean SprawdzDostepnoscGPS() {
        // True only if the GPS provider is enabled in system settings, which says nothing about
        // permission or a current position. Any exception gives false. Timer_polaczenie polls it
        // every second, and odczytajUstawienia reads it.
        boolean wynik =false;
        try
        {
            LocationManager locMan = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            wynik  = locMan.isProviderEnabled(LocationManager.GPS_PROVIDER);
        }
        catch (Exception w)
        {
            Log.e(TAG, w.getMessage());
        }
        return wynik;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // Code 10 is the one checkPerrmisionGPS requests with. Only the first result decides, and
        // that request lists ACCESS_FINE_LOCATION first. A grant starts the checker timer, which
        // onCreate could not start without permission. A denial shows the noPrivalanges message.
        switch (requestCode) {
            case 10:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    global_gps_permision = true;
                    uruchomSprawdzanieGPS();

                } else {

                    global_gps_permision = false;
                    noPrivalanges.setVisibility(View.VISIBLE);

                }
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // other 'case' lines to check for other
        // permissions this app might request
    }
    private boolean checkPerrmisionGPS()
    {
        // Returns whether permission is held as far as this activity has recorded. From API 23 the
        // system is asked at most once until onRestart clears global_okno_permission_show. When a
        // request goes out, the method returns false, and the answer arrives in
        // onRequestPermissionsResult. Fine or coarse location already granted counts as
        // permission. Below API 23 location permission is granted at install, so the flag is
        // simply set.
        if (global_gps_permision) {
            noPrivalanges.setVisibility(View.GONE);
        }
        else
        {

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {

                if (global_okno_permission_show==true)
                {
                    return global_gps_permision;
                }
                global_okno_permission_show=true;
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                {
                    // ask for permission
                    requestPermissions(new String[] { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.INTERNET }, 10);

                }
                else
                {
                    global_gps_permision = true;
                }
            }
            else
            {
                global_gps_permision = true;
            }
        }
        return  global_gps_permision;
    }

    public boolean SprawdzGPS() {
        boolean wynik = false;
        try
        {
            // getBestProvider with empty Criteria and enabledOnly false returns a provider even if
            // it is disabled, and stores it in provider for odczytajUstawienia. With permission,
            // locationAct gets that provider's last known location, which may be null, GPS updates
            // start at 1 ms and 0 m, and the result tells whether GPS is enabled. Without
            // permission, or on any exception, the result is false and manualnyGPS is set.
            Criteria criteria = new Criteria();
            provider = locationManager.getBestProvider(criteria, false);
            boolean gpsDostep;

            if (global_gps_permision) {

                locationAct = locationManager.getLastKnownLocation(provider);


                if (locationManager == null) {
                    locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
                }
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1, 0, this);
                gpsDostep = locationManager
                        .isProviderEnabled(LocationManager.GPS_PROVIDER);
                manualnyGPS = false;
            }
            else
            {
                manualnyGPS = true;
                gpsDostep = false;
            }
                wynik = gpsDostep;
        }
        catch (Exception w)
        {
            Log.e(TAG,w.getMessage());
            manualnyGPS = true;
            wynik = false;
        }
        return wynik;
    }

    /**
     * *********************************************************************** LISTENERY DO WEB VIEW'AS ************************************
     */
    private class MyWebUrlClient extends WebViewClient {
        /**
         * Watches the search page in webUrl. A URL containing "&row=" is stored in gUri and
         * blocked by returning true, so webUrl stays where it is and onPageFinished uses the
         * captured address. Any other URL loads normally. loadingFinishedUrl is reset on each
         * navigation, so only the latest one counts. The two overloads cover the String and
         * WebResourceRequest forms of the callback.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            loadingFinishedUrl = false;
            if (url.contains("&row="))
            {
                gUri = url;
                loadingFinishedUrl = true;
            }
            return loadingFinishedUrl;
        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            String uri = request.getUrl().toString();

            loadingFinishedUrl = false;
            if (uri.contains("&row="))
            {
                gUri = uri;
                loadingFinishedUrl = true;
            }

            return loadingFinishedUrl;

        }

        public void onPageFinished(WebView view, String url) {
            // about:blank comes from przelaczWidok(1) and forces a return to the coordinate panel
            // only when the mode is not already 1.
            if (url.equals("about:blank")) {
                MainActivity.this.webUrl.stopLoading();
                MainActivity.this.webMeteo.stopLoading();
                if (MainActivity.this.trybOkna != 1) {
                    MainActivity.this.przelaczWidok(1);
                }
            } else {
                int pozphp;
                if (loadingFinishedUrl) {
                    // The image address is the picture endpoint plus the tail of gUri starting at
                    // "ntype=0u". gUri must contain that marker, because an indexOf of -1 makes
                    // substring throw StringIndexOutOfBoundsException. wczytajAdresMapy and
                    // TimerMethod need "&row" in imgSrcHtml, so the image loads only when "&row"
                    // lies inside that tail. Zoom controls go on and JavaScript off before the
                    // image page loads, and the new HTML is saved at once.
                    webMeteo.getSettings().setBuiltInZoomControls(true);
                    webMeteo.getSettings().setJavaScriptEnabled(false);
                    meturl = "http://www.meteo.pl/um/metco/mgram_pict.php";
                    pozphp = gUri.indexOf("ntype=0u");
                    meturl = meturl + "?" + gUri.substring(pozphp, gUri.length());
                    imgSrcHtml = "<html><body bgcolor=\"#fffbf0\"><center><img src=\"" + meturl + "\"/></center></body></html>";
                    zapiszUstawienia(1);
                } else {
                    meturl = getResources().getString(R.string.brakDanychPogodowych)+ "<br/>"+getResources().getString(R.string.brakDanychPogodowych2);
                    imgSrcHtml = "<html><body bgcolor=\"#fffbf0\"><center><h1><p style=\"color:#321500\">" + meturl + "</p></h1></center></body></html>";
                }

                // Without a captured redirect the request ends here: przelaczWidok(1) resets
                // everything and message 5 is shown.
                if (!loadingFinishedUrl) {
                    webUrl.stopLoading();
                    webMeteo.stopLoading();
                    przelaczWidok(1);
                    AlertDialog(5);
                } else {
                    // Posting runs the load on a later turn of the UI thread, after this callback
                    // has returned.
                    webMeteo.post(new Runnable() {
                        public void run() {
                            wczytajAdresMapy();
                        }
                    });

                }
            }
        }
    }

    private class MyWebMeteoClient extends WebViewClient {
        /**
         * Keeps every navigation inside webMeteo by loading it there and returning true. A
         * navigation that starts before the current page finished sets redirectMeteo, so the next
         * onPageFinished is treated as the end of an intermediate page rather than the meteogram.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (!loadingFinishedMeteo) {
                redirectMeteo = true;
            }
            loadingFinishedMeteo = false;
            view.loadUrl(url);
            return true;
        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            String uri = request.getUrl().toString();
            if (!loadingFinishedMeteo) {
                redirectMeteo = true;
            }
            loadingFinishedMeteo = false;
            view.loadUrl(uri);
            return true;
        }

        public void onPageStarted(WebView view, String url, Bitmap facIcon) {
             // Each new load clears the finished flag, so a navigation starting before the next
             // finish counts as a redirect.
             loadingFinishedMeteo = false;
        }

        public void onPageFinished(WebView view, String url) {
            // The about:blank from the reset is ignored. A finish with no pending redirect counts
            // as the meteogram: the view switches to mode 2, the retry loop ends and the close
            // hint is shown. A finish with a redirect pending only clears the flag, so the
            // following finish completes. For example, an image page that redirects once switches
            // on its second finish.
            if (!url.equals("about:blank")) {
                if (!redirectMeteo) {
                    loadingFinishedMeteo = true;
                }

                if (loadingFinishedMeteo && !redirectMeteo) {
                    try {
                        przelaczWidok(2);
                        proba_laczenia=0;
                        proba_laczenia_bool = false;
                        meteoLoaded();


                    }
                    catch (Exception E)
                    {
                        Log.e(TAG, E.getMessage());
                    }
                    // na nowszych systemach okno oczekiwania nie jest tworzone
                    if (dialogProgress != null) {
                        dialogProgress.dismiss();
                    }

                } else {
                    redirectMeteo = false;
                }
            }
        }
    }










}

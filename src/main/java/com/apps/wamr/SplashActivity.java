/*
 * Splash screen that starts a background fetch of remote ad settings, then chooses a path from the
 * stored preferences. The choices are a blocking update prompt, a first-run panel with privacy and
 * continue buttons, or going straight on. startAds loads and shows a full-screen interstitial and
 * then calls startMain. startMain checks that a required messaging app package is installed, then
 * opens MainActivity and finishes. onCreate reads the preferences without waiting for the fetch,
 * so its decisions may use values saved by an earlier run.
 */
package com.apps.wamr;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.apps.wamr.http.HttpHandler;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity  {
    /**
     * Shared by onCreate, startAds and the background task, which writes the fetched settings
     * through it.
     */
    Preferences pref;
    private InterstitialAd mInterstitialAd;
    private LinearLayout lyt_bottom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // The bottom panel that holds the privacy and next buttons, shown only on first launch.
        lyt_bottom = findViewById(R.id.layot_bottom);

        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);

        pref = new Preferences(getApplicationContext());
        // Runs on a background thread and returns nothing to the activity. Its only effect is the
        // preferences it writes.
        new getAds().execute();

        // A stored version above 25 shows a non-cancelable dialog whose only button opens the
        // store page. Neither branch of this dialog reaches startMain.
        if (pref.versi() > 25){
            new AlertDialog.Builder(this)
                    .setTitle("Update")
                    .setMessage("Please update WAMER to keep using this app")
                    .setCancelable(false)
                    .setPositiveButton("UPDATE", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/details?id=com.apps.wamr")));

                        }
                    })
                    .show();
        } else {
            // Returning user: the panel is hidden. Ads are skipped when the in-app flag is set or
            // status is anything but "on". For example, inapp false with status "on" goes to
            // startAds, and status "off" goes to startMain.
            if (pref.getFirstopen()) {
                Log.v("CEK_PREF", pref.ad_interstitial());
                lyt_bottom.setVisibility(View.GONE);

                if (pref.getInapp() || !pref.status().equals("on")) {
                    startMain();
                } else {
                    startAds();
                }
            } else {
                Log.v("CEK_PREF", pref.ad_interstitial());
                // First run: the panel is shown. The first-open flag is only saved when next is
                // tapped, so leaving before that shows the panel again on the next launch.
                lyt_bottom.setVisibility(View.VISIBLE);

                findViewById(R.id.privacy).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://policy.example/com.apps.wamr")));
                    }
                });

                findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        lyt_bottom.setVisibility(View.GONE);
                        Toast.makeText(getApplicationContext(), "Load data", Toast.LENGTH_SHORT).show();
                        // The flag is saved before the ad loads, so later launches skip the panel
                        // whatever the ad does.
                        pref.setFirstopen(true);
                        startAds();
                    }
                });
            }
        }

    }

    /**
     * Loads an interstitial for the stored ad unit. Each outcome ends in startMain: dismissed
     * after showing, failing to show, or failing to load.
     */
    private void startAds(){

        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this,pref.ad_interstitial(), adRequest,
        new InterstitialAdLoadCallback() {

            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                mInterstitialAd = interstitialAd;
                // The callback is attached before show so that dismissing the ad or failing to
                // show it still opens the main screen.
                mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        startMain();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        startMain();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Set the ad reference to null so you don't show the ad a second time.
                        mInterstitialAd = null;
                    }
                });

                if (mInterstitialAd != null) {
                    mInterstitialAd.show(SplashActivity.this);
                } else {
                    startMain();
                }

            }
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                mInterstitialAd = null;
                startMain();
            }


        });
    }
    /**
     * If the package is missing, a dialog offers to install it or to close and finish. Otherwise
     * it opens MainActivity and finishes, so Back does not return to the splash screen.
     */
    private void startMain(){

        if (!checkInstallation()) {
            new AlertDialog.Builder(this)
                    .setMessage("WhatsApp not installed on your smartphone. Please, make sure you have installed WhatsApp")
                    .setPositiveButton("INSTALL WHATSAPP", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The market: URI fails with ActivityNotFoundException when no app
                            // handles it, and the catch then opens the web store page instead.
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("market://details?id=com.whatsapp")));
                            } catch (ActivityNotFoundException e) {
                                startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("https://play.google.com/store/apps/details?id=com.whatsapp")));
                            }
                        }
                    })
                    .setNegativeButton("CLOSE", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    })
                    .show();
        }else {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }

    }

    private boolean checkInstallation() {
        // Starts true, and only the NameNotFoundException from getPackageInfo turns it false. The
        // returned package info itself is not used.
        boolean found = true;

        PackageManager pm = getPackageManager();
        try {
            pm.getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES);

        } catch (PackageManager.NameNotFoundException e) {
            found = false;
        }

        return found;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    /**
     * Fetches a JSON document of ad settings and saves them through pref.setAds on the background
     * thread. A null response or any JSONException leaves the stored settings as they were.
     */
    private class getAds extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            HttpHandler sh = new HttpHandler();
            // Making a request to url and getting response
            String jsonStr = sh.makeServiceCall("https://gist.githubusercontent.com/sample-dev/00000000000000000000000000000000/raw/0000000000000000000000000000000000000000/com.apps.wamr.ads");

            // A null response skips parsing and writes nothing.
            if (jsonStr != null) {
                try {

                    JSONObject jsonObj = new JSONObject(jsonStr);

                    // Every fetched answer rewrites all stored ad settings. Every getX argument is
                    // read before setAds runs, so a missing key or wrong type throws JSONException
                    // first and leaves every stored value unchanged.
                    pref.setAds(
                            jsonObj.getInt("versi"),
                            jsonObj.getString("package"),
                            jsonObj.getString("show_ads"),
                            jsonObj.getString("ad_open"),
                            jsonObj.getString("ad_exit"),
                            jsonObj.getString("ad_interstitial"),
                            jsonObj.getString("ad_banner"),
                            jsonObj.getString("ad_splash"),
                            jsonObj.getString("ad_native")
                    );

                } catch (final JSONException e) {

                }

            }

            // The task produces no result. Callers observe it only through the saved preferences.
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

        }

    }
}

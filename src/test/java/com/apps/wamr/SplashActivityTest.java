/*
 * Robolectric tests of the splash screen. They cover the remote settings fetch into Preferences,
 * the update dialog, first-run consent, when the interstitial shows, and the prompt shown without
 * WhatsApp. launchWithSettings routes https requests for the settings host to a local HttpServer
 * that answers a chosen status and JSON body. It then waits for the fetch to finish. An
 * interstitial counts as shown when a line is logged under the InterstitialAd tag.
 */
package com.apps.wamr;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /**
     * Uses the app's own preferences, so values set here are what the splash reads.
     */
    private final Preferences pref = new Preferences(Phone.app());

    /** Launches with the settings host answering status and JSON, complete or without ad_native; waits for the fetch. */
    private void launchWithSettings(int status, String adOpen, boolean complete) throws Exception {
        try {
            // The factory can be set once per JVM; later calls throw an Error, caught below, and
            // the first handler keeps working because it reads settings.port on each connection.
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL u) throws IOException {
                    // Any other https host fails as offline, so no test reaches the network.
                    if (!"gist.githubusercontent.com".equals(u.getHost())) throw new IOException("offline");
                    // Keeps the path and query but swaps scheme, host and port for the local
                    // server.
                    return new URL("http://127.0.0.1:" + System.getProperty("settings.port") + u.getFile()).openConnection();
                }
            });
        } catch (Error alreadySet) {
        }
        // Nine keys; with complete false, ad_native is left out.
        byte[] body = ("{\"versi\":24,\"package\":\"p\",\"show_ads\":\"off\",\"ad_open\":\"" + adOpen + "\",\"ad_exit\":\"e\","
                + "\"ad_interstitial\":\"i\",\"ad_banner\":\"b\",\"ad_splash\":\"s\"" + (complete ? ",\"ad_native\":\"n\"}" : "}")).getBytes("UTF-8");
        // Port 0 picks a free port, published through the settings.port property that the handler
        // reads.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.setProperty("settings.port", String.valueOf(server.getAddress().getPort()));
        try {
            Phone.launch();
            CountDownLatch fetched = new CountDownLatch(1);
            // Queued behind the splash's fetch on the same serial executor, so its countdown marks
            // the fetch as done.
            AsyncTask.SERIAL_EXECUTOR.execute(fetched::countDown);
            assertTrue(fetched.await(10, TimeUnit.SECONDS));
        } finally {
            // Stops the server whether the wait passed or failed, so the next launch gets a new
            // one.
            server.stop(0);
        }
    }

    @Test
    public void settingsFetchStoresAllNine() throws Exception {
        // Most stored values differ from the answer, so the assertion shows the fetch overwrote
        // them.
        pref.setAds(25, "p", "on", "o1", "", "", "", "", "");
        launchWithSettings(200, "o1", true);
        assertEquals("24 p off o1 e i b s n", pref.versi() + " " + pref.paket() + " " + pref.status() + " " + pref.ad_open() + " "
                + pref.ad_exit() + " " + pref.ad_interstitial() + " " + pref.ad_banner() + " " + pref.ad_splash() + " " + pref.ad_native());
    }

    @Test
    public void settingsFetchChangesNothingWithoutAnswerOrKey() throws Exception {
        // A body without ad_native and a 404 answer both leave ad_open empty, so partial answers
        // store nothing.
        launchWithSettings(200, "o1", false);
        launchWithSettings(404, "o1", true);
        assertEquals("", pref.ad_open());
    }

    @Test
    public void updateGateBlocksTheApp() {
        Phone.installWhatsApp();
        pref.setFirstopen(true);
        // A stored version of 26 brings up the update dialog, while 25 in the other tests lets the
        // splash pass.
        pref.setAds(26, "p", "off", "o", "", "", "", "", "");
        SplashActivity splash = Phone.launch();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Update", shadowOf(dialog).getTitle());
        // The dialog cannot be dismissed; its button opens the store page, and no MainActivity
        // intent follows.
        assertFalse(shadowOf(dialog).isCancelable());
        Phone.click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals("https://play.google.com/store/apps/details?id=com.apps.wamr", shadowOf(splash).getNextStartedActivity().getDataString());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void firstRunAsksConsentThenShowsAdAndGoesOn() {
        Phone.installWhatsApp();
        // firstopen is unset, so this is a first run; "unit" is the sixth argument,
        // ad_interstitial.
        pref.setAds(25, "p", "off", "o", "", "unit", "", "", "");
        SplashActivity splash = Phone.launch();
        View bar = splash.findViewById(R.id.layot_bottom);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // Privacy opens this package's policy page; Next hides the bar, shows a toast, sets
        // firstopen and goes on.
        splash.findViewById(R.id.privacy).performClick();
        assertEquals("https://policy.example/com.apps.wamr", shadowOf(splash).getNextStartedActivity().getDataString());
        splash.findViewById(R.id.next).performClick();
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals("Load data", ShadowToast.getTextOfLatestToast());
        assertTrue(pref.getFirstopen());
        Phone.openMain(splash);
        // Exactly one log line means the ad showed once before MainActivity started.
        assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").size());
    }

    /** One later launch: whether the interstitial showed before MainActivity opened. */
    private boolean adShownOnLaterRun(boolean inapp, String status, String unit) {
        // Clearing logs lets only this launch's ad count.
        ShadowLog.clear();
        pref.setInapp(inapp);
        pref.setAds(25, "p", status, "o", "", unit, "", "", "");
        SplashActivity splash = Phone.launch();
        assertEquals(View.GONE, splash.findViewById(R.id.layot_bottom).getVisibility());
        Phone.openMain(splash);
        return !ShadowLog.getLogsForTag("InterstitialAd").isEmpty();
    }

    @Test
    public void laterRunsSkipOrShowTheAd() {
        Phone.installWhatsApp();
        pref.setFirstopen(true);
        // inapp true skips the ad; "On" does not match "on"; "on" with a unit shows it; an empty
        // unit fails to load, so no ad shows.
        assertFalse(adShownOnLaterRun(true, "on", "unit"));
        assertFalse(adShownOnLaterRun(false, "On", "unit"));
        assertTrue(adShownOnLaterRun(false, "on", "unit"));
        assertFalse(adShownOnLaterRun(false, "on", ""));
    }

    @Test
    public void withoutWhatsAppOffersInstallOrClose() {
        pref.setFirstopen(true);
        pref.setInapp(true);
        SplashActivity splash = Phone.launch();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("WhatsApp not installed"));
        // With activities unchecked, the market URI starts even though nothing handles it.
        Phone.click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals("market://details?id=com.whatsapp", shadowOf(splash).getNextStartedActivity().getDataString());
        // With checking on, the market URI has no handler, so the test expects the https store
        // page registered below instead.
        shadowOf(Phone.app()).checkActivities(true);
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "store";
        store.activityInfo.name = "store.View";
        String https = "https://play.google.com/store/apps/details?id=com.whatsapp";
        shadowOf(Phone.app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(https)), store);
        Phone.click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(https, shadowOf(splash).getNextStartedActivity().getDataString());
        assertFalse(splash.isFinishing());
        // Neither store link closes the splash; only the negative button finishes it.
        Phone.click(dialog.getButton(AlertDialog.BUTTON_NEGATIVE));
        assertTrue(splash.isFinishing());
    }
}

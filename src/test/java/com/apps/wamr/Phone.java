/*
 * Static helpers for the tests and Start, acting for the device under Robolectric. They register
 * an installed package and set listener and storage grants. They also feed notifications to
 * NotificationListener, write status files under external storage and launch activities. Clicks
 * and waits idle the main looper, so posted work runs before assertions. openMain links launch to
 * MainActivity by reusing the intent the splash screen started.
 */
package com.apps.wamr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.function.BooleanSupplier;

/** Plays the phone's part for the tests and the start example. */
class Phone {
    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void installWhatsApp() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.whatsapp";
        // Only a package name is registered, which lets a lookup of com.whatsapp find it.
        shadowOf(app().getPackageManager()).installPackage(info);
    }

    /** Notification access and storage reading, as the user grants them. */
    static void grantAccess() {
        // Enabled listeners are stored as package/class; NotificationManagerCompat reads this
        // setting, so MainActivity skips opening settings.
        Settings.Secure.putString(app().getContentResolver(), "enabled_notification_listeners",
                "com.apps.wamr/com.apps.wamr.NotificationListener");
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    static void post(String pkg, String title, String text, String conversation, long time) {
        Notification n = new Notification.Builder(app()).setContentTitle(title).setContentText(text).build();
        // A null conversation stores a null value, which the listener treats as empty, so the
        // title becomes the group.
        n.extras.putString(Notification.EXTRA_CONVERSATION_TITLE, conversation);
        // A fresh service for each post; the last argument becomes the stored posttime.
        Robolectric.setupService(NotificationListener.class).onNotificationPosted(
                new StatusBarNotification(pkg, pkg, 1, null, 0, 0, n, Process.myUserHandle(), null, time));
    }

    static File status(String folder, String name) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), folder + "/" + name);
        // Creates any missing folders first; the three bytes only give the file existence and a
        // modification time.
        file.getParentFile().mkdirs();
        java.nio.file.Files.write(file.toPath(), new byte[]{1, 2, 3});
        return file;
    }

    static SplashActivity launch() {
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    static void click(View view) {
        view.performClick();
        // Runs whatever the click posted to the main thread, such as dialogs or ad callbacks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls every 20 ms, idling the main looper each round, and fails once ten seconds have
        // passed.
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** MainActivity, started as the splash screen asked for it. */
    static MainActivity openMain(Activity splash) {
        // Lets the splash finish its posted work before reading which activity it started.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // Builds MainActivity from that same intent, so its extras reach onCreate.
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }
}

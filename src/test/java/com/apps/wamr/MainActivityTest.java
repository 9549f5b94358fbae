/*
 * Robolectric tests that reach MainActivity the way a user does. start marks WhatsApp installed,
 * sets the first-run and in-app flags, launches the splash screen and opens the MainActivity it
 * asked for. Tests post notifications straight into NotificationListener or write files into a
 * statuses folder before starting. They then check list rows, dialogs and started intents.
 */
package com.apps.wamr;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.provider.Settings;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The newer folder that MainActivity tries first; the last test writes to the older one
     * instead.
     */
    private static final String STATUSES = "Android/media/com.whatsapp/WhatsApp/Media/.Statuses";

    private static MainActivity start() {
        Phone.installWhatsApp();
        Preferences pref = new Preferences(Phone.app());
        // Per SplashActivityTest, firstopen true hides the consent bar and inapp true skips the
        // interstitial, so the splash goes straight on.
        pref.setFirstopen(true);
        pref.setInapp(true);
        return Phone.openMain(Phone.launch());
    }

    private static String texts(View row) {
        String texts = "";
        // Joins a row's four texts in order, e.g. "A Ann Hello 14:05": the title's initial, the
        // title, the body, then the time or date.
        for (int id : new int[]{R.id.icon_text, R.id.menu_item_name, R.id.menu_item_description, R.id.menu_item_date}) {
            texts += " " + ((TextView) row.findViewById(id)).getText();
        }
        return texts.trim();
    }

    private static View row(MainActivity main, int list, int position) {
        // Throws NullPointerException for a position whose row is not laid out, since its holder
        // is null then.
        return ((RecyclerView) main.findViewById(list)).findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void whatsAppNotificationsAreRecordedAndListed() {
        Phone.grantAccess();
        // old is three days back, so its row shows a date, while now shows only hours and minutes.
        long now = System.currentTimeMillis(), old = now - 3 * DateUtils.DAY_IN_MILLIS;
        Phone.post("com.whatsapp", "Bob", "Old news", "Family", old);
        Phone.post("com.whatsapp", "Ann", "Hello", null, now);
        // This post has no text and the com.other post has the wrong package, so only two of the
        // four posts are stored.
        Phone.post("com.whatsapp", "Ann", null, null, now);
        Phone.post("com.other", "Eve", "Spam", null, now);
        MainActivity main = start();
        assertEquals(2, ((RecyclerView) main.findViewById(R.id.chats)).getAdapter().getItemCount());
        View first = row(main, R.id.chats, 0);
        // Newest first: Ann's row leads, and Bob's row below is titled by its conversation,
        // Family.
        assertEquals("A Ann Hello " + Utils.readTime(now, "HH:mm"), texts(first));
        assertEquals("F Family Old news " + Utils.readTime(old, "dd/MM/yyyy"), texts(row(main, R.id.chats, 1)));
        ImageView circle = first.findViewById(R.id.icon_profile);
        boolean fromPalette = false;
        // The avatar tint must equal some mdcolor_400 colour applied with SRC_ATOP; which one is
        // not checked.
        for (int colour : main.getResources().getIntArray(R.array.mdcolor_400)) {
            fromPalette |= new PorterDuffColorFilter(colour, PorterDuff.Mode.SRC_ATOP).equals(circle.getColorFilter());
        }
        assertTrue(fromPalette);
        // With access already granted, no settings screen is opened.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void tappingAMessageShowsItInFull() {
        long time = System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS;
        Phone.post("com.whatsapp", "Bob", "A long message", "Family", time);
        MainActivity main = start();
        // Clicking reaches klik, whose dialog takes the group as title, then shows the date and
        // the body after two newlines.
        row(main, R.id.chats, 0).performClick();
        ShadowAlertDialog dialog = shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog());
        assertEquals("Family", dialog.getTitle());
        assertEquals(Utils.readTime(time, "dd/MM/yyyy HH:mm") + "\n\nA long message", dialog.getMessage());
    }

    @Test
    public void statusesShowWithThumbnailsAndOpen() throws Exception {
        Phone.grantAccess();
        // Both files hold only three bytes, yet thumbnails are still expected to load.
        File image = Phone.status(STATUSES, "a.jpg"), video = Phone.status(STATUSES, "b.mp4");
        MainActivity main = start();
        RecyclerView list = main.findViewById(R.id.statuses);
        assertEquals(2, list.getAdapter().getItemCount());
        // Thumbnails arrive asynchronously, so the main looper is idled until both image views
        // have drawables.
        Phone.waitFor(() -> ((ImageView) row(main, R.id.statuses, 0).findViewById(R.id.imageView_wa_image)).getDrawable() != null
                && ((ImageView) row(main, R.id.statuses, 1).findViewById(R.id.imageView_wa_image)).getDrawable() != null);
        for (int i = 0; i < 2; i++) {
            View row = row(main, R.id.statuses, i), play = row.findViewById(R.id.play);
            // The folder listing order is not fixed, so each row is classified by whether its play
            // button shows.
            boolean isVideo = play.getVisibility() == View.VISIBLE;
            Phone.click(isVideo ? play : row.findViewById(R.id.imageView_wa_image));
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(isVideo ? "video/*" : "image/*", intent.getType());
            // Files are shared as content URIs under the app's provider authority, not as file
            // paths.
            assertEquals("content", intent.getData().getScheme());
            assertEquals("com.apps.wamr.provider", intent.getData().getAuthority());
            assertTrue(intent.getData().getPath().endsWith(isVideo ? "/b.mp4" : "/a.jpg"));
            // The detail dialog carries only the file name and date, with no body text.
            Phone.click(row.findViewById(R.id.detail));
            File file = isVideo ? video : image;
            ShadowAlertDialog dialog = shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog());
            assertEquals(file.getName(), dialog.getTitle());
            assertEquals(Utils.readTime(file.lastModified(), "dd/MM/yyyy HH:mm"), dialog.getMessage());
        }
        int imageRow = row(main, R.id.statuses, 0).findViewById(R.id.play).getVisibility() == View.GONE ? 0 : 1;
        // Rebinds the image row's holder to the video position, as recycling would; a tap on its
        // image view must then start nothing.
        RecyclerView.ViewHolder recycled = list.findViewHolderForAdapterPosition(imageRow);
        ((StatusAdapter) list.getAdapter()).onBindViewHolder(recycled, 1 - imageRow);
        Phone.click(recycled.itemView.findViewById(R.id.imageView_wa_image));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void asksForAccessAndReadsTheOlderStatusesFolder() throws Exception {
        Phone.status("WhatsApp/Media/.Statuses", "c.jpg");
        // An empty listener setting with storage not granted, so onCreate must both open listener
        // settings and request the permission.
        Settings.Secure.putString(Phone.app().getContentResolver(), "enabled_notification_listeners", "");
        MainActivity main = start();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        String started = "";
        for (Intent intent; (intent = shadowOf(main).getNextStartedActivity()) != null; ) started += intent.getAction();
        assertTrue(started.contains(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
        RecyclerView list = main.findViewById(R.id.statuses);
        // loadStatuses has not run yet, so the list has no adapter.
        assertNull(list.getAdapter());
        shadowOf(Phone.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Calling the callback directly with a grant loads the single file from the older folder.
        main.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1, list.getAdapter().getItemCount());
    }
}

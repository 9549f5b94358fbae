/*
 * Drives the app from splash to main screen under Robolectric with native graphics. Before
 * launching it registers WhatsApp as installed, grants access, and writes one JPEG status and one
 * notification. show prints each visible text of a screen and saves a PNG rendering under target/.
 * collect walks the view tree to gather those texts.
 */
package com.apps.wamr;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/** Starts the app on Robolectric's phone (README: the start command) and saves each screen under target/. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Phone.installWhatsApp();
        Phone.grantAccess();
        // A 160x160 solid JPEG, so the status row has a real image to decode.
        Bitmap image = Bitmap.createBitmap(160, 160, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.rgb(63, 81, 181));
        try (FileOutputStream out = new FileOutputStream(Phone.status("Android/media/com.whatsapp/WhatsApp/Media/.Statuses", "status.jpg"))) {
            image.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Phone.post("com.whatsapp", "Ann", "See you at eight", null, System.currentTimeMillis());

        SplashActivity splash = Phone.launch();
        show("splash", splash);
        // Next is the first-run consent button, since firstopen is not set here.
        Phone.click(splash.findViewById(R.id.next));
        MainActivity main = Phone.openMain(splash);
        RecyclerView statuses = main.findViewById(R.id.statuses);
        // Waits until the thumbnail is set, so the main picture includes it.
        Phone.waitFor(() -> ((ImageView) statuses.getChildAt(0).findViewById(R.id.imageView_wa_image)).getDrawable() != null);
        show("main", main);
    }

    private static void show(String name, Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        System.out.println(name + " screen shows:" + texts + "\n  picture: target/" + name + ".png");
        // Draws, idles the looper for a second so pending layout and images settle, then draws
        // again over the same bitmap.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        root.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void collect(View view, StringBuilder texts) {
        // Skips hidden or gone views together with their children, so the printed texts match what
        // is on screen.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) texts.append("\n  ").append(((TextView) view).getText());
        // The loop also checks for ViewGroup, so leaf views end the recursion.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}

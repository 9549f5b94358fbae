/*
 * Shows two lists: messages read back from MessageDatabase, and the files found in a statuses
 * folder on external storage. The message list is rebuilt in onResume, so rows that
 * NotificationListener stored while the screen was away appear on return. onCreate first wires
 * both RecyclerViews and opens notification-listener settings when this package is not enabled. It
 * then loads statuses at once if storage reading is granted, or only after
 * onRequestPermissionsResult reports a grant. Taps on either list come back through the two
 * listener callbacks and end in showDated.
 */
package com.apps.wamr;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The recorded WhatsApp messages, newest first, and the files of WhatsApp's statuses folder. */
public class MainActivity extends AppCompatActivity implements RecyclerViewAdapter.onKlik, StatusAdapter.MessageAdapterListener {
    /**
     * Refilled in place by loadStatuses, which then sets a fresh adapter; onMessageRowClicked
     * casts entries back to Messages by adapter position, so this list and the adapter must stay
     * in step.
     */
    private final List<Object> statuses = new ArrayList<>();
    private RecyclerView chats;
    private RecyclerView statusList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        chats = findViewById(R.id.chats);
        chats.setLayoutManager(new LinearLayoutManager(this));
        statusList = findViewById(R.id.statuses);
        statusList.setLayoutManager(new LinearLayoutManager(this));

        // Nothing gets recorded until the user enables the listener; the activity keeps running
        // underneath the settings screen.
        if (!NotificationManagerCompat.getEnabledListenerPackages(this).contains(getPackageName())) {
            startActivity(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            loadStatuses();
        } else {
            // The request code is not checked on return; onRequestPermissionsResult looks only at
            // the first grant result.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new helper and adapter on each resume rereads every row, newest first, so messages
        // stored while paused show up.
        chats.setAdapter(new RecyclerViewAdapter(this, new MessageDatabase(this).messages(), this));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array means the request was interrupted; statuses stay unloaded and the
        // list keeps no adapter.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadStatuses();
        }
    }

    private void loadStatuses() {
        File storage = Environment.getExternalStorageDirectory();
        File folder = new File(storage, "Android/media/com.whatsapp/WhatsApp/Media/.Statuses");
        // The newer media location is tried first; the older root folder is then used without
        // checking that it exists.
        if (!folder.exists()) {
            folder = new File(storage, "WhatsApp/Media/.Statuses");
        }
        statuses.clear();
        File[] files = folder.listFiles();
        // listFiles returns null for a missing or unreadable folder, leaving the list empty while
        // an adapter is still set.
        if (files != null) {
            for (File file : files) {
                // The file name fills both name and group, and lastModified is kept as a decimal
                // string so showDated can parse it back; the non-null path marks a status.
                statuses.add(new Messages(file.getName(), file.getName(), "", String.valueOf(file.lastModified()), file.getPath()));
            }
        }
        statusList.setAdapter(new StatusAdapter(this, statuses, this));
    }

    @Override
    public void klik(Messages message) {
        // The group is the title, and for a one-to-one chat it holds the sender's name; the two
        // newlines put the body below the date.
        showDated(message.group, message.posttime, "\n\n" + message.message);
    }

    @Override
    public void onMessageRowClicked(int position) {
        Messages status = (Messages) statuses.get(position);
        showDated(status.name, status.posttime, "");
    }

    private void showDated(String title, String posttime, String text) {
        // Long.parseLong throws on a non-numeric posttime; both callers pass epoch milliseconds,
        // formatted as day/month/year hour:minute before text is appended.
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(Utils.readTime(Long.parseLong(posttime), "dd/MM/yyyy HH:mm") + text)
                .setPositiveButton("OK", null)
                .show();
    }
}

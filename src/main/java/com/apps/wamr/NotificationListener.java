/*
 * Stores each com.whatsapp notification that carries a title and a text as one message, through a
 * new MessageDatabase per notification.
 */
package com.apps.wamr;

import android.app.Notification;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

/** Records each WhatsApp notification that has a title and a text as one message. */
public class NotificationListener extends NotificationListenerService {

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        Bundle extras = sbn.getNotification().extras;
        CharSequence title = extras.getCharSequence(Notification.EXTRA_TITLE);
        CharSequence text = extras.getCharSequence(Notification.EXTRA_TEXT);
        CharSequence conversation = extras.getCharSequence(Notification.EXTRA_CONVERSATION_TITLE);
        // Posts from other packages, or with an empty or null title or text, are dropped before
        // anything is stored.
        if (!"com.whatsapp".equals(sbn.getPackageName()) || TextUtils.isEmpty(title) || TextUtils.isEmpty(text)) {
            return;
        }
        String name = title.toString();
        // Without a conversation title, the sender name doubles as the group; the post time is
        // kept as epoch milliseconds in a string.
        new MessageDatabase(this).add(new Messages(name, TextUtils.isEmpty(conversation) ? name : conversation.toString(),
                text.toString(), String.valueOf(sbn.getPostTime()), null));
    }
}

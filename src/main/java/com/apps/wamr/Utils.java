/*
 * Formats epoch milliseconds with a pattern in the default locale and time zone.
 */
package com.apps.wamr;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

class Utils {
    static String readTime(long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }
}

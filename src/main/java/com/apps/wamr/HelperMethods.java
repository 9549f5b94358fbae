/*
 * Holds no state: the constructor accepts a Context and keeps nothing from it.
 */
package com.apps.wamr;

import android.content.Context;

class HelperMethods {
    HelperMethods(Context context) {
    }
}

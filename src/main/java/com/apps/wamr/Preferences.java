/*
 * Stores a first-open flag, an in-app flag and nine remote ad settings in one private
 * SharedPreferences file. Each getter falls back to a fixed default when its key was never
 * written. setAds writes all nine ad values through one editor and one commit.
 */
package com.apps.wamr;

import android.content.Context;
import android.content.SharedPreferences;

public class Preferences {
    private static final String PREF_NAME = "in_app";
    /**
     * These short key strings are what is on disk, so renaming one makes its getter fall back to
     * the default for values saved earlier.
     */
    private static final String FIRSTOPEN = "fo";
    private static final String INAPP = "inapp";
    private static final String VERSI = "versi";
    private static final String PACKAGE = "package";
    private static final String SHOW_ADS = "showAds";
    private static final String OPEN = "open";
    private static final String INTERSTITIAL = "interstitial";
    private static final String EXIT = "exit";
    private static final String BANNER = "banner";
    private static final String NATIVE = "native";
    private static final String SPLASH= "splash";

    private SharedPreferences pref;
    /**
     * One editor is shared by every setter, so each commit also writes anything another setter put
     * but has not yet committed.
     */
    private SharedPreferences.Editor editor;

    public Preferences(Context context){
        this.pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        this.editor = pref.edit();
        // Nothing has been put yet, so this apply writes no values.
        this.editor.apply();
    }

    public void setFirstopen(boolean bool){
        this.editor.putBoolean(FIRSTOPEN, bool);
        // commit writes synchronously, so the caller waits for the disk write before going on.
        this.editor.commit();
    }

    public boolean getFirstopen(){
        // Reads false until setFirstopen(true) has been committed, so a fresh install counts as a
        // first launch.
        return pref.getBoolean(FIRSTOPEN,false);
    }

    public void setInapp(boolean bool){
        this.editor.putBoolean(INAPP, bool);
        this.editor.commit();
    }

    public boolean getInapp(){
        return pref.getBoolean(INAPP,false);
    }

    /**
     * versi is unboxed by putInt, so passing null throws NullPointerException before anything is
     * committed.
     */
    public void setAds(Integer versi, String paket, String status, String open, String exit, String interstitial, String banner, String splash, String nativ){
        this.editor.putInt(VERSI, versi);
        this.editor.putString(PACKAGE, paket);
        this.editor.putString(SHOW_ADS, status);
        this.editor.putString(OPEN, open);
        this.editor.putString(EXIT, exit);
        this.editor.putString(INTERSTITIAL, interstitial);
        this.editor.putString(BANNER, banner);
        this.editor.putString(SPLASH, splash);
        this.editor.putString(NATIVE, nativ);
        this.editor.commit();
    }

    public Integer versi(){
        // With no saved settings this gives 25, and SplashActivity's check "versi() > 25" is then
        // false.
        return pref.getInt(VERSI,25);
    }
    public String paket(){
        return pref.getString(PACKAGE,"com.apps.wamr");
    }
    public String status(){
        // Defaults to "on", so ads stay enabled until a fetched value says otherwise.
        return pref.getString(SHOW_ADS,"on");
    }
    public String ad_open(){
        // An empty default until the first fetch is saved.
        return pref.getString(OPEN,"");
    }
    public String ad_exit(){
        return pref.getString(EXIT,"");
    }
    public String ad_interstitial(){
        return pref.getString(INTERSTITIAL,"");
    }
    public String ad_banner(){
        return pref.getString(BANNER,"");
    }
    public String ad_splash(){
        return pref.getString(SPLASH,"");
    }
    public String ad_native(){
        return pref.getString(NATIVE,"");
    }
}

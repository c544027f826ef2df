// Stand-in for Tencent's MMKV key-value store, whose native libraries load on Android devices
// only. Each store id is kept in the app's SharedPreferences file "mmkv_<id>"; only the members
// the app calls are here.
package com.tencent.mmkv;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

public class MMKV {
    private static final String DEFAULT_ID = "mmkv.default";

    private static Context sContext;

    private final SharedPreferences mPreferences;

    private MMKV(SharedPreferences preferences) {
        mPreferences = preferences;
    }

    /**
     * Returns the root directory of the stores.
     */
    public static String initialize(Context context) {
        sContext = context.getApplicationContext();
        return new File(sContext.getFilesDir().getParentFile(), "shared_prefs").getAbsolutePath();
    }

    public static MMKV defaultMMKV() {
        return mmkvWithID(DEFAULT_ID);
    }

    public static MMKV mmkvWithID(String mmapID) {
        if (sContext == null) {
            throw new IllegalStateException("You should Call MMKV.initialize() first.");
        }
        return new MMKV(sContext.getSharedPreferences("mmkv_" + mmapID, Context.MODE_PRIVATE));
    }

    /**
     * Stores are told apart by id alone, so the root path only names where the real MMKV keeps
     * them.
     */
    public static MMKV mmkvWithID(String mmapID, String rootPath) {
        return mmkvWithID(mmapID);
    }

    public void putString(String key, String value) {
        mPreferences.edit().putString(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return mPreferences.getString(key, defValue);
    }

    public void putInt(String key, int value) {
        mPreferences.edit().putInt(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return mPreferences.getInt(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return mPreferences.getBoolean(key, defValue);
    }

    public boolean contains(String key) {
        return mPreferences.contains(key);
    }

    /**
     * The removal takes effect on the returned editor's apply.
     */
    public SharedPreferences.Editor remove(String key) {
        return mPreferences.edit().remove(key);
    }

    public void removeValueForKey(String key) {
        mPreferences.edit().remove(key).apply();
    }

    public void removeValuesForKeys(String[] keys) {
        SharedPreferences.Editor editor = mPreferences.edit();
        for (String key : keys) {
            editor.remove(key);
        }
        editor.apply();
    }

    public void clear() {
        mPreferences.edit().clear().apply();
    }

    /**
     * SharedPreferences keeps its own cache, so there is nothing to free here.
     */
    public void clearMemoryCache() {
    }
}

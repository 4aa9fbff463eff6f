/*
 * Wraps one app-private SharedPreferences file named XmlFiles behind a single shared instance that
 * is created lazily, so callers read and write string, int, long and float values through
 * getXmlKey() plus a Context. Every method reopens the file from the given Context. Each write
 * builds a fresh editor and commits it synchronously before returning. The share and edit fields
 * only hold the most recent reader or editor and carry nothing from one call to the next.
 */
package com.zenvenor.thirteen.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class XmlKey {
    private String SharedName="XmlFiles";
    /**
     * Created on the first getXmlKey call; the private constructor leaves that method as the only
     * way to obtain an instance.
     */
    private static XmlKey mShareAppKeyInstance = null;
    private SharedPreferences share = null;
    private SharedPreferences.Editor edit;

    private XmlKey() {
    }

    public static XmlKey getXmlKey() {
        if (mShareAppKeyInstance == null) {
            mShareAppKeyInstance = new XmlKey();
        }
        return mShareAppKeyInstance;
    }

    public String getPreference(Context ctx, String valueName, String defaultValue) {
        share = ctx.getSharedPreferences(SharedName, Context.MODE_PRIVATE);
        return share.getString(valueName, defaultValue);
    }

    /**
     * Stores every value as a string via toString, so an Integer 5 is saved as "5" and must be
     * read back with getPreference. Reading it with getIntPreference hits a ClassCastException on
     * the stored string. A null value throws NullPointerException, and all entries go into one
     * commit.
     */
    public void setPreference(Context ctx, Map<String, Object> valueMap) {
        edit = ctx.getSharedPreferences(SharedName, Context.MODE_PRIVATE).edit();
        Set<Map.Entry<String, Object>> set = valueMap.entrySet();
        Iterator<Map.Entry<String, Object>> it = set.iterator();
        while (it.hasNext()) {
            Map.Entry<String, Object> me = it.next();
            edit.putString(me.getKey(), me.getValue().toString());
        }
        edit.commit();
    }

    /**
     * Same single-string write as putStringPreference2.
     */
    public void setSignPreference(Context ctx, String key, String value) {
        edit = ctx.getSharedPreferences(SharedName, Context.MODE_PRIVATE).edit();
        edit.putString(key, value);
        edit.commit();
    }

    public void putStringPreference2(Context ctx, String name, String value) {
        edit = ctx.getSharedPreferences(SharedName, Context.MODE_PRIVATE).edit();
        edit.putString(name, value);
        edit.commit();
    }

    public void putIntPreference(Context ctx, String name, int value) {
        edit = ctx.getSharedPreferences(SharedName, Context.MODE_PRIVATE).edit();
        edit.putInt(name, value);
        edit.commit();
    }

    public int getIntPreference(Context ctx, String name, int defaultValue) {
        share = ctx.getSharedPreferences(SharedName, Context.MODE_PRIVATE);
        return share.getInt(name, defaultValue);
    }

    public void putLongPreference(Context ctx, String name, long value) {
        edit = ctx.getSharedPreferences(SharedName, Context.MODE_PRIVATE).edit();
        edit.putLong(name, value);
        edit.commit();
    }

    public long getLongPreference(Context ctx, String name, long defaultValue) {
        share = ctx.getSharedPreferences(SharedName, Context.MODE_PRIVATE);
        return share.getLong(name, defaultValue);
    }

    public void putFloatPreference(Context ctx, String name, float value) {
        edit = ctx.getSharedPreferences(SharedName, Context.MODE_PRIVATE).edit();
        edit.putFloat(name, value);
        edit.commit();
    }

    public float getFloatPreference(Context ctx, String name, float defaultValue) {
        share = ctx.getSharedPreferences(SharedName, Context.MODE_PRIVATE);
        return share.getFloat(name, defaultValue);
    }

}

package com.zenvenor.thirteen.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of the account screens: once a screen has set its content view, its views are looked up, its data
 * made, shown and its listeners set, in that order.
 */
public abstract class ThirteenBaseActiviyt extends AppCompatActivity {
    protected Context app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before a subclass calls setContentView, so the four setup steps and their callbacks
        // can already use it.
        app = getApplicationContext();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // A screen that overrides onStart runs the four there itself, so they run once on its first show.
        if (!overridesOnStart()) {
            initView();
            initData();
            setData();
            setListener();
        }
    }

    /**
     * Any subclass between the runtime class and this one that declares onStart counts, even one
     * whose body only calls super.
     */
    private boolean overridesOnStart() {
        // The walk stops at this class, so AppCompatActivity's own onStart is never counted.
        for (Class<?> c = getClass(); c != ThirteenBaseActiviyt.class; c = c.getSuperclass()) {
            try {
                c.getDeclaredMethod("onStart");
                return true;
            } catch (NoSuchMethodException e) {
                // not in this class
            }
        }
        return false;
    }

    protected abstract void initView();

    protected abstract void initData();

    protected abstract void setData();

    protected abstract void setListener();
}

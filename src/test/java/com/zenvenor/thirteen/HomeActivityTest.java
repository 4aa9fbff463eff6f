/*
 * Checks that the launcher intent resolves to HomeActivity inside ThirteenApplication and shows
 * the home buttons, and that home buttons from the second one on start the screen named in their
 * tag.
 */
package com.zenvenor.thirteen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import com.zenvenor.thirteen.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    @Test
    public void launcherStartsHomeScreen() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        assertTrue(ctx instanceof ThirteenApplication);
        Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        assertEquals(HomeActivity.class.getName(), launch.getComponent().getClassName());
        // The class is loaded by the name the launcher intent carries, so the test follows
        // whatever the package declares as its launcher.
        Activity home = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();
        assertTrue(home.findViewById(R.id.home_buttons).isShown());
    }

    @Test
    public void eachButtonOpensItsScreen() {
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ViewGroup buttons = (ViewGroup) home.findViewById(R.id.home_buttons);
        // Starts at child 1, so the first child is never clicked. A tag is a class name,
        // optionally followed by a space and a type; a one-part tag expects no type extra (null).
        for (int i = 1; i < buttons.getChildCount(); i++) {
            buttons.getChildAt(i).performClick();
            String[] tag = ((String) buttons.getChildAt(i).getTag()).split(" ");
            // getNextStartedActivity removes the intent it returns, so each pass sees only the one
            // its own click started.
            Intent started = shadowOf(home).getNextStartedActivity();
            assertEquals(tag[0], started.getComponent().getClassName());
            assertEquals(tag.length > 1 ? tag[1] : null, started.getStringExtra("type"));
        }
    }
}

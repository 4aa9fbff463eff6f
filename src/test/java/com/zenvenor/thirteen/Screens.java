/*
 * Static helpers shared by the Robolectric tests. idleUntil advances the main looper in step with
 * real time, so work that finishes outside the looper, such as the backend's replies, can be
 * awaited. The other helpers read app state (the flag prefs, the User row through xUtils, the
 * latest toast and pop-up), drive screens (registration, the membership purchase) and prepare
 * picture files and the media provider. register must run before any step that needs an account,
 * because the tests rely on it leaving the app logged in with the account id in the flag prefs.
 */
package com.zenvenor.thirteen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.PopupWindow;

import com.zenvenor.thirteen.activity.MineHuiYuanActivity;
import com.zenvenor.thirteen.activity.MineRegestActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;
import org.xutils.db.sqlite.SqlInfo;
import org.xutils.db.table.DbModel;
import org.xutils.ex.DbException;
import org.xutils.x;

import standin.BackendServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Test helpers: run the main looper while the app's requests travel, fill in fields, read the stored account. */
final class Screens {
    private Screens() {
    }

    /** Runs the main looper, its clock going with real time, until the condition holds (at most 10 s). */
    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // The deadline is 10 s of wall time, not looper time.
        long deadline = System.currentTimeMillis() + 10_000;
        do {
            // Each round moves the looper's clock 20 ms and runs whatever is due, then checks the
            // condition, so work posted by the previous step is seen.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            // The real sleep gives work on other threads time to finish and post its results to
            // the looper.
            Thread.sleep(20);
        } while (System.currentTimeMillis() < deadline);
        // Failing here stops the test with an error rather than letting it hang.
        throw new AssertionError("timed out waiting");
    }

    /** The app's login prefs. */
    static SharedPreferences flag() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("flag", Context.MODE_PRIVATE);
    }

    /** The stored account, the User table's one row; null if none. */
    static DbModel userRow() {
        ThirteenApplication app = (ThirteenApplication) RuntimeEnvironment.getApplication();
        try {
            return x.getDb(app.getDaoConfig()).findDbModelFirst(new SqlInfo("select * from User"));
        } catch (DbException e) {
            // DbException is checked, so it is rethrown unchecked, and callers need no throws
            // clause.
            throw new IllegalStateException(e);
        }
    }

    static String toast() {
        // The text of the latest toast in the run, which may come from an earlier step; callers
        // compare it with the exact text they expect.
        return ShadowToast.getTextOfLatestToast();
    }

    /** The content of the pop-up window that shows; null if none shows. */
    static View popup() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // A pop-up that has been dismissed counts as none.
        return popup != null && popup.isShowing() ? popup.getContentView() : null;
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** Registers the phone through the registration screen, which leaves it logged in. */
    static void register(BackendServer server, String phone, String pwd) throws InterruptedException {
        MineRegestActivity reg = Robolectric.buildActivity(MineRegestActivity.class).setup().get();
        type(reg, R.id.et_regest_phonenum, phone);
        // Asks for the SMS code, then waits until the server has made a code for this phone, and
        // types that code into the form.
        click(reg, R.id.btn_regest_getyzm);
        idleUntil(() -> server.codeFor(phone) != null);
        type(reg, R.id.et_regest_writeyzm, server.codeFor(phone));
        type(reg, R.id.et_regest_writepwd, pwd);
        click(reg, R.id.iv_regest_regest);
        // The registration screen finishing marks success; if it never finishes, the wait fails
        // after 10 s.
        idleUntil(reg::isFinishing);
    }

    /** Opens the membership screen, ticks the first package and pays with gold. */
    static MineHuiYuanActivity buyFirstMembershipWithGold() throws InterruptedException {
        MineHuiYuanActivity vip = Robolectric.buildActivity(MineHuiYuanActivity.class).setup().get();
        ListView list = (ListView) vip.findViewById(R.id.lv_huiyuan);
        // The list holds two packages once its request returns. populateItems then lays out the
        // rows, so child 0 exists to be ticked.
        idleUntil(() -> list.getAdapter().getCount() == 2);
        shadowOf(list).populateItems();
        list.getChildAt(0).findViewById(R.id.cb_item_huiyuan).performClick();
        click(vip, R.id.btn_huiyuan_begin);
        // The pay pop-up must be showing right after the begin click. The gold option's text shows
        // the available gold only after it has loaded, so the test waits for it.
        TextView goldPay = (TextView) popup().findViewById(R.id.rb_payhuiyuan_goldpay);
        idleUntil(() -> goldPay.getText().toString().contains("可用金币"));
        goldPay.performClick();
        popup().findViewById(R.id.btn_dialog_huiyuan).performClick();
        return vip;
    }

    /** The device's picture library holds these pictures, newest last. */
    static void deviceHolds(File... pictures) {
        // Registering under the media authority makes the app's queries of the picture library
        // reach this provider.
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            @Override
            public boolean onCreate() {
                return true;
            }

            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                // Each query answers every picture, ignoring uri, selection and order.
                MatrixCursor cursor = new MatrixCursor(projection);
                for (File picture : pictures) {
                    // The values fill the projection's columns in order, so the app's query must
                    // name exactly two columns: a time, then a path.
                    cursor.addRow(new Object[] {picture.lastModified(), picture.getPath()});
                }
                return cursor;
            }

            @Override
            public String getType(Uri uri) {
                return null;
            }

            @Override
            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            @Override
            public int delete(Uri uri, String selection, String[] args) {
                return 0;
            }

            @Override
            public int update(Uri uri, ContentValues values, String selection, String[] args) {
                return 0;
            }
        });
    }

    /** A PNG file of one colour in the app's files. */
    static File solid(int color, int width, int height) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        // The name is built from the colour and the size, so calling again with the same arguments
        // rewrites the same file.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), Integer.toHexString(color) + "_" + width + "x" + height + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}

/*
 * Opens the image editor on a 320 × 240 grey photo under Robolectric's native graphics, so applied
 * edits change real pixels. Each test works a panel the way a user would: open its menu, tap cells
 * in the panel's list, finish the activity a cell started, then drag, tap or apply on the
 * watermark view. setUp clears downloaded materials, the photo list and saved QR codes from shared
 * storage so earlier runs cannot add list cells. The controller field keeps the editor so tests
 * can pause and resume it, after which its lists show newly added items.
 */
package com.zenvenor.thirteen;

import static com.zenvenor.thirteen.Screens.idleUntil;
import static com.zenvenor.thirteen.Screens.solid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.xinlan.imageeditlibrary.editimage.AlbumSelectActivity;
import com.xinlan.imageeditlibrary.editimage.EditImageActivity;
import com.xinlan.imageeditlibrary.editimage.EditQrcodeActivity;
import com.xinlan.imageeditlibrary.editimage.WatermarkEditActivity;
import com.xinlan.imageeditlibrary.editimage.fragment.LabelFragment;
import com.xinlan.imageeditlibrary.editimage.fragment.QRcodeFragment;
import com.xinlan.imageeditlibrary.editimage.utils.Contants;
import com.xinlan.imageeditlibrary.editimage.view.TextStickerView2;
import com.zenvenor.thirteen.activity.MaterialCenterActivity;
import com.zenvenor.thirteen.bean.DownLoadBean;
import com.zenvenor.thirteen.bean.PhotoListModel;
import com.zenvenor.thirteen.util.SqlUtil;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import standin.BackendServer;

/** The image editor's watermark, label, QR code and text panels. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditImagePanelsTest {
    private static final int GREY = 0xFF808080;
    private BackendServer server;
    private File photo;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start().useAsProxy();
        // Every pixel starts as GREY, which later checks use to tell untouched areas from drawn
        // ones.
        photo = solid(GREY, 320, 240);
        SqlUtil.db.delete(DownLoadBean.class);
        SqlUtil.db.delete(PhotoListModel.class);
        File[] codes = new File(Contants.QRCODE_PATH).listFiles();
        // listFiles returns null when the folder does not exist yet, which ends the loop at once.
        for (int i = 0; codes != null && i < codes.length; i++) {
            codes[i].delete();
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private ActivityController<EditImageActivity> controller;

    private EditImageActivity editor() {
        controller = Robolectric.buildActivity(EditImageActivity.class,
                new Intent().putExtra("file_path", photo.getPath())).setup();
        // Runs pending main-thread work so the editor's layout and first loads are done before the
        // test uses it.
        idle();
        return controller.get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(EditImageActivity edit, int id) {
        edit.findViewById(id).performClick();
        idle();
    }

    private static void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** The panel's list of the open panel, in the bottom gallery. */
    private static RecyclerView list(EditImageActivity edit, int id) {
        // Falls back to the first page; among the visible pages, the last one wins.
        View page = edit.bottomGallery.getChildAt(0);
        for (int i = 0; i < edit.bottomGallery.getChildCount(); i++) {
            if (edit.bottomGallery.getChildAt(i).getVisibility() == View.VISIBLE) {
                page = edit.bottomGallery.getChildAt(i);
            }
        }
        return (RecyclerView) page.findViewById(id);
    }

    private static void tapCell(RecyclerView list, int position) {
        // The idle before the lookup lets the list lay out, since findViewHolderForAdapterPosition
        // returns null for rows that are not yet bound.
        idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    /** Downloads the material of the material center's tab and row, as a logged-out user. */
    private static void download(int type, int row, int count) throws Exception {
        MaterialCenterActivity center = Robolectric.buildActivity(MaterialCenterActivity.class,
                new Intent().putExtra("type", type)).setup().get();
        GridView grid = (GridView) center.findViewById(R.id.can_content_view);
        // The tab loads over the network, so the test waits for its item count before clicking the
        // row.
        idleUntil(() -> grid.getAdapter().getCount() == count);
        grid.performItemClick(null, row, row);
        Screens.popup().findViewById(R.id.download_btn).performClick();
        idleUntil(center::isFinishing);
    }

    /** Finishes the editing screen that the panel opened, once its picture has loaded. */
    private static void finishEditing(Intent intent, String words) throws Exception {
        WatermarkEditActivity editWatermark = Robolectric.buildActivity(WatermarkEditActivity.class, intent).setup().get();
        ImageView picture = (ImageView) editWatermark.findViewById(R.id.iv_watermark);
        idleUntil(() -> picture.getDrawable() != null);
        ((EditText) editWatermark.findViewById(R.id.et_watermark_text)).setText(words);
        editWatermark.findViewById(R.id.tv_right).performClick();
        idleUntil(editWatermark::isFinishing);
    }

    @Test
    public void ownWatermarkIsAddedMovedFadedAndApplied() throws Exception {
        // The device picture is solid blue, so the own watermark shows as blue over the grey
        // photo.
        Screens.deviceHolds(solid(Color.BLUE, 100, 100));
        EditImageActivity edit = editor();
        click(edit, R.id.menu_watermark);
        RecyclerView marks = list(edit, R.id.watermark_list);
        tapCell(marks, 0);
        Screens.popup().findViewById(R.id.mywatermark).performClick();
        Intent pick = shadowOf(edit).getNextStartedActivity();
        assertEquals(2, pick.getIntExtra("type", 0));
        AlbumSelectActivity album = Robolectric.buildActivity(AlbumSelectActivity.class, pick).setup().get();
        ((GridView) album.findViewById(R.id.gv_album)).performItemClick(null, 0, 0);
        // Pausing and resuming the editor makes the list pick up the chosen picture, giving two
        // cells.
        controller.pause().resume();
        assertEquals(2, marks.getAdapter().getItemCount());
        tapCell(marks, 1);
        // Two taps on cell 1 add two copies, which the bank size confirms.
        tapCell(marks, 1);
        assertEquals(2, edit.mWatermarkView.getBank().size());

        float cx = edit.mWatermarkView.getBank().get(1).dstRect.centerX();
        float cy = edit.mWatermarkView.getBank().get(1).dstRect.centerY();
        touch(edit.mWatermarkView, MotionEvent.ACTION_DOWN, cx, cy);
        // Drags the second copy 60 px right so the two copies no longer sit on top of each other.
        touch(edit.mWatermarkView, MotionEvent.ACTION_MOVE, cx + 60, cy);
        touch(edit.mWatermarkView, MotionEvent.ACTION_UP, cx + 60, cy);
        RectF delete = edit.mWatermarkView.getBank().get(0).detectDeleteRect;
        touch(edit.mWatermarkView, MotionEvent.ACTION_DOWN, delete.centerX(), delete.centerY());
        // A tap on the first copy's delete rectangle removes it, leaving one copy.
        touch(edit.mWatermarkView, MotionEvent.ACTION_UP, delete.centerX(), delete.centerY());
        assertEquals(1, edit.mWatermarkView.getBank().size());
        SeekBar opacity = (SeekBar) list(edit, R.id.watermark_list).getRootView().findViewById(R.id.progresss);
        opacity.setProgress(60);
        RectF left = edit.mWatermarkView.getBank().get(0).dstRect;
        touch(edit.mWatermarkView, MotionEvent.ACTION_DOWN, left.centerX(), left.centerY());
        touch(edit.mWatermarkView, MotionEvent.ACTION_UP, left.centerX(), left.centerY());
        opacity.setProgress(50);

        // The cast applies to centerX alone, and the rest is integer math from view pixels to
        // bitmap pixels. For example, a centre of 450.7 in a 900 px wide layout gives 450 × 320 /
        // 900 = 160.
        int x = (int) left.centerX() * 320 / edit.ratate_layout.getWidth();
        int y = (int) left.centerY() * 240 / edit.ratate_layout.getHeight();
        click(edit, R.id.apply);
        int mixed = edit.mainBitmap.getPixel(x, y);
        // High blue and low but non-zero red mean the watermark is drawn part-transparent over
        // grey. At half opacity, red would be about 0x80 / 2 = 0x40 and blue about (0x80 + 0xFF) /
        // 2 ≈ 0xBF, both inside these bounds.
        assertTrue(Color.blue(mixed) > 0x90 && Color.red(mixed) < 0x70);
        assertTrue(Color.red(mixed) > 0x10);
        // The corner lies outside the watermark and keeps the photo's grey.
        assertEquals(GREY, edit.mainBitmap.getPixel(5, 5));
        // The slider still accepts a change after apply without an exception ending the test.
        opacity.setProgress(30);
    }

    @Test
    public void downloadedLabelIsEditedAndArrivesOnce() throws Exception {
        // Tab 3, first row, after the center has listed two items.
        download(3, 0, 2);
        EditImageActivity edit = editor();
        click(edit, R.id.menu_label);
        LabelFragment label = null;
        for (Fragment f : edit.getSupportFragmentManager().getFragments()) {
            if (f instanceof LabelFragment) {
                label = (LabelFragment) f;
            }
        }
        // Detaching and reattaching the fragment rebuilds its view; the count of two afterwards
        // shows the downloaded label is listed only once after the rebuild.
        edit.getSupportFragmentManager().beginTransaction().detach(label).commitNow();
        edit.getSupportFragmentManager().beginTransaction().attach(label).commitNow();
        edit.bottomGallery.setCurrentItem(LabelFragment.INDEX);
        RecyclerView labels = list(edit, R.id.watermark_list);
        assertEquals(2, labels.getAdapter().getItemCount());
        tapCell(labels, 1);
        Intent open = shadowOf(edit).getNextStartedActivity();
        assertEquals(WatermarkEditActivity.class.getName(), open.getComponent().getClassName());
        // The label opens the shared text-editing activity with type 1.
        assertEquals(1, open.getIntExtra("type", 0));
        finishEditing(open, "");
        idle();
        // Confirming, even with empty text, adds the label to the watermark view.
        assertEquals(1, edit.mWatermarkView.getBank().size());

        click(edit, R.id.cancel_panel);
        assertEquals(0, edit.mode);
        click(edit, R.id.menu_label);
        tapCell(labels, 1);
        finishEditing(shadowOf(edit).getNextStartedActivity(), "十三");
        idle();
        // After a cancel and a second edit, the bank still holds one label, not two.
        assertEquals(1, edit.mWatermarkView.getBank().size());
    }

    @Test
    public void qrCodeIsMadeAndAdded() throws Exception {
        EditImageActivity edit = editor();
        click(edit, R.id.menu_qrcode);
        RecyclerView codes = list(edit, R.id.watermark_list);
        assertEquals(1, codes.getAdapter().getItemCount());
        // With no saved codes, the list holds a single cell and the empty tip is visible.
        assertEquals(View.VISIBLE, ((View) codes.getParent()).findViewById(R.id.empty_tips).getVisibility());
        tapCell(codes, 0);
        Screens.popup().findViewById(R.id.web).performClick();
        // This activity is started for a result, so its intent is read from the for-result record.
        Intent make = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(EditQrcodeActivity.class.getName(), make.getComponent().getClassName());
        EditQrcodeActivity qrcode = Robolectric.buildActivity(EditQrcodeActivity.class, make).setup().get();
        ((EditText) qrcode.findViewById(R.id.et_qrcode_text)).setText("http://thirteen.example");
        qrcode.findViewById(R.id.tv_right).performClick();
        idleUntil(qrcode::isFinishing);

        controller.pause().resume();
        // After the resume, the code made from the typed text joins the list as a second cell.
        assertEquals(2, codes.getAdapter().getItemCount());
        tapCell(codes, 1);
        assertEquals(1, edit.mWatermarkView.getBank().size());
        float cx = edit.mWatermarkView.getBank().get(0).dstRect.centerX();
        float cy = edit.mWatermarkView.getBank().get(0).dstRect.centerY();
        touch(edit.mWatermarkView, MotionEvent.ACTION_DOWN, cx, cy);
        touch(edit.mWatermarkView, MotionEvent.ACTION_UP, cx, cy);
        // Tapping the placed code switches the editor into the QR panel's mode.
        assertEquals(QRcodeFragment.INDEX, edit.mode);
        click(edit, R.id.apply);
        // Comparing with a fresh decode of the file shows that apply changed the editor's bitmap.
        assertFalse(BitmapFactory.decodeFile(photo.getPath()).sameAs(edit.mainBitmap));
    }

    @Test
    public void textIsTypedAndApplied() throws Exception {
        EditImageActivity edit = editor();
        click(edit, R.id.menu_text);
        assertEquals(View.VISIBLE, edit.findViewById(R.id.text_sticker_view).getVisibility());
        // The sticker view gets its first text item asynchronously, so the test waits for it
        // before typing.
        idleUntil(() -> ((TextStickerView2)
                edit.findViewById(R.id.text_sticker_view)).getBank().size() == 1);
        ((EditText) edit.findViewById(R.id.text_input)).setText("十三十三");
        click(edit, R.id.apply);
        assertFalse(BitmapFactory.decodeFile(photo.getPath()).sameAs(edit.mainBitmap));
        // The corner stays grey after the text is applied.
        assertEquals(GREY, edit.mainBitmap.getPixel(5, 5));
    }
}

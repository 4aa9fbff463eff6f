/*
 * Runs PosterEditActivity with native graphics so that drawn pixels can be read back. Each test
 * opens the editor the way a poster preview does and waits for its waiting dialog to close before
 * checking anything. Touches are sent as raw MotionEvents, and pictures are supplied by answering
 * the editor's last ACTION_GET_CONTENT request with a file. Results are checked by drawing a view
 * into a bitmap and sampling its pixels. For template p1, imageLayout's children 0, 1 and 2 are
 * the picture, QR-code and video slots, and itemLayout holds the text at index 0 and the official
 * watermark at index 1; the video tests need an ffmpeg executable on the path.
 */
package com.zenvenor.thirteen;

import static com.zenvenor.thirteen.Screens.flag;
import static com.zenvenor.thirteen.Screens.idleUntil;
import static com.zenvenor.thirteen.Screens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zenvenor.thirteen.activity.MineGoldActivity;
import com.zenvenor.thirteen.activity.MinePhoneLoginActivity;
import com.zenvenor.thirteen.activity.PosterEditActivity;
import com.zenvenor.thirteen.activity.SaveSuccessActivity;
import com.zenvenor.thirteen.bean.PostersByTypeBean;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import standin.BackendServer;

/** The poster editor: a template's texts, pictures, QR code, video, official watermark, saving. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PosterEditTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start().useAsProxy();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The editor as the poster preview opens it, once the template has loaded. */
    private static PosterEditActivity open(String posterId) throws Exception {
        // Only the id is filled in, through Gson, so every other field of the bean keeps its
        // default value.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PosterEditActivity.class).putExtra("bean",
                new Gson().fromJson("{\"id\":\"" + posterId + "\"}", PostersByTypeBean.DataBean.PostersListBean.class));
        PosterEditActivity edit = Robolectric.buildActivity(PosterEditActivity.class, intent).setup().get();
        // waitingDialog is read directly from the activity; the template counts as loaded once the
        // dialog stops showing.
        idleUntil(() -> !edit.waitingDialog.isShowing());
        return edit;
    }

    private static void touch(View v, int action, float x, float y) {
        // Down time and event time are both now; the final 0 is the meta state, meaning no
        // modifier keys.
        v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0));
    }

    private static void tap(View v) {
        // Down, move and up all happen at (5, 5), so the pointer never moves and the view sees a
        // tap.
        touch(v, MotionEvent.ACTION_DOWN, 5, 5);
        touch(v, MotionEvent.ACTION_MOVE, 5, 5);
        touch(v, MotionEvent.ACTION_UP, 5, 5);
    }

    private static Bitmap drawing(View v) {
        // The view must already be laid out, since a width or height of zero makes createBitmap
        // throw.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    /** A PNG of the bitmap in the app's files. */
    private static File png(Bitmap bitmap, String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // For PNG, which is lossless, the quality value of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Answers the picker that the editor opened last with the file. */
    private static void pick(PosterEditActivity edit, File file) {
        // Takes the next request started for a result, checks that it is a content picker, then
        // replies with the file's Uri as the result data.
        ShadowActivity.IntentForResult asked = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, asked.intent.getAction());
        shadowOf(edit).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    private static View slot(PosterEditActivity edit, int index) {
        return ((ViewGroup) edit.findViewById(R.id.imageLayout)).getChildAt(index);
    }

    /** A button of the pop-up that shows; null if none shows. */
    private static View popupButton(int id) {
        View popup = Screens.popup();
        // Returns null when no pop-up is showing, so payButtonSays can be polled before the pop-up
        // appears.
        return popup == null ? null : popup.findViewById(id);
    }

    private static boolean payButtonSays(String text) {
        View pay = popupButton(R.id.btn_paygodl_sure);
        return pay != null && text.equals(((TextView) pay).getText().toString());
    }

    @Test
    public void editsTheTemplatesText() throws Exception {
        PosterEditActivity edit = open("p1");
        ViewGroup items = (ViewGroup) edit.findViewById(R.id.itemLayout);
        // The template's background picture must be set, and the first item must be an EditText
        // holding the two-line template text.
        assertNotNull(((ImageView) edit.findViewById(R.id.posterIv)).getDrawable());
        EditText text = (EditText) items.getChildAt(0);
        assertEquals("十三\n海报", text.getText().toString());
        // Touching down on the text brings up the bottom bar with the style, colour and size tabs.
        touch(text, MotionEvent.ACTION_DOWN, 5, 5);
        assertEquals(View.VISIBLE, edit.findViewById(R.id.btmLayout).getVisibility());
        text.setText("新年快乐");

        // font2 must change the typeface, and font1 must reset it to Typeface.DEFAULT.
        Typeface before = text.getTypeface();
        edit.findViewById(R.id.txtStyle).performClick();
        edit.findViewById(R.id.font2).performClick();
        assertNotEquals(before, text.getTypeface());
        edit.findViewById(R.id.font1).performClick();
        assertEquals(Typeface.DEFAULT, text.getTypeface());

        edit.findViewById(R.id.txtColor).performClick();
        edit.findViewById(R.id.color_item3).performClick();
        assertEquals(edit.getResources().getColor(R.color.color_item3), text.getCurrentTextColor());
        edit.findViewById(R.id.color_item8).performClick();
        assertEquals(edit.getResources().getColor(R.color.color_item8), text.getCurrentTextColor());

        edit.findViewById(R.id.txtSize).performClick();
        SeekBar size = (SeekBar) edit.findViewById(R.id.progresss);
        // The seek bar's value is taken as the size in pixels: at max − 4, getTextSize must equal
        // max − 4 to within 0.01.
        size.setProgress(size.getMax() - 4);
        assertEquals(size.getMax() - 4, text.getTextSize(), 0.01);
    }

    @Test
    public void pictureFillsItsSlotAndMoves() throws Exception {
        PosterEditActivity edit = open("p1");
        View slot = slot(edit, 0);
        // Tapping an empty slot opens the picker, and a 400 by 300 red picture must then fill the
        // slot's centre.
        tap(slot);
        pick(edit, Screens.solid(Color.RED, 400, 300));
        Bitmap filled = drawing(slot);
        assertEquals(Color.RED, filled.getPixel(slot.getWidth() / 2, slot.getHeight() / 2));

        // Dragging 60 px right and down moves the picture, which leaves the pixel at (2, 2)
        // transparent.
        touch(slot, MotionEvent.ACTION_DOWN, 50, 50);
        touch(slot, MotionEvent.ACTION_MOVE, 110, 110);
        touch(slot, MotionEvent.ACTION_UP, 110, 110);
        assertEquals(Color.TRANSPARENT, drawing(slot).getPixel(2, 2));

        // On a filled slot the tap opens the pop-up: enlarging then rotating must change the
        // drawing, and the change button opens the picker again.
        tap(slot);
        popupButton(R.id.popLargeBtn).performClick();
        Bitmap larger = drawing(slot);
        popupButton(R.id.poprotateBtn).performClick();
        assertFalse(larger.sameAs(drawing(slot)));
        popupButton(R.id.popChangeBtn).performClick();
        pick(edit, Screens.solid(Color.GREEN, 400, 300));
        assertEquals(Color.GREEN, drawing(slot).getPixel(slot.getWidth() / 2, slot.getHeight() / 2));
        tap(slot);
        // Twelve shrink clicks in a row must still leave green at the slot's centre.
        for (int i = 0; i < 12; i++) {
            popupButton(R.id.popSamllBtn).performClick();
        }
        assertEquals(Color.GREEN, drawing(slot).getPixel(slot.getWidth() / 2, slot.getHeight() / 2));
    }

    @Test
    public void qrCodeIsRedrawnInThePostersColour() throws Exception {
        PosterEditActivity edit = open("p1");
        View slot = slot(edit, 1);
        tap(slot);
        // A plain red picture holds no QR code, so the editor shows a toast saying none was found.
        pick(edit, Screens.solid(Color.RED, 400, 300));
        idleUntil(() -> "没有识别二维码".equals(toast()));

        // Builds a real 200 by 200 QR code, black on white, pixel by pixel from zxing's BitMatrix.
        BitMatrix code = new QRCodeWriter().encode("http://thirteen.example/me", BarcodeFormat.QR_CODE, 200, 200);
        Bitmap picture = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                picture.setPixel(x, y, code.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        tap(slot);
        pick(edit, png(picture, "code.png"));
        int colour = edit.getResources().getColor(R.color.qrcode_color1);
        // The editor must redraw the code in qrcode_color1; the slot's middle row is scanned for
        // that colour on each poll until it appears.
        idleUntil(() -> {
            Bitmap drawn = drawing(slot);
            for (int x = 0; x < drawn.getWidth(); x++) {
                if (drawn.getPixel(x, drawn.getHeight() / 2) == colour) {
                    return true;
                }
            }
            return false;
        });
    }

    /** A 2 s test video made with ffmpeg, and what the device's media reader says of it. */
    private static File video(String name, String millis) throws Exception {
        // The file goes in the app's files directory; -y lets ffmpeg overwrite a file left there
        // by an earlier run.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        // lavfi's testsrc generates a 2 s pattern at 160 by 120 and 10 fps, and yuv420p sets the
        // pixel format of the output.
        Process p = new ProcessBuilder("ffmpeg", "-y", "-f", "lavfi", "-i", "testsrc=size=160x120:rate=10:duration=2",
                "-pix_fmt", "yuv420p", file.getPath()).redirectErrorStream(true).start();
        // Output is read to the end before waitFor so that a full pipe cannot stall ffmpeg, and an
        // exit code of 0 is required.
        p.getInputStream().readAllBytes();
        assertEquals(0, p.waitFor());
        // The shadow reports the given millis as the duration, not the file's real length, and a
        // magenta bitmap as frame 0, so each test chooses the length the editor sees.
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, millis);
        Bitmap frame = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.MAGENTA);
        ShadowMediaMetadataRetriever.addFrame(file.getPath(), 0, frame);
        return file;
    }

    @Test
    public void tooLongVideoIsRefused() throws Exception {
        PosterEditActivity edit = open("p1");
        tap(slot(edit, 2));
        // 12000 ms is over the limit, so the editor shows a toast asking for a video under 10
        // seconds.
        pick(edit, video("long.mp4", "12000"));
        idleUntil(() -> "请选择10秒以下的视频文件！".equals(toast()));
    }

    @Test
    public void videoPosterIsComposedWithFfmpeg() throws Exception {
        PosterEditActivity edit = open("p1");
        View slot = slot(edit, 2);
        tap(slot);
        pick(edit, video("short.mp4", "2000"));
        // Once the clip is in place the slot's tag reads VideoImageView and the waiting dialog has
        // closed.
        idleUntil(() -> "VideoImageView".equals(slot.getTag()) && !edit.waitingDialog.isShowing());
        edit.findViewById(R.id.titleSaveTv).performClick();
        Intent[] saved = new Intent[1];
        // The started intent is polled for because it appears only after the video is composed;
        // intents with no component are skipped.
        idleUntil(() -> {
            Intent started = shadowOf(edit).getNextStartedActivity();
            if (started != null && started.getComponent() != null) {
                saved[0] = started;
            }
            return saved[0] != null;
        });
        assertEquals(SaveSuccessActivity.class.getName(), saved[0].getComponent().getClassName());
        // Type 5 marks a video save, and filePath must point to a non-empty .mp4 file.
        assertEquals("5", saved[0].getStringExtra("type"));
        File mp4 = new File(saved[0].getStringExtra("filePath"));
        assertTrue(mp4.getName().endsWith(".mp4") && mp4.length() > 0);
    }

    @Test
    public void savesThePosterAsAPicture() throws Exception {
        PosterEditActivity edit = open("p1");
        // Without a video, the save is complete when performClick returns: type 2, a decodable
        // picture as wide as bgLay, and the editor finishing.
        edit.findViewById(R.id.titleSaveTv).performClick();
        Intent saved = shadowOf(edit).getNextStartedActivity();
        assertEquals("2", saved.getStringExtra("type"));
        Bitmap poster = BitmapFactory.decodeFile(saved.getStringExtra("filePath"));
        assertEquals(edit.findViewById(R.id.bgLay).getWidth(), poster.getWidth());
        assertTrue(edit.isFinishing());
        // The success screen built from the same intent must show the saved picture.
        SaveSuccessActivity success = Robolectric.buildActivity(SaveSuccessActivity.class, saved).setup().get();
        assertNotNull(((ImageView) success.findViewById(R.id.iv_save_success)).getDrawable());
    }

    @Test
    public void officialWatermarkGoesForLoginAndGold() throws Exception {
        PosterEditActivity edit = open("p1");
        // Logged out, the watermark button opens phone login.
        edit.findViewById(R.id.titleMarkTv).performClick();
        assertEquals(MinePhoneLoginActivity.class.getName(),
                shadowOf(edit).getNextStartedActivity().getComponent().getClassName());

        Screens.register(server, "13600136000", "abc123");
        // After registering, the editor is reopened; itemLayout's second child is the watermark.
        edit = open("p1");
        View mark = ((ViewGroup) edit.findViewById(R.id.itemLayout)).getChildAt(1);
        edit.findViewById(R.id.titleMarkTv).performClick();
        // With no gold the pay button reads gold recharge and opens MineGoldActivity.
        idleUntil(() -> payButtonSays("金币充值"));
        popupButton(R.id.btn_paygodl_sure).performClick();
        assertEquals(MineGoldActivity.class.getName(),
                shadowOf(edit).getNextStartedActivity().getComponent().getClassName());

        // After a 30 gold credit the button reads confirm payment; paying shows a success toast
        // and hides the watermark.
        server.credit(flag().getString("id", null), 30);
        edit.findViewById(R.id.titleMarkTv).performClick();
        idleUntil(() -> payButtonSays("确认支付"));
        popupButton(R.id.btn_paygodl_sure).performClick();
        idleUntil(() -> "官方水印移除成功".equals(toast()));
        assertEquals(View.GONE, mark.getVisibility());

        // Reopening p1 and pressing the watermark button must hide the watermark again, and for p2
        // the same press must hide it too.
        PosterEditActivity again = open("p1");
        again.findViewById(R.id.titleMarkTv).performClick();
        idleUntil(() -> ((ViewGroup) again.findViewById(R.id.itemLayout)).getChildAt(1).getVisibility() == View.GONE);

        PosterEditActivity free = open("p2");
        free.findViewById(R.id.titleMarkTv).performClick();
        idleUntil(() -> ((ViewGroup) free.findViewById(R.id.itemLayout)).getChildAt(1).getVisibility() == View.GONE);
    }
}

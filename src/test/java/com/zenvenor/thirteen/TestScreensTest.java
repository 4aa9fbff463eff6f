/*
 * Starts screens with Robolectric and checks that each does its work: the paint screen holds a
 * DrawView, the poster editor's buttons change the rendered picture, and the video screen and
 * format service run ffmpeg until they report completion. Native graphics mode gives real pixels,
 * so drawing renders a view into a bitmap and sameAs compares two renders. Before the video test
 * starts its screen, it writes the input clips into external storage with the ffmpeg program. It
 * also registers their durations with Robolectric's metadata retriever, which reads no real files.
 */
package com.zenvenor.thirteen;

import static com.zenvenor.thirteen.Screens.idleUntil;
import static com.zenvenor.thirteen.Screens.solid;
import static com.zenvenor.thirteen.Screens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvenor.thirteen.activity.PosterEditImageBtnActivity;
import com.zenvenor.thirteen.activity.PuzzlePaintAct;
import com.zenvenor.thirteen.service.VideoFormatService;
import com.zenvenor.thirteen.video.MainActivity;
import com.zenvenor.thirteen.view.DrawView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

/** The app's test screens, which nothing in the app starts. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TestScreensTest {

    @Test
    public void paintScreenDraws() {
        PuzzlePaintAct paint = Robolectric.buildActivity(PuzzlePaintAct.class).setup().get();
        assertEquals(DrawView.class, ((ViewGroup) paint.findViewById(R.id.root)).getChildAt(0).getClass());
    }

    private static Bitmap drawing(View v) {
        // Uses the view's laid-out size; a view with zero width or height would make createBitmap
        // throw.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    @Test
    public void buttonsMoveTurnAndZoomThePicture() {
        PosterEditImageBtnActivity screen = Robolectric.buildActivity(PosterEditImageBtnActivity.class).setup().get();
        View picture = ((ViewGroup) screen.findViewById(R.id.imageid)).getChildAt(0);
        // Each button must change the picture from how it looked just before that click.
        for (int id : new int[] {R.id.buttonLeft, R.id.buttonRotationRight, R.id.buttonEnlarge}) {
            Bitmap before = drawing(picture);
            screen.findViewById(id).performClick();
            assertFalse(before.sameAs(drawing(picture)));
        }
        // The first picture has now had left, enlarge and two right turns; the fresh screen below
        // gets left and two right turns without enlarge, so the renders differ only if the zoom
        // survived the later turn.
        screen.findViewById(R.id.buttonRotationRight).performClick();
        PosterEditImageBtnActivity unzoomed = Robolectric.buildActivity(PosterEditImageBtnActivity.class).setup().get();
        for (int id : new int[] {R.id.buttonLeft, R.id.buttonRotationRight, R.id.buttonRotationRight}) {
            unzoomed.findViewById(id).performClick();
        }
        assertFalse(drawing(picture).sameAs(drawing(((ViewGroup) unzoomed.findViewById(R.id.imageid)).getChildAt(0))));
    }

    @Test
    public void videoScreenRunsFfmpeg() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        for (String name : new String[] {"out5.mp4", "out3.mp4", "out2.mp4"}) {
            File video = new File(root, name);
            Process p = new ProcessBuilder("ffmpeg", "-y", "-f", "lavfi", "-i", "testsrc=size=160x120:rate=10:duration=1",
                    "-f", "lavfi", "-i", "sine=duration=1", "-pix_fmt", "yuv420p", video.getPath()).redirectErrorStream(true).start();
            // Reading the output to its end keeps ffmpeg from stalling on a full pipe before
            // waitFor.
            p.getInputStream().readAllBytes();
            p.waitFor();
            // Durations are in milliseconds: out2.mp4 reports 2000, the other two report 1000.
            ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION,
                    name.equals("out2.mp4") ? "2000" : "1000");
        }
        Files.copy(solid(Color.RED, 200, 200).toPath(), new File(root, "temp.png").toPath());
        MainActivity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Calls the click handler directly, with no view.
        screen.run(null);
        TextView msg = (TextView) screen.findViewById(R.id.msgTv);
        idleUntil(() -> "执行完成".equals(msg.getText().toString()));
        // The completion toast must end in 0.
        assertEquals("FFmpeg 命令行执行完成...0", toast());
    }

    @Test
    public void formatServiceRunsFfmpeg() throws Exception {
        Robolectric.buildService(VideoFormatService.class).create().startCommand(0, 1);
        idleUntil(() -> "结束".equals(toast()));
    }
}

// Stand-in for ffmpegstudy's FfmpegUtils (com.ihubin.ffmpegstudy), an ffmpeg wrapper that no registry serves. It
// hands the command line on to the real ffmpeg program (Debian's package): the last layer of the list is the
// poster picture, the base of the video; each video before it is scaled to its slot and laid over it. The
// progress dialog follows ffmpeg's progress; when the video is written, diss gets its path.
package com.ihubin.ffmpegstudy;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class FfmpegUtils {
    private final List<VideoBean> layers;
    private final ProgressDialog dialog;
    private final Handler main = new Handler(Looper.getMainLooper());
    private DissDia dissDia;

    public FfmpegUtils(Context context, List<VideoBean> layers, ProgressDialog dialog) {
        this.layers = layers;
        this.dialog = dialog;
    }

    public void setDissDia(DissDia dissDia) {
        this.dissDia = dissDia;
    }

    /** Composes the video; runs on the caller's (worker) thread. */
    public void sizeVideo() {
        VideoBean poster = layers.get(layers.size() - 1);
        File out = new File(new File(poster.getPath()).getParentFile(), "video_" + System.currentTimeMillis() + ".mp4");
        double seconds = 0;
        List<String> cmd = new ArrayList<>();
        cmd.add("ffmpeg");
        cmd.add("-y");
        cmd.add("-loop");
        cmd.add("1");
        cmd.add("-i");
        cmd.add(poster.getPath());
        StringBuilder filter = new StringBuilder("[0:v]scale=" + even(poster.getWidth()) + ":" + even(poster.getHeight()) + "[b0]");
        for (int i = 0; i < layers.size() - 1; i++) {
            VideoBean v = layers.get(i);
            seconds = Math.max(seconds, duration(v.getPath()));
            cmd.add("-i");
            cmd.add(v.getPath());
            filter.append(";[").append(i + 1).append(":v]scale=").append(v.getWidth()).append(':').append(v.getHeight())
                    .append("[v").append(i + 1).append("];[b").append(i).append("][v").append(i + 1).append("]overlay=")
                    .append(v.getX()).append(':').append(v.getY()).append(":eof_action=pass[b").append(i + 1).append(']');
        }
        cmd.add("-filter_complex");
        cmd.add(filter.toString());
        cmd.add("-map");
        cmd.add("[b" + (layers.size() - 1) + "]");
        cmd.add("-map");
        cmd.add("1:a?");
        cmd.add("-t");
        cmd.add(String.valueOf(seconds));
        cmd.add("-pix_fmt");
        cmd.add("yuv420p");
        cmd.add(out.getPath());
        if (run(cmd, seconds) == 0 && out.length() > 0) {
            if (dissDia != null) {
                dissDia.diss(out.getPath());
            }
        } else {
            main.post(new Runnable() {
                @Override
                public void run() {
                    dialog.dismiss();
                }
            });
        }
    }

    private static int even(int n) {
        return n - n % 2;
    }

    /** The length of a video in seconds, as ffprobe reads it; 0 if it can't. */
    private static double duration(String path) {
        try {
            Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of",
                    "csv=p=0", path).redirectErrorStream(true).start();
            BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
            String line = in.readLine();
            p.waitFor();
            return Double.parseDouble(line.trim());
        } catch (IOException | InterruptedException | RuntimeException e) {
            return 0;
        }
    }

    /** Runs ffmpeg, moving the dialog from 80 towards 100 as it writes; its exit code, -1 if it can't run. */
    private int run(List<String> cmd, double seconds) {
        return FFmpegKit.run(cmd, seconds, new FFmpegKit.Progress() {
            @Override
            public void percent(final int percent) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        dialog.setProgress(80 + percent / 5);
                    }
                });
            }
        });
    }

    public interface DissDia {
        void diss(String path);
    }
}

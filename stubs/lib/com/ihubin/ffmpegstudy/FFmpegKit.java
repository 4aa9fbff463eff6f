// Stand-in for ffmpegstudy's FFmpegKit (com.ihubin.ffmpegstudy), an ffmpeg wrapper that no registry serves. It hands
// the command line on to the real ffmpeg program (Debian's package) off the main thread; onStart, onProgress
// (percent of the longest input that is written) and onEnd (ffmpeg's exit code, -1 if it can't run) arrive on the
// main thread.
package com.ihubin.ffmpegstudy;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FFmpegKit {
    private static final Pattern DURATION = Pattern.compile("Duration: (\\d+):(\\d+):(\\d+\\.\\d+)");
    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):(\\d+\\.\\d+)");

    public static void execute(final String[] cmd, final KitInterface kit) {
        final Handler main = new Handler(Looper.getMainLooper());
        main.post(new Runnable() {
            @Override
            public void run() {
                kit.onStart();
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                final int result = FFmpegKit.run(Arrays.asList(cmd), 0, new Progress() {
                    @Override
                    public void percent(final int percent) {
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                kit.onProgress(percent);
                            }
                        });
                    }
                });
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        kit.onEnd(result);
                    }
                });
            }
        }).start();
    }

    public void executeCmd(String[] cmd, KitInterface kit) {
        execute(cmd, kit);
    }

    private static double seconds(Matcher m) {
        return Integer.parseInt(m.group(1)) * 3600 + Integer.parseInt(m.group(2)) * 60 + Double.parseDouble(m.group(3));
    }

    /**
     * Runs ffmpeg on the calling thread: the percent written of the given seconds (0: of the longest input, as
     * ffmpeg reads it) goes to progress; answers ffmpeg's exit code, -1 if it can't run.
     */
    static int run(List<String> cmd, double seconds, Progress progress) {
        try {
            Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
            BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
            double total = seconds;
            for (String line; (line = in.readLine()) != null; ) {
                Matcher duration = DURATION.matcher(line);
                if (seconds == 0 && duration.find()) {
                    total = Math.max(total, seconds(duration));
                }
                Matcher time = TIME.matcher(line);
                if (time.find() && total > 0) {
                    progress.percent((int) (100 * Math.min(1, seconds(time) / total)));
                }
            }
            return p.waitFor();
        } catch (IOException | InterruptedException e) {
            return -1;
        }
    }

    interface Progress {
        void percent(int percent);
    }

    public interface KitInterface {
        void onStart();

        void onProgress(int percent);

        void onEnd(int result);
    }
}

/*
 * A started Android service that, on each start request, converts one fixed MP4 file into a new
 * FLV file under PuzzleUtils.PUZZLE_PATH. It builds an ffmpeg argument list and hands it to
 * FFmpegKit. The kit is created in onCreate, which Android runs before the first onStartCommand.
 * Start and end are reported through a callback that logs and shows a toast.
 */
package com.zenvenor.thirteen.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.Toast;

import com.zenvenor.thirteen.util.PuzzleUtils;
import com.ihubin.ffmpegstudy.FFmpegKit;

public class VideoFormatService extends Service {

    /**
     * Created once per service instance in onCreate and reused by every start request.
     */
    private FFmpegKit kit;

    public VideoFormatService() {
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind, so the service is driven only through start
        // requests.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        kit = new FFmpegKit();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        //将mp4格式转为flv格式
        String inputAdd = "/storage/emulated/0/puzzleImages/1504683667890.mp4";
        // The name is timestamped, so each start writes a new file; a start at millisecond 1000
        // gives PUZZLE_PATH + "1000.flv".
        String outPutAdd = PuzzleUtils.PUZZLE_PATH + System.currentTimeMillis() + ".flv";
        // Sized to exactly the fifteen entries filled below. Adding an option without growing the
        // array throws ArrayIndexOutOfBoundsException.
        String[] commandArr = new String[15];
        int i = 0;
        commandArr[i++] = "ffmpeg";
        commandArr[i++] = "-i";
        commandArr[i++] = inputAdd;
        // -y lets ffmpeg overwrite an existing output without asking. The following pairs set
        // audio bitrate, audio sample rate, quality scale, frame size and frame rate.
        commandArr[i++] = "-y";
        commandArr[i++] = "-ab";
        commandArr[i++] = "32";
        commandArr[i++] = "-ar";
        commandArr[i++] = "22050";
        commandArr[i++] = "-qscale";
        commandArr[i++] = "10";
        commandArr[i++] = "-s";
        commandArr[i++] = "368x640";
        commandArr[i++] = "-r";
        commandArr[i++] = "15";
        commandArr[i++] = outPutAdd;
        for (i = 0; i < commandArr.length; i++) {
            Log.i("change ----", commandArr[i]);
        }
        Log.i("video转后地址", outPutAdd);
        kit.executeCmd(commandArr, new FFmpegKit.KitInterface() {
            @Override
            public void onStart() {
                Log.i("video转换", "start");
                Toast.makeText(getApplicationContext(), "开始", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onProgress(int percent) {

            }

            @Override
            public void onEnd(int result) {
                Log.i("video转换", "end");
                Toast.makeText(getApplicationContext(), "结束", Toast.LENGTH_SHORT).show();
            }
        });
        return super.onStartCommand(intent, flags, startId);
    }
}

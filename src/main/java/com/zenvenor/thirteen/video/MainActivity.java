/*
 * Builds and runs an ffmpeg command that overlays several clips and one image, all taken from the
 * external storage root, onto the first clip and mixes their audio into out.mp4. run fills a list
 * of VideoBean entries and reads each clip's duration. It then assembles the argument array from
 * the input pairs, a chained scale-and-overlay filter, an amix filter and the output path.
 * FFmpegKit.execute reports start, progress and end to msgTv, which onCreate must bind first.
 */
package com.zenvenor.thirteen.video;

import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvenor.thirteen.R;
import com.ihubin.ffmpegstudy.FFmpegKit;
import com.ihubin.ffmpegstudy.VideoBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MainActivity extends AppCompatActivity {
    private TextView msgTv;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_main);
        msgTv=(TextView)findViewById(R.id.msgTv);
    }

    /**
     * Entry order matters: index 0 is the base picture, later entries are drawn over earlier ones,
     * and the image must stay last because the duration loop and voiceNum both skip the final
     * index.
     */
    public void run(View v){
        String path= Environment.getExternalStorageDirectory().getPath();
        Log.e("PATH", path);
        VideoBean videoBean1=new VideoBean();
        videoBean1.setPath(path+"/"+"out5.mp4");
        videoBean1.setX(0);
        videoBean1.setY(0);
        videoBean1.setHeight(200);
        videoBean1.setWidth(200);
        VideoBean videoBean2=new VideoBean();
        videoBean2.setPath(path+"/"+"out3.mp4");
        videoBean2.setX(150);
        videoBean2.setY(100);
        videoBean2.setHeight(200);
        videoBean2.setWidth(200);
        VideoBean videoBean3=new VideoBean();
        videoBean3.setPath(path+"/"+"out3.mp4");
        videoBean3.setX(300);
        videoBean3.setY(300);
        videoBean3.setHeight(200);
        videoBean3.setWidth(200);
        VideoBean videoBean5=new VideoBean();
        videoBean5.setPath(path+"/"+"out2.mp4");
        videoBean5.setX(150);
        videoBean5.setY(150);
        videoBean5.setHeight(300);
        videoBean5.setWidth(300);
        VideoBean videoBean4=new VideoBean();
        videoBean4.setPath(path+"/"+"temp.png");
        videoBean4.setX(0);
        videoBean4.setY(0);
        videoBean4.setHeight(200);
        videoBean4.setWidth(200);
        List<VideoBean> fileList=new ArrayList<VideoBean>();
        fileList.add(videoBean1);
        fileList.add(videoBean2);
        fileList.add(videoBean3);
        fileList.add(videoBean5);
        fileList.add(videoBean4);
        //ffmpeg、输出文件以及两组 -filter_complex 参数共六项
        int BASE_CONNAND_NUM=6;
        // With five entries this gives 5*2+6 = 16 slots: index 0 for ffmpeg, 1 to 10 for the
        // -i/path pairs, 11 to 14 for the two filter options and their values, and 15 for the
        // output.
        int TOTAL_COMMAND_NUM=fileList.size()*2+BASE_CONNAND_NUM;
        String[]commandArr=new String[TOTAL_COMMAND_NUM];
        MediaMetadataRetriever mmr=new MediaMetadataRetriever();
        int max_duration=0;
        int max_index=0;
        // A file without duration metadata makes Integer.valueOf throw NumberFormatException.
        for (int i=0;i<fileList.size();i++){
            if(i!=fileList.size()-1){//图片没有时间
                fileList.get(i).getPath();
                mmr.setDataSource(fileList.get(i).getPath());
                String duration=mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);//时长为毫秒
                int   duration_int2=Integer.valueOf(duration);
                if(duration_int2>max_duration){
                    max_duration=duration_int2;
                    max_index=i;
                }
            }
        }
        // release sits in its own try, so a failure there does not stop the command from being
        // built.
        try {
            mmr.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Audio mix inputs count every entry except the trailing image; the mix lasts as the longest clip.
        int voiceNum=fileList.size()-1;
        // With five entries voiceNum is 4, giving
        // amix=inputs=4:duration=longest:dropout_transition=4,volume=1, where ffmpeg reads
        // dropout_transition as 4 seconds.
        String voiceStr="amix=inputs="+voiceNum+":duration=longest"+
                ":dropout_transition="+voiceNum+",volume=1";

        String commandCore=null;
        // Index 0 adds nothing here because input 0 is only referenced as [0:v] by the first
        // overlay. Each later entry is scaled to [vN] and overlaid on the previous result,
        // labelled [mainN] so the next step can chain onto it.
        for(int i=0;i<fileList.size();i++){

            // For the sample list this yields
            // [1:v]scale=200:200[v1];[0:v][v1]overlay=150:100[main1];.
            if(i==1){
                commandCore="["+i+":v]scale="+fileList.get(i).getWidth()+":"+fileList.get(i).getHeight()+"[v"+i+"]"+";"+"[0:v]"+"["+"v"+i+"]"
                        +"overlay="+fileList.get(i).getX()+":"+fileList.get(i).getY()+"[main1];";
            }else if(i>1){
                // The final overlay gets no output label, so its result becomes the graph's
                // output; here that is [main3][v4]overlay=0:0, which puts temp.png on top.
                if(i==fileList.size()-1){
                    commandCore=commandCore+"["+i+":"+"v]"+"scale="+fileList.get(i).getWidth()+":"+fileList.get(i).getHeight()+"[v"+i+"]"+";"+
                            "["+"main"+(i-1)+"]"+"["+"v"+i+"]"+"overlay="+fileList.get(i).getX()+":"+fileList.get(i).getY();
                }else {
                    commandCore=commandCore+"["+i+":"+"v]"+"scale="+fileList.get(i).getWidth()+":"+fileList.get(i).getHeight()+"[v"+i+"]"+";"+
                            "["+"main"+(i-1)+"]"+"["+"v"+i+"]"+"overlay="+fileList.get(i).getX()+":"+fileList.get(i).getY()+"["+"main"+i+"]"+";";

                }

            }
        }
        commandArr[0]="ffmpeg";
        int num=0;

        // num is pre-incremented, so the pairs fill indices 1 through size*2, ahead of the fixed
        // slots.
        for(int i=0;i<fileList.size();i++){
            commandArr[++num]="-i";
            commandArr[++num]=fileList.get(i).getPath();
        }
        commandArr[fileList.size()*2+1]="-filter_complex";
        commandArr[fileList.size()*2+2]=commandCore;
        commandArr[fileList.size()*2+3]="-filter_complex";
        commandArr[fileList.size()*2+4]=voiceStr;
        commandArr[fileList.size()*2+5]=path+"/"+"out.mp4";
        Log.i("command",Arrays.toString(commandArr));
        // commandS, commandS1 and s are prepared alongside the main command, but only commandArr
        // is passed to execute.
        String[]commandS={"ffmpeg", "-i", path+"/"+"out5.mp4",
                "-i", path+"/"+"out1.mp4", "-i", path+"/"+"out4.mp4", "-i", path+"/"+"temp.png", "-filter_complex",
                "[2:v]scale=200:200[s3];[0:v][s3]overlay=50:50[n];[1:v]scale=300:300[s];[n][s]overlay=300:300[btm];[3:v]scale=500:500[pic];[btm][pic]overlay=0:0",
                "-filter_complex", "amix=inputs=3:duration=first:dropout_transition=3,volume=1", path+"/"+"out.mp4"};

         String[] commandS1={"ffmpeg", "-f", "image2",  "-r",
                 "25","-loop", "1", "-i", path+"/"+"temp.png",  "-r", "25", "-t", "10", "-s", "576x720" , "-b", "200k" ,
                 "-pix_fmt", "yuvj420p", path+"/"+"test.mp4"};//-t 是时间
        String[]s={"ffmpeg", "-i", path+"/"+"out1.mp4","-s","720x1280",path+"/"+"size.mp4"};
        // Anything thrown by execute is printed and leaves msgTv unchanged.
        try {
            FFmpegKit.execute(commandArr, new FFmpegKit.KitInterface() {
                @Override
                public void onStart() {
                    Toast.makeText(MainActivity.this,"FFmpeg 命令行开始执行了...",Toast.LENGTH_SHORT).show();
                    msgTv.setText("开始执行");
                }

                @Override
                public void onProgress(int progress) {
                    Toast.makeText(MainActivity.this,"FFmpeg 命令行执行进度..."+progress,Toast.LENGTH_SHORT).show();
                    Log.i("progress","............"+progress);
                    msgTv.setText("执行过程中");
                }

                @Override
                public void onEnd(int result) {
                    Toast.makeText(MainActivity.this,"FFmpeg 命令行执行完成..."+result,Toast.LENGTH_SHORT).show();
                    msgTv.setText("执行完成");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }
}

/*
 * Shows one collected poster scaled to a fixed width and lets the user either open it in the
 * poster editor or remove it from the favourites. The poster comes from the "bean" intent extra,
 * and tapping the background closes the screen. A successful unfavourite request moves the poster
 * id between the two id lists in PuzzleUtils and posts the caller's "position" extra and an
 * updated User on the EventBus. It also lowers the stored collected count and closes the screen.
 */
package com.zenvenor.thirteen.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zenvenor.thirteen.R;
import com.zenvenor.thirteen.ThirteenApplication;
import com.zenvenor.thirteen.bean.PostersByTypeBean;
import com.zenvenor.thirteen.bean.UpLoadPic;
import com.zenvenor.thirteen.bean.User;
import com.zenvenor.thirteen.util.PuzzleUtils;
import com.zenvenor.thirteen.util.Tool;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.DbManager;
import org.xutils.common.Callback;
import org.xutils.common.Callback.Cancelable;
import org.xutils.ex.DbException;
import org.xutils.x;

public class CancleCollectedActivity extends PuzzleBaseActivity implements View.OnClickListener {

    private Context context;
    private RelativeLayout rootLayout;
    private ImageButton useIb;
    private ImageButton reUSE;
    /**
     * Poster passed in by the caller; it must be present, because onCreate reads its size and
     * image path at once.
     */
    private PostersByTypeBean.DataBean.PostersListBean bean;
    /**
     * Display size in pixels, derived in onCreate so the poster keeps its aspect ratio.
     */
    private float imageHeight;
    private float imageWidth;

    private ImageView imageIV;
    private Cancelable mPostCancleableList;
    private Cancelable mPostCancleableCancle;

    //创建数据库管理对象
    private DbManager mDbManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which is why this call comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_cancle_collected);
        context=this;
        bean = (PostersByTypeBean.DataBean.PostersListBean) getIntent().getSerializableExtra("bean");
        useIb= (ImageButton) findViewById(R.id.usecancle_Ib);
        reUSE= (ImageButton) findViewById(R.id.reusecancle);
        useIb.setOnClickListener(this);
        reUSE.setOnClickListener(this);
        rootLayout= (RelativeLayout) findViewById(R.id.activity_cancle_collected);
        rootLayout.setOnClickListener(this);

        //获取可用宽度
        imageWidth = getResources()
                .getDimension(R.dimen.poster_sample_image_width);

        // Maps the poster's own width onto the available width: e.g. a 300 px dimension and a
        // 600-wide poster give a scale of 0.5, so a 900-high poster is shown 450 px high.
        float imageScale = imageWidth/bean.getWidth();
        imageHeight = bean.getHeight()*imageScale;

        imageIV = (ImageView) findViewById(R.id.imageIV);
        // The bean's image path is appended to the server base address.
        String bgUrl = "http://app.posterapp.example:8080/13"+bean.getImage();
        // resize uses the computed size truncated to int, and centerCrop fills that box.
        Picasso.with(context)
                .load(bgUrl)
                .centerCrop()
                .resize((int) imageWidth, (int)imageHeight)
                .into(imageIV);

        //初始化数据库操作对象
        mDbManager = x.getDb(((ThirteenApplication)getApplicationContext()).getDaoConfig());

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Tapping the root layout outside the buttons closes the screen.
            case R.id.activity_cancle_collected:
                finish();
                break;
            //可以进行编辑图片
            case R.id.usecancle_Ib:
                // Opens the editor with the same bean, and this screen stays open behind it.
                Intent intent=new Intent();
                intent.setClass(context, PosterEditActivity.class);
                intent.putExtra("bean",this.bean);
                startActivity(intent);
                break;

            //取消收藏
            case R.id.reusecancle:
                // The request body pairs the account id from the "flag" preferences (empty if
                // absent) with this poster's id.
                JSONObject json=new JSONObject();
                try {
                    json.put("userId",getSharedPreferences("flag",MODE_PRIVATE).getString("id",""));
                    json.put("posterId",bean.getId());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mPostCancleableCancle = x.http().post(Tool.getParams(json.toString(),CancleCollectedActivity.this,"http://app.posterapp.example:8080/13/rest/poster/unfavorite.shtml"), new Callback.CacheCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Gson gson=new Gson();
                        UpLoadPic poster = gson.fromJson(result, UpLoadPic.class);
                        // The server message is shown whatever ret is; only a ret of 1 changes
                        // local state.
                        Toast.makeText(CancleCollectedActivity.this, poster.getMsg(), Toast.LENGTH_SHORT).show();
                        if (poster.getRet()==1){
                            // Guarded so that a repeated success for the same id neither adds it
                            // again to the uncollected list nor touches the collected list.
                            if (!PuzzleUtils.noCollectPosterIdList.contains(bean.getId())) {
                                PuzzleUtils.collectPosterIdList.remove(bean.getId());
                                PuzzleUtils.noCollectPosterIdList.add(bean.getId());
                            }

                            Log.d("cole",""+getIntent().getStringExtra("position"));
                            // Posts the position string the caller put in the intent, or null if
                            // it set none, to String subscribers.
                            EventBus.getDefault().post(getIntent().getStringExtra("position"));


                            try {
                                mDbManager.findAll(User.class).get(0).getId();
                                User user = mDbManager.findById(User.class, getSharedPreferences("flag", MODE_PRIVATE).getString("id", ""));
                                user.setHeadImg(mDbManager.findAll(User.class).get(0).getHeadImg());
                                user.setNikename(mDbManager.findAll(User.class).get(0).getNikename());//如果发生变化在此处添加
                                // The new count is the caller's "size" extra minus one, e.g. 5
                                // becomes 4; without the extra it becomes -1. update writes only
                                // this column.
                                user.setCollected(getIntent().getIntExtra("size",0) - 1);        //收藏的数目 在此处 发生了变化
                                mDbManager.update(user, "collected");
                                // Broadcast after the database write, so subscribers receive the
                                // count that was just stored.
                                EventBus.getDefault().post(user);
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                            finish();


                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        // A network failure shows the shared net_hint string and leaves the lists
                        // and database untouched.
                        Toast.makeText(CancleCollectedActivity.this,R.string.net_hint,Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {

                    }

                    @Override
                    public boolean onCache(String result) {
                        return false;
                    }
                });

                break;
        }

    }
}

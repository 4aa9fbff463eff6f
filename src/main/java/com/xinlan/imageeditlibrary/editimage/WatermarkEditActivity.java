/*
 * In onCreate, the Material row named by "id" is looked up and its "temp" image is loaded into
 * picture by Picasso in the background. onClick then takes that loaded bitmap, adds the typed
 * words under it, saves it in WATERMARK and sends the path in a local broadcast whose action
 * depends on "type". The ImageView is what links the two steps: "完成" waits until it holds a
 * bitmap.
 */
package com.xinlan.imageeditlibrary.editimage;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.xinlan.imageeditlibrary.R;
import com.xinlan.imageeditlibrary.editimage.fragment.MosaicFragment;
import com.xinlan.imageeditlibrary.editimage.utils.Contants;
import com.xinlan.imageeditlibrary.editimage.utils.SqlUtil;

import org.xutils.common.util.KeyValue;
import org.xutils.db.sqlite.SqlInfo;
import org.xutils.db.table.DbModel;
import org.xutils.ex.DbException;

import java.io.File;

/**
 * 编辑水印: a downloaded watermark ("id"; a label with "type" 1) with the user's own words under it; "完成" keeps
 * the result as a picture and sends its "path" back to the panel that opened it.
 */
public class WatermarkEditActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView picture;
    private EditText words;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_watermark_edit);
        ((TextView) findViewById(R.id.tv_title)).setText(getIntent().getIntExtra("type", 0) == 1 ? "编辑标签" : "编辑水印");
        TextView done = (TextView) findViewById(R.id.tv_right);
        done.setText("完成");
        done.setOnClickListener(this);
        findViewById(R.id.iv_left).setOnClickListener(this);
        picture = (ImageView) findViewById(R.id.iv_watermark);
        words = (EditText) findViewById(R.id.et_watermark_text);
        SqlInfo sql = new SqlInfo("select * from Material where id = ?");
        // The id goes in as a bound argument, not pasted into the SQL text.
        sql.addBindArg(new KeyValue("id", getIntent().getStringExtra("id")));
        try {
            DbModel material = SqlUtil.db.findDbModelFirst(sql);
            // With no matching row nothing is loaded, so "完成" keeps answering "正在加载".
            if (material != null) {
                Picasso.with(this).load("http://images.example:8080/13" + material.getString("temp")).into(picture);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_left) {
            finish();
            return;
        }
        // Until Picasso has set a bitmap, the drawable is not a BitmapDrawable, so there is
        // nothing to draw from yet.
        if (!(picture.getDrawable() instanceof BitmapDrawable)) {
            Toast.makeText(this, "正在加载", Toast.LENGTH_SHORT).show();
            return;
        }
        Bitmap source = ((BitmapDrawable) picture.getDrawable()).getBitmap();
        String text = words.getText().toString().trim();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(source.getHeight() / 3f);
        paint.setTextAlign(Paint.Align.CENTER);
        // The text is a third of the picture's height and gets a strip 1.4 times that size. A
        // 300-high picture gives size 100 and a 140 strip, so the result is 440 high with the
        // baseline at 300 + 100 = 400. Empty text adds no strip.
        int textHeight = text.isEmpty() ? 0 : (int) (paint.getTextSize() * 1.4f);
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight() + textHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(source, 0, 0, null);
        // With centre alignment, x is the midpoint of the picture rather than the text's left
        // edge.
        canvas.drawText(text, source.getWidth() / 2f, source.getHeight() + paint.getTextSize(), paint);
        new File(Contants.WATERMARK).mkdirs();
        // The file name joins the material id and the current time, so repeated edits do not
        // overwrite each other.
        String path = Contants.WATERMARK + getIntent().getStringExtra("id") + "_" + System.currentTimeMillis() + ".png";
        // The broadcast is sent only after a successful save; the action tells label listeners
        // from watermark listeners.
        if (MosaicFragment.saveBitmap(result, path)) {
            String action = getIntent().getIntExtra("type", 0) == 1 ? "com.zenvenor.thirteen.editLabel"
                    : "com.zenvenor.thirteen.editwatermark";
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(action).putExtra("path", path));
            finish();
        }
    }
}

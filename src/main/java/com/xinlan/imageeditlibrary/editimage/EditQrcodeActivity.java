/*
 * Reads "type" once to set the title and hint, then one onClick serves both the back arrow and
 * "生成". Blank input only shows a toast. Otherwise the trimmed text goes to QRCodeEncoder with size
 * 400 and black, and the result comes back through a Delegate. On success the bitmap is saved in
 * QRCODE_PATH under a time-stamped name and RESULT_OK is returned.
 */
package com.xinlan.imageeditlibrary.editimage;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.xinlan.imageeditlibrary.R;
import com.xinlan.imageeditlibrary.editimage.fragment.MosaicFragment;
import com.xinlan.imageeditlibrary.editimage.utils.Contants;
import com.xinlan.imageeditlibrary.editimage.utils.QRCodeEncoder;

import java.io.File;

/**
 * 生成二维码: the user types a WeChat id ("type" 1) or a web address ("type" 2); "生成" makes its QR code and keeps
 * it with the editor's codes.
 */
public class EditQrcodeActivity extends AppCompatActivity implements View.OnClickListener {
    private EditText content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_qrcode);
        // A missing extra defaults to 1, so the first kind of content is assumed.
        boolean weChat = getIntent().getIntExtra("type", 1) == 1;
        ((TextView) findViewById(R.id.tv_title)).setText(weChat ? "微信二维码" : "网址二维码");
        TextView make = (TextView) findViewById(R.id.tv_right);
        make.setText("生成");
        make.setOnClickListener(this);
        findViewById(R.id.iv_left).setOnClickListener(this);
        content = (EditText) findViewById(R.id.et_qrcode_text);
        content.setHint(weChat ? "微信号" : "网址");
    }

    @Override
    public void onClick(View v) {
        // The back arrow is checked first; any other click here comes from "生成".
        if (v.getId() == R.id.iv_left) {
            finish();
        } else if (content.getText().toString().trim().isEmpty()) {
            Toast.makeText(this, "请输入内容", Toast.LENGTH_SHORT).show();
        } else {
            QRCodeEncoder.encodeQRCode(content.getText().toString().trim(), 400, Color.BLACK, new QRCodeEncoder.Delegate() {
                @Override
                public void onEncodeQRCodeSuccess(Bitmap bitmap) {
                    // The folder is made before saving. RESULT_OK and finish come only when the
                    // save succeeds; a failed save leaves the screen open with no message.
                    new File(Contants.QRCODE_PATH).mkdirs();
                    if (MosaicFragment.saveBitmap(bitmap, Contants.QRCODE_PATH + "qrcode_" + System.currentTimeMillis() + ".png")) {
                        setResult(RESULT_OK);
                        finish();
                    }
                }

                @Override
                public void onEncodeQRCodeFailure() {
                    Toast.makeText(EditQrcodeActivity.this, "生成二维码失败", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}

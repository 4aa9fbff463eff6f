/*
 * Shows one picture from the app's resources in a custom view and lets six buttons move it
 * sideways, turn it and resize it. Each button handler calls a setter on the inner view. The
 * setters change shared offset, angle and scale fields. The angle and scale setters also rebuild
 * the displayed bitmap from the untouched original through one Matrix. The view draws the current
 * bitmap at the stored offset and keeps asking for redraws, so each change shows on a following
 * frame.
 */
package com.zenvenor.thirteen.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zenvenor.thirteen.R;

/**
 * 通过按钮来修改图片位置、角度、放大缩小
 *
 */
public class PosterEditImageBtnActivity extends Activity {

    /**
     * Created in onCreate and added to the layout container; every button listener below calls
     * into it.
     */
    ImageView imageView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.poster_edit_image_btn_layout);

        // The view is built in code rather than inflated, then added as a child of the container
        // found by id.
        imageView = new ImageView(this);
        LinearLayout ll = (LinearLayout) findViewById(R.id.imageid);
        ll.addView(imageView);

        Button btnLeft = (Button) findViewById(R.id.buttonLeft);

        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imageView.setPosLeft();
            }
        });

        Button btnRight = (Button) findViewById(R.id.buttonRight);

        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imageView.setPosRight();
            }
        });

        Button btnRoateLeft = (Button) findViewById(R.id.buttonRotationLeft);

        btnRoateLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imageView.setRotationLeft();
            }
        });

        Button btnRotationRight = (Button) findViewById(R.id.buttonRotationRight);

        btnRotationRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imageView.setRotationRight();
            }
        });

        Button btnEnlarge = (Button) findViewById(R.id.buttonEnlarge);

        btnEnlarge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imageView.setEnlarge();
            }
        });

        Button btnNarrow = (Button) findViewById(R.id.buttonNarrow);

        btnNarrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imageView.setNarrow();
            }
        });
    }

    /**
     * 绘制图像的类
     *
     */
    class ImageView extends View {

        private Paint paint = null;

        // 原始位图
        private Bitmap bitmap = null;
        // 需要显示的此时图像
        private Bitmap bitmapDisplay = null;

        /**
         * Reset before each new display bitmap, so rotation and scale are applied once to the
         * original and never stack on earlier results.
         */
        private Matrix matrix = null;

        private int nBitmapWidth = 0;

        private int nBitmapHeight = 0;

        /**
         * Top-left offset in view pixels where the display bitmap is drawn; moved 10 at a time
         * with no bounds, so it can go negative and push the picture past the left edge.
         */
        private int nPosX = 120;

        private int nPosY = 10;

        /**
         * Degrees, changed by 1 per click; a positive angle turns clockwise on screen because the
         * y axis points down.
         */
        private float fAngle = 0;

        /**
         * Each guard is checked before the 0.1 step is added or taken away, so the value can end
         * up to one step above 2.0 or below 0.5.
         */
        private float fScale = 1.0F;

        public ImageView(Context context) {
            super(context);
            paint = new Paint();
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);

            bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.poster_list_item_height_deafault);
            // Until a rotate or scale click, the display bitmap is the original object itself, not
            // a copy.
            bitmapDisplay = bitmap;

            matrix = new Matrix();

            // Cached so every rebuild samples the whole original, whatever size the current
            // display bitmap has.
            nBitmapWidth = bitmap.getWidth();
            nBitmapHeight = bitmap.getHeight();
        }

        /**
         * Only changes the offset; nothing here invalidates, so the change appears through the
         * redraw requested in onDraw.
         */
        public void setPosLeft() {
            nPosX -= 10;
        }

        public void setPosRight() {
            nPosX += 10;
        }

        public void setRotationLeft() {
            fAngle -= 1.0F;
            setAngle();
        }

        public void setRotationRight() {
            fAngle += 1.0F;
            setAngle();
        }

        public void setEnlarge() {
            if (fScale < 2.0F) {
                fScale += 0.1F;
                setScale();
            }
        }

        public void setNarrow() {
            if (fScale > 0.5) {
                fScale -= 0.1F;
                setScale();
            }
        }

        /**
         * Matrix is reset and rebuilt from the original bitmap each time, with the current scale too.
         */
        private void setAngle() {
            matrix.reset();
            matrix.setRotate(fAngle);
            // The pivot uses integer division, so a 201-pixel width gives a pivot x of 100.
            matrix.postScale(fScale, fScale, nBitmapWidth / 2, nBitmapHeight / 2);
            // createBitmap sizes its result to the transformed bounds, so the top-left corner
            // stays at the offset while the picture's center shifts as it turns or grows.
            bitmapDisplay = Bitmap.createBitmap(bitmap, 0, 0, nBitmapWidth, nBitmapHeight, matrix, true);
        }

        /**
         * Rebuilt from the original bitmap with the current rotation and scale.
         * Pivot example: a 200x100 bitmap scales about (100, 50).
         */
        private void setScale() {
            matrix.reset();
            matrix.setRotate(fAngle);
            matrix.postScale(fScale, fScale, nBitmapWidth / 2, nBitmapHeight / 2);
            bitmapDisplay = Bitmap.createBitmap(bitmap, 0, 0, nBitmapWidth, nBitmapHeight, matrix, true);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // Draws at the offset with the anti-aliasing paint set up in the constructor.
            canvas.drawBitmap(bitmapDisplay, nPosX, nPosY, paint);
            // Requests another draw after each one, which is how the setters' changes reach the
            // screen.
            invalidate();
        }
    }
}

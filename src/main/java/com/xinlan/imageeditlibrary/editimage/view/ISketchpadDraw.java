/*
 * Contract for a drawing layer that renders to a Canvas, takes down, move and up touches, and
 * clears.
 */
package com.xinlan.imageeditlibrary.editimage.view;

import android.graphics.Canvas;

/**
 * draw
 */
public interface ISketchpadDraw {

    void draw(Canvas canvas);

    //处理touch输入
    void touchDown(float x, float y);

    void touchMove(float x, float y);

    void touchUp(float x, float y);

    //清除所有的涂鸦块
    void cleanAll();
    //是否进行过涂鸦
    boolean hasDraw();
}

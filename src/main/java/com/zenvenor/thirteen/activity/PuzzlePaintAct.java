/*
 * Builds a DrawView in code and adds it to the layout's root LinearLayout after the base setup,
 * which includes the storage permission request.
 */
package com.zenvenor.thirteen.activity;

import android.os.Bundle;
import android.widget.LinearLayout;

import com.zenvenor.thirteen.R;
import com.zenvenor.thirteen.view.DrawView;

/**
 * 自由绘制界面
 */
public class PuzzlePaintAct extends PuzzleBaseActivity {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.puzzle_paint_layout);
        init();
    }

    private void init() {
        LinearLayout ll= (LinearLayout) findViewById(R.id.root);
        DrawView dv=new DrawView(this);
        dv.invalidate();
        ll.addView(dv);
    }

}

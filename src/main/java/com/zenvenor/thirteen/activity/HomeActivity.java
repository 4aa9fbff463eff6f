package com.zenvenor.thirteen.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.zenvenor.thirteen.R;

/**
 * The start: a column of buttons, one for each screen that nothing else starts.
 */
public class HomeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
    }
}

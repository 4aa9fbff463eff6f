package com.zenvenor.thirteen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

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

    /** A button whose tag names a screen opens that screen; a word after the name is its "type" extra. */
    public void open(View button) {
        String[] tag = ((String) button.getTag()).split(" ");
        try {
            Intent intent = new Intent(this, Class.forName(tag[0]));
            if (tag.length > 1) {
                intent.putExtra("type", tag[1]);
            }
            startActivity(intent);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}

/*
 * Base for platform (not support library) fragments: init runs the PuzzleUtils memory helpers with
 * a tag, creates a shared Gson and loads the user id.
 */
package com.zenvenor.thirteen.fragment;

import android.app.Fragment;
import android.content.Context;
import android.widget.Toast;

import com.zenvenor.thirteen.util.PuzzleUtils;
import com.google.gson.Gson;

import java.util.HashMap;

public class PuzzleBaseFragment extends Fragment {
    public HashMap<String, Double> scaleMap;
    public Context context;
    public String userId;
    public Gson gson;

    public void init(Context mContext,String tag) {
        PuzzleUtils.getAppMemory("memory", tag);
        PuzzleUtils.getAvailMemory("memory", mContext, tag);
        this.gson = new Gson();
        // The id comes from the private "flag" preferences, "" if none is stored; context and
        // scaleMap are not set here.
        this.userId = mContext.getSharedPreferences("flag", Context.MODE_PRIVATE).getString("id", "");
    }

    public void showToast(Context mContext, String info) {
        Toast.makeText(mContext, info, Toast.LENGTH_LONG).show();
    }

}

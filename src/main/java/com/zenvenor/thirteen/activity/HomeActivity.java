package com.zenvenor.thirteen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.xinlan.imageeditlibrary.editimage.AlbumSelectActivity;
import com.xinlan.imageeditlibrary.editimage.EditImageActivity;
import com.zenvenor.thirteen.R;
import com.zenvenor.thirteen.bean.ImageBean;

import java.util.ArrayList;

/**
 * The start: a column of buttons, one for each screen that nothing else starts.
 */
public class HomeActivity extends AppCompatActivity {
    /**
     * These request codes tell the pickers' results apart. Two of the buttons open the same
     * picker.
     */
    private static final int PICK_PUZZLE = 1;
    private static final int PICK_EDIT = 2;
    private static final int PICK_ZOOM = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
    }

    /** 拼图: the photos are picked first; a collage takes 2 to 9 of them. */
    public void puzzle(View button) {
        startActivityForResult(new Intent(this, HotSelectPhotoAlbumActivity.class), PICK_PUZZLE);
    }

    /** 图片编辑: a photo is picked first. */
    public void editImage(View button) {
        startActivityForResult(new Intent(this, AlbumSelectActivity.class), PICK_EDIT);
    }

    /** 缩放旋转: a photo is picked first, as for 拼图. */
    public void zoomImage(View button) {
        startActivityForResult(new Intent(this, HotSelectPhotoAlbumActivity.class), PICK_ZOOM);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The pickers answer with result code 1. Back or cancel gives another code, and nothing
        // opens.
        if (requestCode == PICK_EDIT && resultCode == 1) {
            startActivity(new Intent(this, EditImageActivity.class).putExtra("file_path", data.getStringExtra("file_path")));
        }
        if (requestCode == PICK_PUZZLE && resultCode == 1) {
            // The cast is unchecked. The picker puts an ArrayList of ImageBean under "pic".
            ArrayList<ImageBean> pics = (ArrayList<ImageBean>) data.getSerializableExtra("pic");
            // The picker already stops at 9, so in practice the 2-photo minimum is what trips
            // here.
            if (pics.size() < 2 || pics.size() > 9) {
                Toast.makeText(this, "拼图需要2到9张照片", Toast.LENGTH_SHORT).show();
            } else {
                startActivity(new Intent(this, PuzzleModelActivity.class).putExtra("pics", pics));
            }
        }
        if (requestCode == PICK_ZOOM && resultCode == 1) {
            ArrayList<ImageBean> pics = (ArrayList<ImageBean>) data.getSerializableExtra("pic");
            // Only the first photo is used. An empty choice opens nothing.
            if (!pics.isEmpty()) {
                startActivity(new Intent(this, PosterImageActivity.class).putExtra("imageBean", pics.get(0)));
            }
        }
    }

    /** A button whose tag names a screen opens that screen; a word after the name is its "type" extra. */
    public void open(View button) {
        // The tag holds a fully qualified class name, optionally followed by a space and the type
        // word.
        String[] tag = ((String) button.getTag()).split(" ");
        try {
            Intent intent = new Intent(this, Class.forName(tag[0]));
            if (tag.length > 1) {
                intent.putExtra("type", tag[1]);
            }
            startActivity(intent);
        } catch (ClassNotFoundException e) {
            // An unknown class name in a tag fails at once with a crash.
            throw new IllegalStateException(e);
        }
    }
}

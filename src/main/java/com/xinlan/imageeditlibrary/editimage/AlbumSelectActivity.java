/*
 * Lists every device picture from PicCursorUtil in a grid and acts on the tapped one according to
 * the "type" extra. The list loaded in onCreate is kept in photos and given to the grid's adapter
 * as well, so a tapped position indexes it directly. onItemClick reads the extra only at tap time.
 * Every branch ends in the same finish(), so one tap closes the screen whichever way it went.
 */
package com.xinlan.imageeditlibrary.editimage;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.xinlan.imageeditlibrary.R;
import com.xinlan.imageeditlibrary.editimage.fragment.MosaicFragment;
import com.xinlan.imageeditlibrary.editimage.utils.Contants;
import com.xinlan.imageeditlibrary.editimage.utils.SqlUtil;
import com.zenvenor.thirteen.adapter.DevicePhotoAdapter;
import com.zenvenor.thirteen.bean.PhotoListModel;
import com.zenvenor.thirteen.bean.ImageBean;
import com.zenvenor.thirteen.util.PicCursorUtil;

import org.xutils.ex.DbException;

import java.io.File;
import java.util.List;

/**
 * 相册: the device's pictures in a grid; a tap picks one. With "type" 1 it joins the editor's QR codes, with 2
 * (4) it becomes the user's own watermark (label); without a type its file goes back to the caller (result code
 * 1, "file_path").
 */
public class AlbumSelectActivity extends AppCompatActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    /**
     * Filled once in onCreate and shared with DevicePhotoAdapter, so grid positions and list
     * indexes match.
     */
    private List<ImageBean> photos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_select);
        ((TextView) findViewById(R.id.tv_title)).setText("相册");
        // Only the back arrow is given this listener, which is why onClick needs no id check.
        findViewById(R.id.iv_left).setOnClickListener(this);
        photos = PicCursorUtil.getAllPhotos(this, "");
        GridView grid = (GridView) findViewById(R.id.gv_album);
        grid.setAdapter(new DevicePhotoAdapter(this, photos));
        grid.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String path = photos.get(position).getPath();
        // With no extra this is 0, which falls through to the branch that hands the path back to
        // the caller.
        int type = getIntent().getIntExtra("type", 0);
        if (type == 1) {
            // The folder is made first so the save has somewhere to go; the name is the source's
            // file name plus ".png", e.g. "a.jpg" becomes "a.jpg.png", so picking the same picture
            // twice writes the same file.
            new File(Contants.QRCODE_PATH).mkdirs();
            MosaicFragment.saveBitmap(BitmapFactory.decodeFile(path), Contants.QRCODE_PATH + new File(path).getName() + ".png");
        } else if (type == 2 || type == 4) {
            PhotoListModel own = new PhotoListModel();
            // The "local" prefix plus the current time gives each saved row its own id.
            own.setId("local" + System.currentTimeMillis());
            own.setPath(path);
            // The incoming type is stored under another number: 2 becomes 1 and 4 becomes 3.
            own.setType(type == 2 ? 1 : 3);
            own.setLocation(true);
            own.setUserId(getSharedPreferences("flag", MODE_PRIVATE).getString("id", ""));
            try {
                SqlUtil.db.save(own);
            } catch (DbException e) {
                e.printStackTrace();
            }
        } else {
            Intent data = new Intent();
            data.putExtra("file_path", path);
            // The result code is 1, not RESULT_OK (which is -1), so the caller has to test for 1.
            setResult(1, data);
        }
        finish();
    }
}

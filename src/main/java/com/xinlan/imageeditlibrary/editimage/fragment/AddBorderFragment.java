/*
 * Bottom-gallery panel that lists border materials in a horizontal list and applies the chosen one
 * to the main image. onCreateView inflates the panel, hands this fragment to a BorderTypeAdapter,
 * builds an ImageFrameAdder from the activity's image view, bitmap and loading dialog, and
 * registers the panel at gallery position INDEX. On each resume the adapter reloads its items and
 * the empty tip is shown or hidden. A selection is looked up in the MaterialItem table before the
 * frame is added, and the back button restores the main menu state.
 */
package com.xinlan.imageeditlibrary.editimage.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xinlan.imageeditlibrary.R;
import com.xinlan.imageeditlibrary.editimage.EditImageActivity;
import com.xinlan.imageeditlibrary.editimage.adapter.BorderTypeAdapter;
import com.xinlan.imageeditlibrary.editimage.task.StickerTask;
import com.xinlan.imageeditlibrary.editimage.utils.ImageFrameAdder;
import com.xinlan.imageeditlibrary.editimage.utils.ImageUtil;
import com.xinlan.imageeditlibrary.editimage.utils.SqlUtil;
import com.xinlan.imageeditlibrary.editimage.view.LoadingDialog;

import org.xutils.common.util.KeyValue;
import org.xutils.db.sqlite.SqlInfo;
import org.xutils.db.table.DbModel;
import org.xutils.ex.DbException;

public class AddBorderFragment extends Fragment {
    public final static String TAG = StirckerFragment.class.getName();
    /**
     * Gallery position of this panel; it is registered under this index in onCreateView, and
     * backToMain leaves it by going to position 0.
     */
    public final static int INDEX = 13;
    public final static String STICKER_FOLDER = "stickers";

    private EditImageActivity activity;
    private View mainView;

    private View backToMenu;
    private View clear;

    private SaveStickersTask mSaveTask;
    private TextView mEmptyTips;
    private RecyclerView typeList;
    private BorderTypeAdapter mBorderTypeAdapter;
    private Bitmap bitmap = null;
    private LoadingDialog dialog;
    private ImageFrameAdder imageFrameAdder;

    /**
     * The only place activity is set, so the fragment must be built here; with a plain constructor
     * onCreateView would fail on the first activity field access.
     */
    public static AddBorderFragment newInstance(EditImageActivity edit) {
        AddBorderFragment fragment = new AddBorderFragment();
        fragment.activity = edit;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null root, so the layout's own root layout params are not applied
        // against a parent.
        mainView = inflater.inflate(R.layout.fragment_edit_image_border,
                null);
        dialog = new LoadingDialog(getContext(), "");
        backToMenu = mainView.findViewById(R.id.cancel);
        typeList = (RecyclerView) mainView.findViewById(R.id.stickers_list);
        clear = mainView.findViewById(R.id.clear_view);
        mEmptyTips = (TextView) mainView.findViewById(R.id.empty_tips);
        typeList.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(activity);
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        typeList.setLayoutManager(mLayoutManager);
        mBorderTypeAdapter = new BorderTypeAdapter(this);
        typeList.setAdapter(mBorderTypeAdapter);
        // The adder gets the activity's mainImage and mainBitmap references as they are at view
        // creation; selectedStickerItem passes the current ones again on each call.
        imageFrameAdder = new ImageFrameAdder(getActivity(), activity.mainImage, activity.mainBitmap,dialog);
        // Lets the bottom gallery show this panel when it moves to position INDEX.
        activity.bottomGallery.setObjectForPosition(mainView, INDEX);
        return mainView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        backToMenu.setOnClickListener(new BackToMenuClick());
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Undoes a previewed border by showing mainBitmap scaled to the screen width and
                // the rotate layout's height; only the ImageView changes, mainBitmap itself is not
                // replaced.
                activity.mainImage.setImageBitmap(ImageUtil.scaleBitmap(activity.mainBitmap, activity.screenWidth, activity.ratate_layout.getHeight()));
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter reloads on every resume, so materials added while another screen was open
        // show up on return.
        mBorderTypeAdapter.addStickerImages();
        // More than one item is needed to hide the tip; with a count of 1 the tip stays visible,
        // and with 2 it is hidden.
        if (mBorderTypeAdapter.getItemCount() > 1) {
            mEmptyTips.setVisibility(View.GONE);
        } else {
            mEmptyTips.setVisibility(View.VISIBLE);
        }
    }

    public void showPop() {
        // Explicit intent by package and class name; if that activity cannot be resolved,
        // startActivity throws ActivityNotFoundException.
        Intent intent = new Intent();
        intent.setClassName("com.zenvenor.thirteen", "com.zenvenor.thirteen.activity.MaterialCenterActivity");
        intent.putExtra("type", 4);
        startActivity(intent);
    }

    public void selectedStickerItem(DbModel stickItem) {
        SqlInfo sqlInfo = new SqlInfo();
        // The selected item's "id" column is bound as material_id, and only the first matching row
        // is read.
        sqlInfo.setSql("select * from MaterialItem where material_id = ?");
        sqlInfo.addBindArg(new KeyValue("material_id", stickItem.getString("id")));
        try {
            DbModel materials = SqlUtil.db.findDbModelFirst(sqlInfo);
            // The frame is applied only when at least one MaterialItem row exists for this
            // material; with no rows the tap does nothing.
            if (materials != null) {
                imageFrameAdder.addFrame(activity.mainImage,activity, stickItem, activity.mainBitmap);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void backToMain() {
        // Mode 0 is the main menu state; the gallery goes back to page 0 and the top bar is shown
        // again.
        activity.mode = 0;
        activity.bottomGallery.setCurrentItem(0);
        activity.topLayout.setVisibility(View.VISIBLE);
    }

    private final class BackToMenuClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            backToMain();
        }
    }

    private final class SaveStickersTask extends StickerTask {

        public SaveStickersTask(EditImageActivity activity) {
            super(activity);
        }

        @Override
        public void handleImage(Canvas canvas, Matrix m) {
        }

        @Override
        public void onPostResult(Bitmap result) {
            // The task's result bitmap replaces the activity's main bitmap.
            activity.changeMainBitmap(result);
        }
    }

}

/*
 * Builds the rows of a material grid. Each row shows an image, a paid marker and a button whose
 * label and colour depend on four things: whether the current user has a local Material row for
 * the item, whether they are a member, the item's worth and its payed flag. The constructor reads
 * the first User row once to set dbModel and isMember. getView builds each position's view once,
 * caches it in hashMap and returns the cached view on later calls without rebinding it. Button
 * clicks pass the bean to the activity's showPop.
 */
package com.zenvenor.thirteen.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;

import com.zenvenor.thirteen.R;
import com.zenvenor.thirteen.ThirteenApplication;
import com.zenvenor.thirteen.activity.MaterialCenterActivity;
import com.zenvenor.thirteen.bean.MaterialHttpBean;
import com.zenvenor.thirteen.util.SqlUtil;
import com.zenvenor.thirteen.util.Tool;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.common.util.KeyValue;
import org.xutils.db.sqlite.SqlInfo;
import org.xutils.db.table.DbModel;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * 素材中心adapter
 */

public class MaterialAdapter extends BaseAdapter {

    public List<MaterialHttpBean> list;
    private MaterialCenterActivity context;
    /**
     * First User row. Its id is the userId that isDownLoad matches against.
     */
    private DbModel dbModel;
    /**
     * Stays false when the User lookup fails, so a failed lookup treats the user as a non-member.
     */
    private boolean isMember;
    private DbManager db;
    /**
     * Maps position to its built row. Cached rows keep the bean they were built with until the map
     * is replaced through setHashMap.
     */
    HashMap<Integer,View> hashMap=new HashMap<Integer, View>();
    /**
     * Shared holder. The setBtn colour helpers write to whatever it holds, so they only act on the
     * row getView is building.
     */
    private ViewHolder viewHolder;
    private LayoutInflater listContainer;

    public HashMap<Integer, View> getHashMap() {
        return hashMap;
    }

    public void setHashMap(HashMap<Integer, View> hashMap) {
        this.hashMap = hashMap;
    }

    /**
     * The context must be a MaterialCenterActivity whose application is a ThirteenApplication,
     * because of the casts and the showPop call.
     */
    public MaterialAdapter(MaterialCenterActivity context, List<MaterialHttpBean> list) {
        this.list = list;
        this.context = context;
        listContainer = LayoutInflater.from(context);
        db = x.getDb(((ThirteenApplication) context.getApplicationContext()).getDaoConfig());
        SqlInfo sqlInfo = new SqlInfo();
        sqlInfo.setSql("select * from User");
        // Any exception here is swallowed, leaving isMember false.
        try {
            dbModel = db.findDbModelFirst(sqlInfo);
            isMember = dbModel.getBoolean("isMember");
        } catch (Exception ex) {
        }
    }
    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public MaterialHttpBean getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        viewHolder=new ViewHolder();
        // The recycled view argument is ignored; rows come only from hashMap or a fresh inflate.
        View view1=hashMap.get(i);
        if(view1==null){
            view1=listContainer.inflate(R.layout.material_item_layout,null);
            viewHolder.isPayIv=(ImageView)view1.findViewById(R.id.pay_iv);
            viewHolder.materialIv=(ImageView)view1.findViewById(R.id.material_iv);
            viewHolder.downloadBtn=(Button)view1.findViewById(R.id.download_btn);
            view1.setTag(viewHolder);
            // Square side for three columns after 20dp of padding. For example, with a window
            // width of 1080 and dip2px giving 60, the side is (1080 - 60) / 3 = 340.
            int windowWidth = (Tool.getWindowWidth(context) - Tool.dip2px(context, 20)) / 3;
            final MaterialHttpBean bean = list.get(i);
            if (!TextUtils.isEmpty(bean.getImage())) {
                Picasso.with(context).load("http://media.example:8080/13"+bean.getImage()).placeholder(R.mipmap.hot_default).error(R.mipmap.hot_default)
                        .resize(windowWidth, windowWidth).centerInside().into(viewHolder.materialIv);
            } else {
                viewHolder.materialIv.setImageResource(R.mipmap.hot_default);
            }
            // A downloaded item shows the gray use-now button. Otherwise, a worth of 0 or payed ==
            // 1 gives the black download button. An unpaid item with nonzero worth shows orange:
            // members see the vip_free label, and others see the worth followed by the gold
            // string, e.g. worth 5 gives "5" plus gold.
            if (isDownLoad(bean)) {//素材已经下载过
                viewHolder.downloadBtn.setText(context.getString(R.string.use_right_now));
                setBtnGrayColor();
            } else {
                if (isMember) {
                    if (bean.getWorth()!=0) {
                        if (bean.getPayed()==1) {
                            viewHolder.downloadBtn.setText(context.getString(R.string.download_right_now));
                            setBtnBlackColor();
                        } else {
                            viewHolder.downloadBtn.setText(context.getString(R.string.vip_free));
                            setBtnOrangeColor();
                        }
                    } else {
                        viewHolder.downloadBtn.setText(context.getString(R.string.download_right_now));
                        setBtnBlackColor();
                    }
                } else {
                    if (bean.getWorth()!=0) {
                        if (bean.getPayed()==1) {
                            viewHolder.downloadBtn.setText(context.getString(R.string.download_right_now));
                            setBtnBlackColor();
                        } else {
                            viewHolder.downloadBtn.setText(bean.getWorth() + context.getString(R.string.gold));
                            setBtnOrangeColor();
                        }
                    } else {
                        viewHolder.downloadBtn.setText(context.getString(R.string.download_right_now));
                        setBtnBlackColor();
                    }
                }
            }
            // The paid marker depends only on worth, whether or not the item is downloaded or
            // paid.
            if (bean.getWorth()!=0) {
                viewHolder.isPayIv.setVisibility(View.VISIBLE);
            } else {
                viewHolder.isPayIv.setVisibility(View.GONE);
            }
            // Every label routes to the same showPop call; the activity decides what to do with
            // the bean.
            viewHolder.downloadBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    context.showPop(bean);
                }
            });

            if (!hashMap.containsKey(i)) {
                hashMap.put(i, view1);
            }
        }else {
            // The cached path only restores the holder; the row's image and button are not
            // refreshed.
            viewHolder= (ViewHolder) view1.getTag();
        }

        return view1;
    }

    /**
     * Returns true when a Material row exists for this item id and the current user's id. It uses
     * dbModel from the constructor; with no User row nothing counts as downloaded. A query error is
     * logged and counted as not downloaded.
     */
    public boolean isDownLoad(MaterialHttpBean list) {
        SqlInfo sqlInfo = new SqlInfo();
        sqlInfo.setSql("select * from Material where id = ? and userId = ?");
        sqlInfo.addBindArg(new KeyValue("id", list.getId()));
        // An empty userId is bound when there is no User row.
        sqlInfo.addBindArg(new KeyValue("userId", dbModel == null ? "" : dbModel.getString("id")));
        List<DbModel> model = null;
        try {
            // Queries through SqlUtil.db, not the db field opened in the constructor.
            model = SqlUtil.db.findDbModelAll(sqlInfo);
        } catch (DbException e) {
            e.printStackTrace();
        }
        // A null result from a failed query and an empty result both count as not downloaded.
        if (null == model || model.size() <= 0) {
            return false;
        }
        return true;
    }

    /**
     * Gray, orange and black each pair a text colour with a matching background drawable.
     */
    private void setBtnGrayColor() {
        viewHolder.downloadBtn.setTextColor(context.getResources().getColor(R.color.radio_text_gray));
        viewHolder.downloadBtn.setBackgroundResource(R.drawable.download_gray_bg);
    }

    private void setBtnOrangeColor() {
        viewHolder.downloadBtn.setTextColor(context.getResources().getColor(R.color.orange));
        viewHolder.downloadBtn.setBackgroundResource(R.drawable.download_orange_bg);
    }

    private void setBtnBlackColor() {
        viewHolder.downloadBtn.setTextColor(context.getResources().getColor(R.color.black));
        viewHolder.downloadBtn.setBackgroundResource(R.drawable.download_bg);
    }

    /**
     * Stored as the row's tag so a cached row can give it back in getView.
     */
    public class ViewHolder {
        private ImageView isPayIv;
        private ImageView materialIv;
        private Button downloadBtn;
    }
}

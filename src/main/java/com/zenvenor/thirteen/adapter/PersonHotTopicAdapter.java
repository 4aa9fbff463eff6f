/*
 * Binds a person's hot-topic posts into a ListView row by row, showing each post's text, formatted
 * creation time and a picture grid filled from its ";"-separated image field, with name and avatar
 * hidden. Row views are kept per position in hashMap and found again through their ViewHolder tag
 * instead of through convertView. Each row's share icon opens a bottom dialog with QQ, WeChat and
 * WeChat Moments options. Each option calls a share method that reads the same post again from
 * mList, builds a title, a share-page link ending in the post id, fixed text and the first
 * picture, and hands them to ShareSDK. The two WeChat options first check that the client is
 * installed.
 */
package com.zenvenor.thirteen.adapter;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.zenvenor.thirteen.R;
import com.zenvenor.thirteen.bean.HotTopicBean;
import com.zenvenor.thirteen.util.Tool;
import com.zenvenor.thirteen.view.NineGridTestLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PersonHotTopicAdapter extends BaseAdapter {
    /**
     * Rows are bound from this list by position, and the share methods read it again when an
     * option is tapped, so the post must still be at that position then.
     */
    private List<HotTopicBean.DataBean.ListBean> mList;
    protected LayoutInflater inflater;
    private Context mContext;
    /**
     * Each position keeps the first row view built for it, and later getView calls return that
     * same view, so one view is held for every position shown while this adapter lives.
     */
    public HashMap<Integer, View> hashMap=new HashMap<>();
    /**
     * Rebuilt on each bind that has pictures and then handed to the grid, so it only holds the
     * last bound row's paths.
     */
    private List<String> image;
    private Dialog dialog;//弹窗
    /**
     * Content view of the most recent share dialog; like dialog, it is replaced on every tap of a
     * share icon.
     */
    private View viewinflate;

    public PersonHotTopicAdapter(Context mContext, List<HotTopicBean.DataBean.ListBean> mList) {
        this.mContext=mContext;
        this.inflater = LayoutInflater.from(mContext);
        this.mList=mList;
    }

    /**
     * Only the reference is swapped; the ListView redraws after notifyDataSetChanged. Views cached
     * in hashMap stay, but getView rebinds their text and pictures.
     */
    public void setList(List<HotTopicBean.DataBean.ListBean> mList) {
        this.mList = mList;
    }

    @Override
    public int getCount() {
        // A null list gives 0 rows, so the ListView asks for no items while mList is unset.
        return getListSize(mList);
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder ;
        View view2 = hashMap.get(position);
        // The first time a position is shown its view is inflated and tagged; afterwards the tag
        // gives back the ViewHolder made here.
        if(view2 == null || view2.getTag() == null)
        {
            view2 = inflater.inflate(R.layout.item_hottopic, parent,false);
            holder = new ViewHolder(view2);
            view2.setTag(holder);
        }else
        {
            holder = (ViewHolder) view2.getTag();
        }

        // Only the first view for a position is stored, so later binds reuse it.
        if (!hashMap.containsKey(position))
            hashMap.put(position,view2);
        // The URL field is a ";"-separated list of image paths, e.g. "a.jpg;b.jpg" becomes two
        // grid entries. When it is empty the grid is emptied, as a reused view may still show
        // another post's pictures.
        if (!mList.get(position).getUrl().isEmpty()){
            // split drops trailing empty pieces, so "a.jpg;" gives one grid entry, while ";a.jpg"
            // keeps an empty first entry.
            String[] url = mList.get(position).getUrl().split(";");
            image=new ArrayList<>();
            for (int i=0;i<url.length;i++){
                image.add(url[i]);
            }
            holder.layout.setUrlList(image);
        } else {
            holder.layout.setUrlList(new ArrayList<String>());
        }
        // Name and avatar are hidden on every row here; only pictures, text and time are shown.
        holder.mTextViewName.setVisibility(View.GONE);
        holder.mTextViewContent.setText(mList.get(position).getContent());
        // Concatenating with "" makes the argument a String whatever getDateToString returns.
        holder.mTextViewTime.setText(""+Tool.getDateToString(mList.get(position).getCreate_date()));
        holder.mImageViewHead.setVisibility(View.GONE);

        // Set on each bind, replacing the previous listener, so a reused row's icon always shares
        // the position it was last bound to.
        holder.mImageViewShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh dialog and layout are built per tap and stored in the fields, so the
                // option listeners below dismiss this dialog.
                dialog = new Dialog(mContext, R.style.ActionSheetDialogStyle);
                viewinflate = LayoutInflater.from(mContext).inflate(R.layout.dialog_share, null);
                ImageView buttonCancle = (ImageView) viewinflate.findViewById(R.id.iv_dialog_cancle);
                TextView mTextViewQQ = (TextView) viewinflate.findViewById(R.id.tv_share_qq);
                TextView mTextViewWeiXin = (TextView) viewinflate.findViewById(R.id.tv_share_weixin);
                TextView mTextViewFriends = (TextView) viewinflate.findViewById(R.id.tv_share_friends);
                mTextViewQQ.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Logs the share link for the tapped post; showShare builds the same link
                        // for QQ.
                        Log.d("uuuuuuuuuu","http://media.example:8080/13/admin/getShareBlog.shtml?id="+mList.get(position).getId());
                        // QQ is tried without an install check, unlike the two WeChat options.
                        showShare(position);
                        dialog.dismiss();
                    }
                });
                buttonCancle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                mTextViewWeiXin.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // If WeChat is absent a toast is shown and the dialog stays open, so
                        // another option can still be picked.
                        if (Tool.isWeixinAvilible(mContext))
                        {
                            showShareWX(position);
                            dialog.dismiss();
                        }else {
                            Toast.makeText(mContext,"您还没有安装微信客户端",Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                mTextViewFriends.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (Tool.isWeixinAvilible(mContext))
                        {
                            showShareWXFriensds(position);
                            dialog.dismiss();
                        }else {
                            Toast.makeText(mContext,"您还没有安装微信客户端",Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                dialog.setContentView(viewinflate);
                Window dialogWindow = dialog.getWindow();
                // With bottom gravity, lp.y is an offset in pixels up from the bottom edge, so the
                // sheet sits 20 px above it.
                dialogWindow.setGravity(Gravity.BOTTOM);
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                lp.y = 20;
                dialogWindow.setAttributes(lp);
                // Touching outside dismisses the dialog, the same as the cancel icon.
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
            }
        });

        return view2;
    }

    //根据数据源的长度获取ListView Item的数量
    private int getListSize(List<HotTopicBean.DataBean.ListBean> list) {
        // Null and empty lists both count as 0 rows.
        if(list == null || list.size() == 0) {
            return 0;
        }
        return list.size();
    }

    private OnClickListeners mListener;

    /**
     * 设置按钮监听接口
     * @param listener
     */
    public void setOnClickListener(OnClickListeners listener)
    {
        mListener = listener;
    }

    public interface OnClickListeners
    {
        /**
         * @param v 监听的view
         * @param position  绑定的position
         * @param datas
         */
        void onClick(View v, int position, List<HotTopicBean.DataBean.ListBean> datas);
    }

    /**
     * Holds the row's child views so findViewById runs once per inflated row; layout is the
     * picture grid fed through setUrlList.
     */
    private class ViewHolder {
        NineGridTestLayout layout;
        public TextView mTextViewName, mTextViewTime, mTextViewContent;
        public ImageView mImageViewHead ,mImageViewShare;
        public ViewHolder(View view) {
            layout = (NineGridTestLayout) view.findViewById(R.id.layout_nine_grid);
            mTextViewName = (TextView) view.findViewById(R.id.tv_item_hottopic_name);
            mTextViewTime = (TextView) view.findViewById(R.id.tv_item_hottopic_time);
            mTextViewContent = (TextView) view.findViewById(R.id.tv_item_hottopic_content);
            mImageViewHead = (ImageView) view.findViewById(R.id.iv_item_hottopic_touxiang);
            mImageViewShare = (ImageView) view.findViewById(R.id.iv_item_hottopic_share);
        }
    }

    /**
     * QQ分享
     */
    private void showShare(int position) {
        // Builds a QQ share from the post at position: title, a link to the share page with the
        // post id appended, fixed text and the first picture. A post with no pictures gets an
        // empty image URL. The callbacks below take no action.
        QQ.ShareParams sp = new QQ.ShareParams();
        // title标题
        sp.setTitle("我在【傻瓜修图】发现一篇好文章");
        // titleUrl是标题的网络链接
        sp.setTitleUrl("http://media.example:8080/13/admin/getShareBlog.shtml?id="+mList.get(position).getId());
        // text是分享文本
        sp.setText("来自【傻瓜修图】的文章，快来下载使用【傻瓜修图】吧");

        if (!mList.get(position).getUrl().isEmpty()){
            // Only url[0] is used; for example "a.jpg;b.jpg" shares the media base address
            // followed by "a.jpg".
            String[] url = mList.get(position).getUrl().split(";");
            // imageUrl是图片的网络路径，取第一张图片
            sp.setImageUrl("http://media.example:8080/13"+url[0]);
        }else {
            sp.setImageUrl("");
        }

        // The listener is attached to the platform before share is called, so this share's result
        // reaches it.
        Platform qq = ShareSDK.getPlatform(cn.sharesdk.tencent.qq.QQ.NAME);
        qq.setPlatformActionListener(new PlatformActionListener(){
            public void onComplete(Platform platform, int action,
                                   HashMap<String, Object> res) {
                //分享成功执行此方法
            }
            public void onError(Platform platform, int action, Throwable t) {
                //分享错误执行此方法
            }
            public void onCancel(Platform platform, int action) {
                //取消分享执行此方法
            }
        }); // 设置分享事件回调
        // 执行图文分享
        qq.share(sp);
    }
    /**
     * 微信分享
     */
    private void showShareWX(int position) {
        // Same content as showShare, sent to WeChat chats as a web-page card (SHARE_WEBPAGE) whose
        // link is set with setUrl; a toast reports success, error or cancel.
        Wechat.ShareParams sp = new Wechat.ShareParams();
        sp.shareType = Platform.SHARE_WEBPAGE;
        sp.setTitle("我在【傻瓜修图】发现一篇好文章");
        sp.setUrl("http://media.example:8080/13/admin/getShareBlog.shtml?id="+mList.get(position).getId());
        sp.setText("来自【傻瓜修图】的文章，快来下载使用【傻瓜修图】吧");
        if (!mList.get(position).getUrl().isEmpty()){
            String[] url = mList.get(position).getUrl().split(";");
            // imageUrl是图片的网络路径，取第一张图片
            sp.setImageUrl("http://media.example:8080/13"+url[0]);
        }else {
            sp.setImageUrl("");
        }
        Platform wx = ShareSDK.getPlatform(Wechat.NAME);
        wx.setPlatformActionListener(new PlatformActionListener(){
            public void onComplete(Platform platform, int action,
                                   HashMap<String, Object> res) {
                //分享成功执行此方法
                Toast.makeText(mContext,"微信分享成功",Toast.LENGTH_SHORT).show();
            }
            public void onError(Platform platform, int action, Throwable t) {
                //分享错误执行此方法
                Toast.makeText(mContext,"微信分享失败，请重新分享",Toast.LENGTH_SHORT).show();
            }
            public void onCancel(Platform platform, int action) {
                //取消分享执行此方法
                Toast.makeText(mContext,"微信分享取消",Toast.LENGTH_SHORT).show();
            }
        }); // 设置分享事件回调
        // 执行图文分享
        wx.share(sp);
    }
    /**
     * 微信朋友圈分享
     */
    private void showShareWXFriensds(int position) {
        // Same as showShareWX but sent to WeChat Moments, with its own toasts.
        WechatMoments.ShareParams sp = new WechatMoments.ShareParams();
        sp.shareType = Platform.SHARE_WEBPAGE;
        sp.setTitle("我在【傻瓜修图】发现一篇好文章");
        sp.setUrl("http://media.example:8080/13/admin/getShareBlog.shtml?id="+mList.get(position).getId());
        sp.setText("来自【傻瓜修图】的文章，快来下载使用【傻瓜修图】吧");
        if (!mList.get(position).getUrl().isEmpty()){
            String[] url = mList.get(position).getUrl().split(";");
            // imageUrl是图片的网络路径，取第一张图片
            sp.setImageUrl("http://media.example:8080/13"+url[0]);
        }else {
            sp.setImageUrl("");
        }
        // Moments is a separate ShareSDK platform from Wechat, picked by its own NAME.
        Platform wx = ShareSDK.getPlatform(WechatMoments.NAME);
        wx.setPlatformActionListener(new PlatformActionListener(){
            public void onComplete(Platform platform, int action,
                                   HashMap<String, Object> res) {
                //分享成功执行此方法
                Toast.makeText(mContext,"微信朋友圈分享成功",Toast.LENGTH_SHORT).show();
            }
            public void onError(Platform platform, int action, Throwable t) {
                //分享错误执行此方法
                Toast.makeText(mContext,"微信朋友圈分享失败，请重新分享",Toast.LENGTH_SHORT).show();
            }
            public void onCancel(Platform platform, int action) {
                //取消分享执行此方法
                Toast.makeText(mContext,"微信朋友圈分享取消",Toast.LENGTH_SHORT).show();
            }
        }); // 设置分享事件回调
        // 执行图文分享
        wx.share(sp);
    }
}

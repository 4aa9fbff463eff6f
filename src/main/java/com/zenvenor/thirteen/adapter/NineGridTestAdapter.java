/*
 * Binds a list of hot-topic posts into rows, each showing the author name, avatar, time, text, and
 * either one picture or a grid of pictures taken from the item's semicolon-separated url string.
 * Each row view is built once per position and kept in hashMap. All listeners are attached when
 * the row is built, and they look up mList by the captured position when they fire. Picture taps
 * open HotPhotoActivity with the full url list, and an avatar tap opens PersionHotActivity. The
 * share icon opens a bottom dialog whose entries call showShare, showShareWX or
 * showShareWXFriensds for that same position.
 */
package com.zenvenor.thirteen.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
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
import com.zenvenor.thirteen.activity.HotPhotoActivity;
import com.zenvenor.thirteen.activity.PersionHotActivity;
import com.zenvenor.thirteen.bean.HotTopicBean;
import com.zenvenor.thirteen.util.Tool;
import com.zenvenor.thirteen.view.MyGridView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 热帖列表适配器
 */
public class NineGridTestAdapter extends BaseAdapter {
    private Context mContext;
    private List<HotTopicBean.DataBean.ListBean> mList;
    /**
     * Row views keyed by adapter position; entries stay until setList clears them, so a position
     * already present returns its first-built view even if the item at that index has changed.
     */
    public HashMap<Integer, View> hashMap = new HashMap<Integer, View>();
    protected LayoutInflater inflater;
    private OnClickListeners mListener;
    /**
     * Most recently created share dialog, shared by all rows; the dismiss handlers read this field
     * when tapped, so they close whichever dialog was shown last.
     */
    private Dialog dialog;
    private View viewinflate;

    /**
     * Looks up the child views of item_hottopic once; the holder is stored as the row's tag.
     */
    private class ViewHolder {
        public TextView mTextViewName;
        public TextView mTextViewTime;
        public TextView mTextViewContent;
        public ImageView mImageViewHead;
        public ImageView mImageViewShare;
        public ImageView itemImage;

        public MyGridView imageGridView;
        public ViewHolder(View view) {
            mTextViewName = view.findViewById(R.id.tv_item_hottopic_name);
            mTextViewTime = view.findViewById(R.id.tv_item_hottopic_time);
            mTextViewContent = view.findViewById(R.id.tv_item_hottopic_content);
            mImageViewHead = view.findViewById(R.id.iv_item_hottopic_touxiang);
            mImageViewShare = view.findViewById(R.id.iv_item_hottopic_share);
            itemImage = view.findViewById(R.id.item_image);
            imageGridView = view.findViewById(R.id.image_gridview);
        }
    }

    public NineGridTestAdapter(Context context, List<HotTopicBean.DataBean.ListBean> list) {
        mContext = context;
        inflater = LayoutInflater.from(context);
        mList = list;
    }

    /**
     * Replaces the data and drops every cached row so getView rebuilds them from the new list; it
     * does not call notifyDataSetChanged itself, so the list view refreshes only when that is
     * called.
     */
    public void setList(List<HotTopicBean.DataBean.ListBean> list) {
        hashMap.clear();
        mList = list;
    }

    public int getCount() {
        // A null or empty list counts as zero rows.
        return getListSize(mList);
    }

    public Object getItem(int position) {
        // Unlike getCount, this does not guard against a null list.
        return mList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Row views are cached per position in hashMap and never recycled, so convertView is ignored
     * and every field below is bound only on first inflate. setList clears the map, so the rows
     * are built again for the new list.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        // 每个位置的视图只创建一次并缓存在 hashMap 中
        View view = hashMap.get(position);
        if (view == null) {
            view = inflater.inflate(R.layout.item_hottopic, null);
            ViewHolder holder = new ViewHolder(view);
            view.setTag(holder);

            // An empty url string skips both picture branches, leaving itemImage and imageGridView
            // with whatever visibility the layout gives them.
            if (!mList.get(position).getUrl().isEmpty() ) {
                // Example: "a.jpg;b.jpg" splits into two entries and takes the grid branch, while
                // "a.jpg" splits into one and takes the single-image branch; a value such as ";"
                // splits into zero entries, because String.split drops trailing empty strings, and
                // matches neither branch.
                String[] url = mList.get(position).getUrl().split(";");
                if(url.length >1) {
                    holder.itemImage.setVisibility(View.GONE);
                    holder.imageGridView.setVisibility(View.VISIBLE);
                    // The grid adapter receives the split relative paths, one cell per entry.
                    HotPhotoAdapter hotPhotoAdapter = new HotPhotoAdapter(mContext, url);
                    holder.imageGridView.setAdapter(hotPhotoAdapter);

                    holder.imageGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position1, long id) {
                            // The url is re-read and re-split at tap time, so the extras follow
                            // the item at this position when tapped, and position1 is the tapped
                            // grid cell. Example: with url "a;b;c", a tap on the second cell sends
                            // list [a, b, c], position 1 and url "b".
                            String url2 = mList.get(position).getUrl();
                            String[] split = url2.split(";");
                            ArrayList<String> list = new ArrayList<>();
                            for (int j = 0; j < split.length; j++) {
                                list.add(split[j]);
                            }
                            Intent intent = new Intent(mContext, HotPhotoActivity.class);
                            intent.putExtra("list", list);
                            intent.putExtra("position", position1);
                            intent.putExtra("url", list.get(position1));
                            mContext.startActivity(intent);
                        }
                    });
                }else if(url.length==1){
                    holder.itemImage.setVisibility(View.VISIBLE);
                    holder.imageGridView.setVisibility(View.GONE);
                    // The item's relative path is appended to the fixed server prefix; only the
                    // success callback does any work.
                    ImageLoader.getInstance().displayImage("http://app.photoshare.example:8080/13" + url[0], holder.itemImage, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String s, View view) {
                        }

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason) {

                        }

                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                            // The loaded bitmap is passed through Tool.zoomImg with 200, and the
                            // result replaces what the loader put in the view; failure and cancel
                            // leave the view as it is.
                            Bitmap bitmap1 = Tool.zoomImg(bitmap, 200);
                            ImageView imageView = (ImageView) view;
                            imageView.setImageBitmap(bitmap1);
                        }

                        @Override
                        public void onLoadingCancelled(String s, View view) {

                        }
                    });
                    //单图片点击
                    holder.itemImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String url2 = mList.get(position).getUrl();
                            String[] split = url2.split(";");
                            ArrayList<String> list = new ArrayList<>();
                            for (int j = 0; j < split.length; j++) {
                                list.add(split[j]);
                            }
                            Intent intent = new Intent(mContext, HotPhotoActivity.class);
                            intent.putExtra("list", list);
                            // The single url is always list.get(0).
                            intent.putExtra("position", 0);
                            intent.putExtra("url", list.get(0));
                            mContext.startActivity(intent);
                        }
                    });
                }
            }

            holder.mTextViewName.setText(mList.get(position).getNikename());
            // Empty content hides the text view, but the text is still set below, to the empty
            // string.
            if (mList.get(position).getContent().isEmpty()) {
                holder.mTextViewContent.setVisibility(View.GONE);
            }
            holder.mTextViewContent.setText(mList.get(position).getContent());
            // Prefixing "" turns whatever Tool.getDateToString returns into the displayed string.
            holder.mTextViewTime.setText("" + Tool.getDateToString(mList.get(position).getCreate_date()));
            // The avatar path is appended to the same server prefix, and default_head is shown if
            // loading fails.
            Picasso.with(mContext).load("http://app.photoshare.example:8080/13" + mList.get(position).getHead_img())
                    .placeholder(R.mipmap.default_head)
                    .error(R.mipmap.default_head)
                    .placeholder(R.mipmap.logo)
                    .into(holder.mImageViewHead);
            holder.mImageViewHead.setTag(position);

            holder.mImageViewHead.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, PersionHotActivity.class);
                    // The profile screen receives the user id, nickname and raw avatar path of the
                    // tapped post.
                    intent.putExtra("userId", mList.get(position).getUserId());
                    intent.putExtra("name", mList.get(position).getNikename());
                    intent.putExtra("head", mList.get(position).getHead_img());
                    mContext.startActivity(intent);
                }
            });

            holder.mImageViewShare.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Each tap creates a new dialog and content view and stores them in the shared
                    // fields, replacing any earlier ones.
                    dialog = new Dialog(mContext, R.style.ActionSheetDialogStyle);
                    viewinflate = LayoutInflater.from(mContext).inflate(R.layout.dialog_share, null);
                    //点击取消按钮
                    ImageView buttonCancle = viewinflate.findViewById(R.id.iv_dialog_cancle);
                    //QQ 分享
                    TextView mTextViewQQ = viewinflate.findViewById(R.id.tv_share_qq);
                    //微信分享
                    TextView mTextViewWeiXin = viewinflate.findViewById(R.id.tv_share_weixin);
                    //微信朋友圈分享
                    TextView mTextViewFriends = viewinflate.findViewById(R.id.tv_share_friends);
                    mTextViewQQ.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // QQ sharing starts without an install check and always dismisses the
                            // dialog.
                            showShare(position);
                            dialog.dismiss();
                        }
                    });
                    buttonCancle.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    mTextViewWeiXin.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            // Without the WeChat client, a toast is shown and the dialog stays
                            // open so the user can pick another option.
                            if (Tool.isWeixinAvilible(mContext)) {
                                showShareWX(position);
                                dialog.dismiss();
                            } else {
                                Toast.makeText(mContext, "您还没有安装微信客户端", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                    mTextViewFriends.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            if (Tool.isWeixinAvilible(mContext)) {
                                // This uses the same install check as the WeChat entry, then
                                // shares to Moments.
                                showShareWXFriensds(position);
                                dialog.dismiss();
                            } else {
                                Toast.makeText(mContext, "您还没有安装微信客户端", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });


                    //将布局设置给Dialog
                    dialog.setContentView(viewinflate);
                    Window dialogWindow = dialog.getWindow();

                    // With bottom gravity, lp.y below is the offset in pixels from the bottom
                    // edge, so the sheet sits 20 pixels above it.
                    dialogWindow.setGravity(Gravity.BOTTOM);//可以设置显示的位置
                    WindowManager.LayoutParams lp = dialogWindow.getAttributes();

                    lp.y = 20;
                    dialogWindow.setAttributes(lp);
                    // Tapping outside the sheet cancels it, as the cancel icon does.
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.show();
                }
            });
            // Stores the new row so later calls for this position return it instead of binding
            // again.
            if (!hashMap.containsKey(position)) {
                hashMap.put(position, view);
            }
        } else {
            // Cached rows are returned as built; nothing is rebound for them.
            ViewHolder holder = (ViewHolder) view.getTag();
        }
        return view;
    }

    private int getListSize(List<HotTopicBean.DataBean.ListBean> list) {
        return (null != list && 0 != list.size()) ? list.size() : 0;
    }

    public interface OnClickListeners {
        void onClick(View paramView, int paramInt, List<HotTopicBean.DataBean.ListBean> paramList);
    }

    public void setOnClickListener(OnClickListeners listener) {
        mListener = listener;
    }

    //QQ 分享
    private void showShare(int position) {
        // Shares a link to the post by its id, with a fixed title and text. The thumbnail is the
        // first url entry on the server prefix, or an empty string when the post has no pictures.
        // Example: url "a;b" gives a thumbnail built from "a".
        QQ.ShareParams sp = new QQ.ShareParams();
        sp.setTitle("我在【傻瓜修图】发现一篇好文章"); //分享标题
        sp.setTitleUrl("http://app.photoshare.example:8080/13/admin/getShareBlog.shtml?id=" + mList.get(position).getId()); // 标题的超链接
        sp.setText("来自【傻瓜修图】的文章，快来下载使用【傻瓜修图】吧");
        if (!mList.get(position).getUrl().isEmpty()) {
            String[] split = mList.get(position).getUrl().split(";");
            sp.setImageUrl("http://app.photoshare.example:8080/13" + split[0]);
        } else {
            sp.setImageUrl("");
        }

        Platform qq = ShareSDK.getPlatform(QQ.NAME);
        // The QQ listener callbacks are empty, so completion, error and cancel give the user no
        // feedback.
        qq.setPlatformActionListener(new PlatformActionListener() {

            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {

            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {

            }

            @Override
            public void onCancel(Platform platform, int i) {

            }
        });
        qq.share(sp);
    }

    //微信分享
    private void showShareWX(int position) {
        Wechat.ShareParams sp = new Wechat.ShareParams();
        // The post is sent as a web page, so the link goes in setUrl rather than the setTitleUrl
        // used for QQ.
        sp.shareType = Platform.SHARE_WEBPAGE;
        sp.setTitle("我在【傻瓜修图】发现一篇好文章"); //分享标题
        sp.setUrl("http://app.photoshare.example:8080/13/admin/getShareBlog.shtml?id=" + mList.get(position).getId()); // 标题的超链接
        sp.setText("来自【傻瓜修图】的文章，快来下载使用【傻瓜修图】吧");
        if (!mList.get(position).getUrl().isEmpty()) {
            String[] split = mList.get(position).getUrl().split(";");
            sp.setImageUrl("http://app.photoshare.example:8080/13" + split[0]);
        } else {
            sp.setImageUrl("");
        }
        Platform wx = ShareSDK.getPlatform(Wechat.NAME);
        // Unlike the QQ share, each outcome shows its own toast.
        wx.setPlatformActionListener(new PlatformActionListener() {

            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                Toast.makeText(mContext, "微信分享成功", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                Toast.makeText(mContext, "微信分享失败，请重新分享", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel(Platform platform, int i) {
                Toast.makeText(mContext, "微信分享取消", Toast.LENGTH_SHORT).show();

            }
        });
        wx.share(sp);
    }

    //微信好友圈分享
    private void showShareWXFriensds(int position) {
        WechatMoments.ShareParams sp_wxfriends = new WechatMoments.ShareParams();
        // This is the same web-page share as showShareWX, but sent to the WechatMoments platform
        // with its own toasts.
        sp_wxfriends.shareType = Platform.SHARE_WEBPAGE;
        sp_wxfriends.setTitle("我在【傻瓜修图】发现一篇好文章"); //分享标题

        sp_wxfriends.setUrl("http://app.photoshare.example:8080/13/admin/getShareBlog.shtml?id=" + mList.get(position).getId()); // 标题的超链接
        sp_wxfriends.setText("来自【傻瓜修图】的文章，快来下载使用【傻瓜修图】吧");
        if (!mList.get(position).getUrl().isEmpty()) {
            String[] split = mList.get(position).getUrl().split(";");
            sp_wxfriends.setImageUrl("http://app.photoshare.example:8080/13" + split[0]);
        } else {
            sp_wxfriends.setImageUrl("");
        }
        Platform wx1 = ShareSDK.getPlatform(WechatMoments.NAME);
        wx1.setPlatformActionListener(new PlatformActionListener() {

            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                Toast.makeText(mContext, "微信朋友圈分享成功", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                Toast.makeText(mContext, "微信朋友圈分享失败，请重新分享", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel(Platform platform, int i) {
                Toast.makeText(mContext, "微信朋友圈分享取消", Toast.LENGTH_SHORT).show();

            }
        });
        wx1.share(sp_wxfriends);
    }
}

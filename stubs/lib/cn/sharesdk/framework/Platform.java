// Stand-in for ShareSDK's Platform (see ShareSDK): showUser signs in as the identity a test has set,
// or answers onError; share keeps what it was given and answers onComplete; callbacks arrive on the main
// thread.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public abstract class Platform {
    public static final int ACTION_USER_INFOR = 8;
    public static final int ACTION_SHARE = 9;
    public static final int SHARE_WEBPAGE = 4;

    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;
    private ShareParams shared;

    public abstract String getName();

    public boolean isValid() {
        return db.getUserId() != null;
    }

    public void removeAccount() {
        db.set(null, null);
    }

    /**
     * Ignored here; in ShareSDK, passing true turns off sign-in through the installed QQ or WeChat
     * app.
     */
    public void SSOSetting(boolean disable) {
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public PlatformDb getDb() {
        return db;
    }

    /**
     * The account argument is ignored and the reply always comes from the test's identity; in
     * ShareSDK, null asks for the signed-in user and a non-null value asks for that account's
     * details.
     */
    public void showUser(String account) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                String[] signedInAs = ShareSDK.identity(getName());
                if (signedInAs == null) {
                    listener.onError(Platform.this, ACTION_USER_INFOR,
                            new IllegalStateException(getName() + ": not signed in"));
                    return;
                }
                db.set(signedInAs[0], signedInAs[1]);
                HashMap<String, Object> user = new HashMap<>();
                user.put("nickname", signedInAs[1]);
                listener.onComplete(Platform.this, ACTION_USER_INFOR, user);
            }
        });
    }

    public void share(ShareParams params) {
        shared = params;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onComplete(Platform.this, ACTION_SHARE, new HashMap<String, Object>());
                }
            }
        });
    }

    /** What was shared last through this platform; null if nothing. */
    public ShareParams lastShared() {
        return shared;
    }

    public static class ShareParams {
        public int shareType;
        private String title;
        private String titleUrl;
        private String text;
        private String url;
        private String imageUrl;

        public void setTitle(String title) {
            this.title = title;
        }

        public void setTitleUrl(String titleUrl) {
            this.titleUrl = titleUrl;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public String getTitleUrl() {
            return titleUrl;
        }

        public String getUrl() {
            return url;
        }
    }
}

// Stand-in for ShareSDK's Platform (see ShareSDK): showUser signs in as the identity a test has set,
// or answers onError; callbacks arrive on the main thread.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public abstract class Platform {
    public static final int ACTION_USER_INFOR = 8;

    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;

    public abstract String getName();

    public boolean isValid() {
        return db.getUserId() != null;
    }

    public void removeAccount() {
        db.set(null, null);
    }

    public void SSOSetting(boolean disable) {
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public PlatformDb getDb() {
        return db;
    }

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
}

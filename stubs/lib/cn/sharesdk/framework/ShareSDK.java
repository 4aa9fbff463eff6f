// Stand-in for ShareSDK (cn.sharesdk), a third-party sign-in and sharing service that no registry serves.
// There is no QQ or WeChat app here: a platform answers "not signed in" unless a test's own call to
// setIdentity has given it a user.
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.HashMap;
import java.util.Map;

public class ShareSDK {
    private static final Map<String, String[]> identities = new HashMap<>();
    private static final Map<String, Platform> platforms = new HashMap<>();

    public static Platform getPlatform(Context context, String name) {
        Platform platform = platforms.get(name);
        if (platform == null) {
            platform = QQ.NAME.equals(name) ? new QQ() : WechatMoments.NAME.equals(name) ? new WechatMoments() : new Wechat();
            platforms.put(name, platform);
        }
        return platform;
    }

    public static Platform getPlatform(String name) {
        return getPlatform(null, name);
    }

    static String[] identity(String name) {
        return identities.get(name);
    }

    /** Test hook: the user (id, name) that the platform's sign-in answers with; null signs out. */
    public static void setIdentity(String name, String userId, String userName) {
        if (userId == null) {
            identities.remove(name);
        } else {
            identities.put(name, new String[] {userId, userName});
        }
    }
}

// Stand-in for the QQ SDK (com.tencent.tauth), which no registry serves. There is no QQ app here, so no
// activity result ever carries a QQ login: onActivityResultData delivers nothing to the listener.
package com.tencent.tauth;

import android.content.Intent;

public class Tencent {
    /**
     * Always false here; the QQ SDK returns whether it handled the result.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }
}

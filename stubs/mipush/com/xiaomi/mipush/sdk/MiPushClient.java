package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.util.Log;

/**
 * A plain stand-in for the Xiaomi push client, which no registry serves: it only logs the alias
 * that the app sets, and sends or receives no push.
 */
public class MiPushClient {

    public static void setAlias(Context context, String alias, String category) {
        Log.i("MiPushClient", "setAlias " + alias);
    }
}

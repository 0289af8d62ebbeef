// Stand-in for Google Cloud Messaging, which is not served: register() makes a
// registration id from the package name and the sender ids; no message is ever pushed.
package com.google.android.gms.gcm;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;

public class GoogleCloudMessaging {
    private final Context mContext;

    private GoogleCloudMessaging(Context context) {
        mContext = context;
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    public String register(String... senderIds) throws IOException {
        return mContext.getPackageName() + ":" + TextUtils.join(",", senderIds);
    }
}

package com.obvevo.ghanadatingsite;

import android.content.Context;

// The group room: the same client as MelonClientWrapper, joined to CAYIR_ROOM.
public class CayirClientWrapper extends MelonClientWrapper {
    public CayirClientWrapper(Context context) {
        super(context, SimpleConstants.CAYIR_ROOM, SimpleConstants.CAYIR_MESSAGE_TO_SERVER,
                SimpleConstants.CAYIR_MESSAGE_TO_CLIENT);
    }
}

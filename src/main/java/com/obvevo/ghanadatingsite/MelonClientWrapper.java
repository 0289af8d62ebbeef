/*
 * Each instance owns one websocket, plus one local broadcast receiver registered at construction
 * on its to-server action. onStart opens the socket, with at most one attempt at a time. send
 * writes to-server broadcasts out only while the socket is open. receive writes incoming frames to
 * the messages table and then broadcasts the to-client action. A null room means person-to-person
 * chat, where rows are filed under the sender.
 */
package com.obvevo.ghanadatingsite;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.WebSocket;

import org.json.JSONException;
import org.json.JSONObject;

// Keeps one websocket to the chat server: sends what the to-server broadcasts carry,
// stores what arrives in the messages table and tells the screens with the to-client broadcast.
public class MelonClientWrapper {
    private final Context mContext;
    private final SharedPreferences mSharedPreferences;
    private final SimpleSqliteHelper mSqliteHelper;
    private final String mRoom;
    private final String mToClientAction;
    private WebSocket mWebSocket = null;
    /**
     * True from the moment a connection is requested until its callback runs; together with an
     * open socket it keeps onStart from starting a second attempt.
     */
    private boolean mConnecting = false;

    public MelonClientWrapper(Context context) {
        this(context, null, SimpleConstants.MELON_MESSAGE_TO_SERVER, SimpleConstants.MELON_MESSAGE_TO_CLIENT);
    }

    protected MelonClientWrapper(Context context, String room, String toServerAction, String toClientAction) {
        mContext = context;
        mRoom = room;
        mToClientAction = toClientAction;
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        mSqliteHelper = new SimpleSqliteHelper(context);
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                send(intent.getStringExtra("to"), intent.getStringExtra("text"), intent.getStringExtra("uuid"));
            }
        }, new IntentFilter(toServerAction));
    }

    /**
     * Can be called repeatedly: it returns while an attempt is pending or a socket is open, and
     * otherwise starts a fresh one. The URL is MELON_WS_URL, then ?token= with the melon_token
     * preference, then &room= with the room when one is set.
     */
    public synchronized void onStart() {
        if (mConnecting || (mWebSocket != null && mWebSocket.isOpen())) {
            return;
        }
        mConnecting = true;
        String url = SimpleConstants.MELON_WS_URL + "?token=" + mSharedPreferences.getString("melon_token", "")
                + (mRoom == null ? "" : "&room=" + mRoom);
        AsyncHttpClient.getDefaultInstance().websocket(url, null, new AsyncHttpClient.WebSocketConnectCallback() {
            @Override
            public void onCompleted(Exception ex, WebSocket webSocket) {
                synchronized (MelonClientWrapper.this) {
                    mConnecting = false;
                    // Stored even when the attempt failed; send checks for a missing or closed
                    // socket before using it.
                    mWebSocket = webSocket;
                }
                if (ex != null) {
                    Log.d("melon", "connection failed", ex);
                    return;
                }
                webSocket.setStringCallback(new WebSocket.StringCallback() {
                    @Override
                    public void onStringAvailable(String s) {
                        receive(s);
                    }
                });
            }
        });
    }

    private synchronized void send(String to, String text, String uuid) {
        // With no open socket the message is dropped here, and its row stays at is_seen_by_server
        // 0.
        if (mWebSocket == null || !mWebSocket.isOpen()) {
            return;
        }
        try {
            // org.json leaves out keys whose value is null, so a broadcast without a 'to' extra
            // sends only text and uuid.
            mWebSocket.send(new JSONObject().put("to", to).put("text", text).put("uuid", uuid).toString());
        } catch (JSONException e) {
            Log.d("melon", "send failed", e);
        }
    }

    private void receive(String message) {
        try {
            JSONObject jo = new JSONObject(message);
            String from = jo.getString("from");
            String uuid = jo.optString("uuid");
            ContentValues values = new ContentValues();
            values.put(SimpleSqliteHelper.MESSAGE_IS_SEEN_BY_SERVER, "1");
            // A frame from the own username is the server's echo of a sent message, so only its
            // row, found by uuid, is marked seen. A missing 'from', or a missing 'text' on another
            // person's message, throws JSONException, so nothing is stored or broadcast.
            if (from.equals(mSharedPreferences.getString("username", ""))) {
                mSqliteHelper.getWritableDatabase().update(SimpleSqliteHelper.TABLE_MESSAGES, values,
                        SimpleSqliteHelper.MESSAGE_UUID + " = ?", new String[]{uuid});
            } else {
                values.put(SimpleSqliteHelper.MESSAGE_FROM_USER, from);
                values.put(SimpleSqliteHelper.MESSAGE_TEXT, jo.getString("text"));
                values.put(SimpleSqliteHelper.MESSAGE_CONVERSATION_WITH, mRoom == null ? from : mRoom);
                // unix_time defaults to 0 when absent, and uuid to an empty string.
                values.put(SimpleSqliteHelper.MESSAGE_UNIX_TIME, jo.optLong("unix_time"));
                values.put(SimpleSqliteHelper.MESSAGE_UUID, uuid);
                mSqliteHelper.getWritableDatabase().insert(SimpleSqliteHelper.TABLE_MESSAGES, null, values);
            }
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent(mToClientAction));
        } catch (JSONException e) {
            Log.d("melon", "bad message " + message, e);
        }
    }
}

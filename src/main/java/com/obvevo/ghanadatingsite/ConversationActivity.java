/*
 * Shows one person-to-person chat, read from the local messages table, and sends new lines. A send
 * stores the row first, marked unseen, then broadcasts it to MelonClientWrapper, which writes it
 * to the websocket. The server's echo and any replies come back through the wrapper, which updates
 * or inserts rows and then broadcasts the to-client action. That broadcast reaches mReceiver only
 * between onResume and onPause, and each one reloads the whole list, so rows stored while the
 * screen is paused appear on the next resume.
 */
package com.obvevo.ghanadatingsite;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import java.util.UUID;

public class ConversationActivity extends ActionBarActivity {
    String talkingTo;
    String username;
    SimpleSqliteHelper mSqliteHelper;
    ArrayAdapter<String> messageAdapter;
    /**
     * Reloads on every to-client broadcast, whether it carries a reply or the echo of a sent line,
     * because the wrapper has already written the table before it broadcasts.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadMessages();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversation);
        talkingTo = getIntent().getStringExtra("talking_to");
        // Own name, stored as from_user on sent rows; MelonClientWrapper compares each incoming
        // 'from' with the same preference to recognise echoes.
        username = PreferenceManager.getDefaultSharedPreferences(this).getString("username", "");
        setTitle(talkingTo);
        mSqliteHelper = new SimpleSqliteHelper(this);
        messageAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ((ListView) findViewById(R.id.listView)).setAdapter(messageAdapter);
        final EditText editText = (EditText) findViewById(R.id.editText);
        ( (AnalyticsApplication) getApplication() ).sendAnalytics("/conversation/" + talkingTo);

        findViewById(R.id.buttonSend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = editText.getText().toString();
                // The uuid lets MelonClientWrapper.receive find this row when the server echoes
                // the message, and set is_seen_by_server to 1.
                String uuid = UUID.randomUUID().toString();
                ContentValues values = new ContentValues();
                values.put(SimpleSqliteHelper.MESSAGE_FROM_USER, username);
                values.put(SimpleSqliteHelper.MESSAGE_TEXT, text);
                values.put(SimpleSqliteHelper.MESSAGE_CONVERSATION_WITH, talkingTo);
                values.put(SimpleSqliteHelper.MESSAGE_UUID, uuid);
                values.put(SimpleSqliteHelper.MESSAGE_IS_SEEN_BY_SERVER, "0");
                // Inserted before the broadcast, so the row exists by the time the echo's update
                // by uuid runs; until then it stays at 0.
                mSqliteHelper.getWritableDatabase().insert(SimpleSqliteHelper.TABLE_MESSAGES, null, values);

                Intent intent = new Intent(SimpleConstants.MELON_MESSAGE_TO_SERVER);
                intent.putExtra("to", talkingTo);
                intent.putExtra("text", text);
                intent.putExtra("uuid", uuid);
                LocalBroadcastManager.getInstance(ConversationActivity.this).sendBroadcast(intent);
                editText.setText("");
                loadMessages();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver,
                new IntentFilter(SimpleConstants.MELON_MESSAGE_TO_CLIENT));
        loadMessages();
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
    }

    void loadMessages() {
        messageAdapter.clear();
        // Sent rows and received rows both carry the other person in conversation_with, so one
        // filter gets both sides, ordered by row id; column 0 is from_user and 1 is text, as in
        // the projection, giving lines of the form name: text.
        Cursor cursor = mSqliteHelper.getReadableDatabase().query(SimpleSqliteHelper.TABLE_MESSAGES,
                new String[]{SimpleSqliteHelper.MESSAGE_FROM_USER, SimpleSqliteHelper.MESSAGE_TEXT},
                SimpleSqliteHelper.MESSAGE_CONVERSATION_WITH + " = ?", new String[]{talkingTo},
                null, null, SimpleSqliteHelper.MESSAGE_ID);
        while (cursor.moveToNext()) {
            messageAdapter.add(cursor.getString(0) + ": " + cursor.getString(1));
        }
        cursor.close();
    }
}

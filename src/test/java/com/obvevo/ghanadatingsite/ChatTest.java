/*
 * Runs WSService and ConversationActivity under Robolectric against the StandIn server and checks
 * chat end to end. Other people connect as plain java.net.http websocket clients, and their
 * incoming frames all land in one shared queue. next waits on that queue, and rows counts matching
 * rows in the app's messages table. The single test covers a person-to-person send, its echo and a
 * reply, then the group room in both directions.
 */
package com.obvevo.ghanadatingsite;

import static com.obvevo.ghanadatingsite.StandIn.server;
import static com.obvevo.ghanadatingsite.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DatabaseUtils;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.WebSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.LinkedBlockingQueue;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    /**
     * Shared by every client that connect makes, so a frame meant for any of them appears here.
     */
    final BlockingQueue<String> received = new LinkedBlockingQueue<>();

    // Another person's plain websocket client on the stand-in's chat socket.
    WebSocket connect(String username, String query) {
        StandIn.user(username, false);
        Object token = ((Map<?, ?>) server.accountApi("/api/1/get_user_token",
                Map.of("username", username, "password", "pw"))).get("token");
        // Same URL shape that MelonClientWrapper builds, with the query adding a room when one is
        // given.
        return HttpClient.newHttpClient().newWebSocketBuilder().buildAsync(
                URI.create(SimpleConstants.MELON_WS_URL + "?token=" + token + query), new WebSocket.Listener() {
                    @Override
                    public CompletionStage<?> onText(WebSocket webSocket, CharSequence data, boolean last) {
                        received.add(data.toString());
                        // java.net.http delivers one frame per request, so without asking for the
                        // next one the listener would stop after the first.
                        webSocket.request(1);
                        return null;
                    }
                }).join();
    }

    String next() throws InterruptedException {
        waitFor(() -> !received.isEmpty());
        return received.poll();
    }

    long rows(String where) {
        return DatabaseUtils.queryNumEntries(new SimpleSqliteHelper(RuntimeEnvironment.getApplication())
                .getReadableDatabase(), SimpleSqliteHelper.TABLE_MESSAGES, where);
    }

    @Test
    public void chatWithPersonAndRoom() throws Exception {
        StandIn.user("yaa", true);
        Robolectric.buildService(WSService.class).create().startCommand(0, 1);
        // Waits for at least two sockets on the server before sending, since send drops messages
        // while no socket is open.
        waitFor(() -> server.sockets.size() >= 2);

        WebSocket bob = connect("bob", "");
        ConversationActivity activity = Robolectric.buildActivity(ConversationActivity.class,
                new Intent().putExtra("talking_to", "bob")).setup().get();
        ((EditText) activity.findViewById(R.id.editText)).setText("Akwaaba");
        activity.findViewById(R.id.buttonSend).performClick();
        assertTrue(next().contains("\"from\":\"yaa\",\"to\":\"bob\",\"text\":\"Akwaaba\""));
        // Waits for the echo to mark the sent row seen, which happens only after the server
        // returns the message to this client.
        waitFor(() -> rows("text = 'Akwaaba' AND is_seen_by_server = '1'") == 1);

        bob.sendText("{\"to\": \"yaa\", \"text\": \"Medaase\", \"uuid\": \"b1\"}", true).join();
        ListView listView = (ListView) activity.findViewById(R.id.listView);
        // The list holds the sent line and the reply, ordered by row id, so the reply is item 1.
        waitFor(() -> listView.getAdapter().getCount() == 2);
        assertEquals("bob: Medaase", listView.getAdapter().getItem(1));

        List<Intent> roomBroadcasts = new ArrayList<>();
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                roomBroadcasts.add(intent);
            }
        }, new IntentFilter(SimpleConstants.CAYIR_MESSAGE_TO_CLIENT));
        WebSocket kobby = connect("kobby", "&room=" + SimpleConstants.CAYIR_ROOM);
        // A room frame without 'to'; the room wrapper must store it under the room name and
        // broadcast the room's to-client action.
        kobby.sendText("{\"text\": \"Hello room\", \"uuid\": \"k1\"}", true).join();
        waitFor(() -> roomBroadcasts.size() == 1);
        assertEquals(1, rows("conversation_with = '" + SimpleConstants.CAYIR_ROOM + "' AND from_user = 'kobby'"));

        received.clear();
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(SimpleConstants.CAYIR_MESSAGE_TO_SERVER)
                .putExtra("text", "Hi all").putExtra("uuid", "y1"));
        String message = next();
        // Frames left over from the room message may still arrive, so they are skipped before the
        // check.
        while (message.contains("Hello room")) {
            message = next();
        }
        assertTrue(message.contains("\"from\":\"yaa\",\"to\":\"" + SimpleConstants.CAYIR_ROOM + "\",\"text\":\"Hi all\""));
    }
}

/*
 * Drives MainActivity under Robolectric against the shared StandIn server. The tests cover signup,
 * login and their errors, the home lists with paging, favorites and notifications, username
 * search, the search filters, and the own-profile and settings screens through to logout. Helpers
 * start the activity, type into and click views, and read usernames out of the list adapter. prefs
 * is the default preference store the app reads, so tests check login state through it. Every
 * network reply arrives asynchronously, so each check waits with waitFor on a visible effect.
 */
package com.obvevo.ghanadatingsite;

import static com.obvevo.ghanadatingsite.StandIn.server;
import static com.obvevo.ghanadatingsite.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static void type(MainActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void click(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * Casts each item to ResultProfile, so it works only while the profile adapter, not the
     * notification one, is on the list.
     */
    static List<String> shownUsernames(MainActivity activity) {
        ListAdapter adapter = activity.listView.getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(((ResultProfile) adapter.getItem(i)).Username);
        }
        return names;
    }

    /**
     * onClick sets the progress bar visible before each request, so waiting for it to be hidden
     * means the load has ended, not that it has yet to start.
     */
    static void waitForList(MainActivity activity) throws InterruptedException {
        waitFor(() -> activity.progressBar.getVisibility() == View.GONE);
    }

    /**
     * A successful login or signup restarts MainActivity, which then opens on the home layout
     * because the token is stored.
     */
    void assertLoggedInAs(MainActivity activity, String username) throws InterruptedException {
        waitFor(() -> prefs.contains("simple_token"));
        assertEquals(username, prefs.getString("username", ""));
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signUpThenTakenName() throws Exception {
        MainActivity activity = start();
        type(activity, R.id.editTextUsername, "yaw");
        type(activity, R.id.editTextPassword, "secret");
        type(activity, R.id.editTextEmail, "yaw@example.com");
        click(activity, R.id.buttonSignup);
        assertLoggedInAs(activity, "yaw");
        assertTrue(server.profiles.containsKey("yaw"));

        // Clearing prefs logs out locally while the fields still hold the same name, so the second
        // signup asks for a username that is already taken.
        prefs.edit().clear().commit();
        click(activity, R.id.buttonSignup);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Username Not Available",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertFalse(prefs.contains("simple_token"));
    }

    @Test
    public void signUpOtherErrorIsShown() throws Exception {
        // Replaces the shared server, on the same port, with one whose accountApi always answers
        // invalid_email; the finally block restarts the shared server so later tests still find
        // it.
        int port = server.getListeningPort();
        server.stop();
        StandInServer refusing = new StandInServer(port) {
            @Override
            public Object accountApi(String uri, Map<String, String> p) {
                return Map.of("error", "invalid_email");
            }
        };
        refusing.start(0, true);
        try {
            MainActivity activity = start();
            type(activity, R.id.editTextUsername, "kojo");
            click(activity, R.id.buttonSignup);
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            assertEquals("Account Creation", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
            // The error path must also hide the progress bar that onClick showed.
            assertEquals(View.GONE, activity.progressBar.getVisibility());
        } finally {
            refusing.stop();
            server.start(0, true);
        }
    }

    @Test
    public void logInThenWrongPassword() throws Exception {
        StandIn.user("esi", false);
        MainActivity activity = start();
        type(activity, R.id.editTextUsername, "esi");
        type(activity, R.id.editTextPassword, "wrong");
        click(activity, R.id.buttonLogin);
        // A wrong password shows this toast and stores no token; the same activity then logs in
        // with the right password.
        waitFor(() -> "Error, check your username or password.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(prefs.contains("simple_token"));

        type(activity, R.id.editTextPassword, "pw");
        click(activity, R.id.buttonLogin);
        assertLoggedInAs(activity, "esi");
    }

    @Test
    public void homeStartsChatAndSendsGcmId() throws Exception {
        StandIn.user("kwame", true);
        MainActivity activity = start();
        // A stored token makes onCreate start WSService.
        assertEquals(WSService.class.getName(),
                shadowOf(activity).getNextStartedService().getComponent().getClassName());
        String gcmId = "com.obvevo.ghanadatingsite:YOUR_GCM_SENDER_ID_1,YOUR_GCM_SENDER_ID_2,YOUR_GCM_SENDER_ID_3";
        // The expected registration id string must reach both the account, under the key with the
        // app suffix, and the profile.
        waitFor(() -> gcmId.equals(server.accounts.get("kwame").get("gcm_reg_id:simple_ghana")));
        assertEquals(gcmId, server.profiles.get("kwame").get("gcm_reg_id"));
    }

    @Test
    public void latestShowsMoreAndOpensProfile() throws Exception {
        // Twelve extra users plus the signed-in one, more than one page of ten.
        for (int i = 0; i < 12; i++) {
            StandIn.user("latest" + i, false);
        }
        StandIn.user("abena", true);
        MainActivity activity = start();
        waitForList(activity);
        assertEquals("abena", shownUsernames(activity).get(0));
        assertEquals(10, shownUsernames(activity).size());
        click(activity, R.id.buttonShowMore);
        waitFor(() -> shownUsernames(activity).size() == 20);
        // Index 1 + 9 is row ten, the first row of the second page.
        assertEquals("latest2", shownUsernames(activity).get(1 + 9));

        ListView listView = activity.listView;
        // Clicking row 1 must open ShowProfileActivity for that row's user.
        listView.performItemClick(null, 1, 1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShowProfileActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("latest11", intent.getStringExtra("username"));
    }

    @Test
    public void favoritesBothWaysAndNotification() throws Exception {
        StandIn.user("liked", false);
        String fanToken = StandIn.user("fan", false);
        String token = StandIn.user("efua", true);
        // Favorites are set directly on the server, in both directions, before the activity
        // starts.
        server.profileApi("favorite_add", Map.of("token", token, "favorited_username", "liked"), null);
        server.profileApi("favorite_add", Map.of("token", fanToken, "favorited_username", "efua"), null);
        MainActivity activity = start();

        click(activity, R.id.buttonFavorites);
        waitFor(() -> List.of("liked").equals(shownUsernames(activity)));
        click(activity, R.id.buttonFavoritedMe);
        waitFor(() -> List.of("fan").equals(shownUsernames(activity)));

        click(activity, R.id.buttonNotifications);
        // The adapter is read after the click has swapped it, so this is the notification adapter.
        ListAdapter adapter = activity.listView.getAdapter();
        waitFor(() -> adapter.getCount() == 1);
        View row = adapter.getView(0, null, activity.listView);
        assertEquals("fan added you to favorites", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        // Notification rows are disabled, and Show more is hidden outside Latest.
        assertFalse(adapter.isEnabled(0));
        assertEquals(View.GONE, activity.showMoreButton.getVisibility());
    }

    @Test
    public void searchByUsername() throws Exception {
        StandIn.user("Nana-Search", false);
        StandIn.user("kojo", true);
        MainActivity activity = start();
        // Waits for the first Latest load to end, since it fills the same list as the search and
        // could otherwise land after the search results.
        waitForList(activity);
        // A lower-case part of a mixed-case name, so the search must match substrings without
        // regard to case.
        type(activity, R.id.editTextSearch, "na-sea");
        click(activity, R.id.buttonSearch);
        waitFor(() -> List.of("Nana-Search").equals(shownUsernames(activity)));
    }

    @Test
    public void profileSearchFilters() throws Exception {
        StandIn.user("akua", false, "gender", "f", "place", "OT", "birth_date", "1995-05-05",
                "looking_for_male", "1", "looking_for_age_start", "25", "looking_for_age_end", "35");
        StandIn.user("adwoa", false, "gender", "f", "place", "OT", "birth_date", "1980-01-01");
        StandIn.user("kwaku", false, "gender", "m", "place", "OT", "birth_date", "1995-05-05");
        for (int i = 0; i < 11; i++) {
            StandIn.user("savannah" + i, false, "place", "SV");
        }
        // Only created, with no signed-in user, so it serves as a context; the test builds its own
        // list, adapter and views.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
        List<ResultProfile> list = new ArrayList<>();
        ResultProfileAdapter adapter = new ResultProfileAdapter(activity, list);
        ListView listView = new ListView(activity);
        ProgressBar progressBar = new ProgressBar(activity);
        Button showMore = new Button(activity);

        // Each case gives the expected names, comma-joined, then key and value pairs for the
        // search map; the last case expects no match.
        String[][] cases = {
                {"adwoa,akua", "gender", "f", "place", "OT"},
                {"kwaku,akua", "place", "OT", "birth_date_start", "1990-01-01", "birth_date_end", "1999-12-31"},
                {"akua", "place", "OT", "looking_for_male", "1", "looking_for_age", "30"},
                {"", "place", "OT", "looking_for_age", "40", "gender", "f", "looking_for_male", "1"},
        };
        for (String[] c : cases) {
            HashMap<String, String> map = new HashMap<>();
            for (int i = 1; i < c.length; i += 2) {
                map.put(c[i], c[i + 1]);
            }
            list.clear();
            // A blank sentinel whose Username is null; the wait ends once the search has replaced
            // it with results or left the list empty.
            list.add(new ResultProfile());
            APIHelper.profileSearch(activity, progressBar, map, listView, adapter, list, null);
            waitFor(() -> list.isEmpty() || list.get(0).Username != null);
            List<String> names = new ArrayList<>();
            for (ResultProfile r : list) {
                names.add(r.Username);
            }
            assertEquals(c[0], String.join(",", names));
        }

        HashMap<String, String> savannah = new HashMap<>(Map.of("place", "SV"));
        // Without a show-more button, the first ten of the eleven matches are loaded; passing the
        // button then adds the eleventh and shows the button.
        APIHelper.profileSearch(activity, progressBar, savannah, listView, adapter, list, null);
        waitFor(() -> list.size() == 10);
        APIHelper.profileSearch(activity, progressBar, savannah, listView, adapter, list, showMore);
        waitFor(() -> showMore.getVisibility() == View.VISIBLE);
        assertEquals(11, list.size());
        assertEquals("savannah0", list.get(10).Username);
    }

    @Test
    public void ownProfileThenLogOut() throws Exception {
        StandIn.user("adjoa", true, "bio", "Hello from Kumasi");
        MainActivity activity = start();
        click(activity, R.id.buttonMyProfile);
        // Runs the pending fragment transaction so that the profile fragment's views exist.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        TextView bio = (TextView) activity.findViewById(R.id.textViewBio);
        waitFor(() -> "Hello from Kumasi".equals(bio.getText().toString()));
        assertEquals("adjoa", ((TextView) activity.findViewById(R.id.textViewUsername)).getText().toString());

        // Same path that ProfileUpdateActivity copies a picked photo to, so logout is expected to
        // delete it.
        File photo = new File(activity.getApplicationInfo().dataDir, "profile.jpg");
        assertTrue(photo.createNewFile());
        click(activity, R.id.buttonSettings);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        click(activity, R.id.buttonSendFeedback);
        assertEquals(SendFeedbackActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        click(activity, R.id.buttonOpenMelonChat);
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        // The settings view with id button logs out: the token is removed, the photo is deleted
        // and MainActivity restarts, after which a fresh start shows the login layout.
        click(activity, R.id.button);
        assertFalse(prefs.contains("simple_token"));
        assertFalse(photo.exists());
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertNotNull(start().findViewById(R.id.buttonLogin));
    }
}

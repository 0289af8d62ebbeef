/*
 * Entry screen that picks its layout from whether a simple_token is stored. Without one it shows
 * login and signup; with one it shows the home lists, starts WSService and reports last seen. One
 * onClick handles every button: profile and settings swap the list for a fragment container, and
 * the other buttons hand the shared list, adapters and progress bar to APIHelper calls that fill
 * them. The profile list and the notification list each keep their own adapter, and the single
 * ListView is switched between them.
 */
package com.obvevo.ghanadatingsite;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends ActionBarActivity implements View.OnClickListener {
    private SharedPreferences mSharedPreferences;
    String token;
    ProgressBar progressBar;
    ListView listView;
    Button showMoreButton;
    View container;
    List<ResultProfile> resultProfileList = new ArrayList<>();
    ResultProfileAdapter resultProfileAdapter;
    List<Notification> notificationList = new ArrayList<>();
    NotificationAdapter notificationAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        token = mSharedPreferences.getString("simple_token", "");
        // Only ids in this array get listeners, so on the login layout onClick never sees a home
        // button and never touches the home views, which stay null there.
        int[] buttons;
        if (TextUtils.isEmpty(token)) {
            setContentView(R.layout.activity_login);
            buttons = new int[]{R.id.buttonLogin, R.id.buttonSignup};
            ( (AnalyticsApplication) getApplication() ).sendAnalytics("/login");
        } else {
            setContentView(R.layout.activity_main);
            buttons = new int[]{R.id.buttonLatest, R.id.buttonFavorites, R.id.buttonFavoritedMe,
                    R.id.buttonNotifications, R.id.buttonMyProfile, R.id.buttonSettings,
                    R.id.buttonSearch, R.id.buttonShowMore};
            listView = (ListView) findViewById(R.id.listView);
            showMoreButton = (Button) findViewById(R.id.buttonShowMore);
            container = findViewById(R.id.container);
            resultProfileAdapter = new ResultProfileAdapter(this, resultProfileList);
            notificationAdapter = new NotificationAdapter(this, notificationList);

            startService(new Intent(this, WSService.class));
            APIHelper.updateLastSeen(this, token, mSharedPreferences.getString("melon_token", ""));
            ( (AnalyticsApplication) getApplication() ).sendAnalytics("/home");
        }
        // Looked up after the branch, for whichever layout was set, since onClick shows it on both
        // screens.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        for (int id : buttons) {
            findViewById(id).setOnClickListener(this);
        }
        // listView is set only on the home layout, so this loads the first page of latest profiles
        // as if Latest had been tapped.
        if (listView != null) {
            onClick(findViewById(R.id.buttonLatest));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Returns before the progress bar is shown, because a fragment swap starts no request
        // here.
        if (id == R.id.buttonMyProfile || id == R.id.buttonSettings) {
            listView.setVisibility(View.GONE);
            showMoreButton.setVisibility(View.GONE);
            container.setVisibility(View.VISIBLE);
            Fragment fragment = id == R.id.buttonSettings ? new SettingsFragment() : new ShowProfileFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        if (id == R.id.buttonLogin || id == R.id.buttonSignup) {
            String username = text(R.id.editTextUsername);
            String password = text(R.id.editTextPassword);
            if (id == R.id.buttonLogin) {
                APIHelper.loginUser(this, progressBar, username, password);
            } else {
                APIHelper.melonCreateUser(this, progressBar, username, password, text(R.id.editTextEmail));
            }
            return;
        }
        // Show more neither clears the list nor swaps adapters; passing the button instead of null
        // makes latestProfiles add the next page to the rows already shown.
        if (id == R.id.buttonShowMore) {
            APIHelper.latestProfiles(this, progressBar, listView, resultProfileAdapter, resultProfileList, showMoreButton);
            return;
        }
        container.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        // Show more stays visible only for Latest, the one list here that is paged.
        showMoreButton.setVisibility(id == R.id.buttonLatest ? View.VISIBLE : View.GONE);
        if (id == R.id.buttonNotifications) {
            notificationList.clear();
            listView.setAdapter(notificationAdapter);
            APIHelper.notificationList(this, token, notificationList, notificationAdapter, progressBar);
            return;
        }
        // Clearing first keeps rows of the previous list out of the new one; after Latest,
        // Favorites and Favorited me, the only id left is Search.
        resultProfileList.clear();
        listView.setAdapter(resultProfileAdapter);
        if (id == R.id.buttonLatest) {
            APIHelper.latestProfiles(this, progressBar, listView, resultProfileAdapter, resultProfileList, null);
        } else if (id == R.id.buttonFavorites) {
            APIHelper.favoriteList(this, token, progressBar, listView, resultProfileAdapter, resultProfileList);
        } else if (id == R.id.buttonFavoritedMe) {
            APIHelper.peopleFavoritedMeList(this, token, progressBar, listView, resultProfileAdapter, resultProfileList);
        } else {
            APIHelper.searchProfileWithUsername(this, text(R.id.editTextSearch), resultProfileList, resultProfileAdapter, progressBar);
        }
    }

    private String text(int id) {
        return ((EditText) findViewById(id)).getText().toString();
    }
}

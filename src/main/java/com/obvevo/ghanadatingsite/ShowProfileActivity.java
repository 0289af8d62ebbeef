/*
 * Shows another user's profile, named by the "username" extra of the launching intent. The viewer
 * can open the large photo, start a conversation, favorite or unfavorite the user, and report
 * them. Profile loading and favorite state go through APIHelper, which receives the views and
 * buttons to work on; the sign-in token comes from the default shared preferences. The photo and
 * message buttons get listeners only when a non-empty username arrived, while the favorite and
 * report buttons are wired in every case.
 */
package com.obvevo.ghanadatingsite;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class ShowProfileActivity extends ActionBarActivity {
    Button addToFavoritesButton;
    Button deleteFromFavoritesButton;
    /**
     * Set only from the intent extras, so it stays null when the intent has none; every listener
     * reads this field at click time.
     */
    String username;
    private SharedPreferences mSharedPreferences;
    Button reportUserButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        final ImageView imageView = (ImageView)findViewById(R.id.imageView);
        TextView usernameTextView = (TextView)findViewById(R.id.textViewUsername);
        TextView bioTextView = (TextView)findViewById(R.id.textViewBio);
        TextView descriptionTextView = (TextView)findViewById(R.id.textViewDescription);
        Button bigPictureButton = (Button)findViewById(R.id.buttonBigPicture);
        Button sendMessageButton = (Button)findViewById(R.id.buttonSendMessage);
        addToFavoritesButton = (Button)findViewById(R.id.buttonAddToFavorites);
        deleteFromFavoritesButton = (Button)findViewById(R.id.buttonDeleteFromFavorites);
        reportUserButton = (Button)findViewById(R.id.buttonReportUser);
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        // Without extras or with an empty username, the profile views stay unfilled and the photo
        // and message buttons get no listener, so taps on them do nothing.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            username = extras.getString("username");
            if (! TextUtils.isEmpty(username)) {
                APIHelper.showProfile(this, username, imageView, usernameTextView,
                        bioTextView, descriptionTextView);
                ( (AnalyticsApplication) getApplication() ).sendAnalytics("/profile_show/" + username);
                bigPictureButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ShowProfileActivity.this, PhotoViewActivity.class);
                        intent.putExtra("image_url", SimpleConstants.SIMPLE_IMAGE_PROFILE_URL + username + ".jpg");
                        startActivity(intent);
                    }
                });
                sendMessageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ShowProfileActivity.this, ConversationActivity.class);
                        intent.putExtra("talking_to", username);
                        startActivity(intent);
                    }
                });

            }
        }
        // Read once here, and the listeners below capture this final copy, so a token change while
        // the screen is open is not seen. A missing token arrives as the empty string.
        final String token = mSharedPreferences.getString("simple_token", "");

        // Asks for the current favorite state before either button is used, handing both buttons
        // to APIHelper.
        APIHelper.isFavorited(this, token, username,
                addToFavoritesButton, deleteFromFavoritesButton);

        addToFavoritesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding the tapped button at once keeps a second tap from sending a duplicate add
                // while the request is running.
                addToFavoritesButton.setVisibility(View.GONE);
                APIHelper.addToFavorites(ShowProfileActivity.this, token, username,
                        addToFavoritesButton, deleteFromFavoritesButton);
            }
        });

        deleteFromFavoritesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same guard as the add button, against a repeated delete request.
                deleteFromFavoritesButton.setVisibility(View.GONE);
                APIHelper.deleteFromFavorites(ShowProfileActivity.this, token, username,
                        addToFavoritesButton, deleteFromFavoritesButton);
            }
        });

        reportUserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ShowProfileActivity.this, SendFeedbackActivity.class);
                // The reported username goes to the feedback screen under the "text" extra;
                // SettingsFragment opens the same screen with no extras.
                intent.putExtra("text", username);
                startActivity(intent);
            }
        });
    }
}

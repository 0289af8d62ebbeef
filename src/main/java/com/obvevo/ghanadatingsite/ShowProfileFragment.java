/*
 * Shows the signed-in user's own profile, taking the username from the default shared preferences
 * rather than from an intent. onCreateView binds the views and loads the profile once. onResume
 * loads it again each time the fragment returns to the foreground, so changes made in
 * ProfileUpdateActivity appear on return. The photo and update buttons open PhotoViewActivity and
 * ProfileUpdateActivity.
 */
package com.obvevo.ghanadatingsite;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class ShowProfileFragment extends Fragment {
    View view;
    private SharedPreferences mSharedPreferences;
    /**
     * Filled in onCreateView and reused by onResume and the photo listener; it is empty when no
     * username is stored.
     */
    String username;
    TextView usernameTextView;
    TextView bioTextView;
    TextView descriptionTextView;
    ImageView imageView;
    Button updateButton;
    Button addToFavoritesButton;
    Button bigPictureButton;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_show_profile, container, false);
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        imageView = (ImageView)view.findViewById(R.id.imageView);
        usernameTextView = (TextView)view.findViewById(R.id.textViewUsername);
        bioTextView = (TextView)view.findViewById(R.id.textViewBio);
        descriptionTextView = (TextView)view.findViewById(R.id.textViewDescription);
        bigPictureButton = (Button)view.findViewById(R.id.buttonBigPicture);
        updateButton = (Button)view.findViewById(R.id.buttonUpdate);
        username = mSharedPreferences.getString("username", "");
        // An empty username skips the load, but the analytics call below is still sent, with the
        // path ending in "/me/".
        if (! TextUtils.isEmpty(username)) {
            APIHelper.showProfile(getActivity(), username, imageView,
                    usernameTextView, bioTextView, descriptionTextView);
        }
        ( (AnalyticsApplication) getActivity().getApplication() ).sendAnalytics("/profile_show/me/" + username);

        bigPictureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), PhotoViewActivity.class);
                intent.putExtra("image_url", SimpleConstants.SIMPLE_IMAGE_PROFILE_URL + username + ".jpg");
                startActivity(intent);
            }
        });

        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ProfileUpdateActivity.class);
                startActivity(intent);
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume(); // Always call the superclass method first
        // The fragment lifecycle runs onCreateView before onResume, so the views and username are
        // already set. Because this also runs on first display, the profile is requested twice
        // when the fragment first appears.
        APIHelper.showProfile(getActivity(), username, imageView,
                usernameTextView, bioTextView, descriptionTextView);

    }
}

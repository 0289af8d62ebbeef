/*
 * Builds the settings screen and wires its three buttons. Logout wipes the default shared
 * preferences and the saved profile picture, then returns to MainActivity. Feedback opens
 * SendFeedbackActivity, and the image button tries to start an ACTION_VIEW intent for a parsed
 * URI. All listeners are set up in onCreateView, so they live only as long as the inflated view.
 */
package com.obvevo.ghanadatingsite;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import java.io.File;

public class SettingsFragment extends Fragment {
    View view;
    private SharedPreferences mSharedPreferences;
    ImageButton openMelonChatButton;
    Button sendFeedbackButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_settings, container, false);
        // The default preferences hold app-wide values such as the "simple_token" and "username"
        // keys read by the profile screens, which is why logout clears this store.
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        sendFeedbackButton = (Button) view.findViewById(R.id.buttonSendFeedback);
        openMelonChatButton = (ImageButton) view.findViewById(R.id.buttonOpenMelonChat);

        Button logoutbutton = (Button)view.findViewById(R.id.button);
        logoutbutton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // commit() writes synchronously, so the cleared preferences are on disk before
                // MainActivity is launched below.
                mSharedPreferences.edit().clear().commit();
                // The picture lives in the app's private data directory. delete() returns false
                // when the file is absent, and that result is ignored, so logout carries on either
                // way.
                String pic_file = getActivity().getApplicationInfo().dataDir + "/profile.jpg";
                File file = new File(pic_file);
                file.delete();
                Intent intent = new Intent(getActivity(), MainActivity.class);
                // If MainActivity is already in the task, CLEAR_TOP removes the activities above
                // it instead of stacking a new copy. NO_ANIMATION skips the transition.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                getActivity().startActivity(intent);
                ( (AnalyticsApplication) getActivity().getApplication() ).sendAnalytics("/profile/logout");
            }
        });

        sendFeedbackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SendFeedbackActivity.class);
                startActivity(intent);
            }
        });

        openMelonChatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // startActivity throws when no installed app handles the intent. Catching it keeps
                // the tap from crashing the app and only logs at debug level.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("."));
                    startActivity(intent);
                } catch (Exception e) {
                    Log.d("notfound", "not found activity for", e);
                }
            }
        });

        return view;
    }
}

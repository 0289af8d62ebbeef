/*
 * Feedback form prefilled from the text extra; Send shows the progress bar and passes the stored
 * token and the edited text to APIHelper.sendFeedback.
 */
package com.obvevo.ghanadatingsite;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

public class SendFeedbackActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_feedback);
        final EditText editText = (EditText) findViewById(R.id.editText);
        final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);
        editText.setText(getIntent().getStringExtra("text"));
        ( (AnalyticsApplication) getApplication() ).sendAnalytics("/feedback");

        findViewById(R.id.buttonSend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressBar.setVisibility(View.VISIBLE);
                // The token is read at click time, so it reflects the preferences at the moment of
                // sending rather than when the screen opened; it is an empty string when none is
                // stored.
                String token = PreferenceManager.getDefaultSharedPreferences(SendFeedbackActivity.this)
                        .getString("simple_token", "");
                APIHelper.sendFeedback(SendFeedbackActivity.this, token, editText.getText().toString(), progressBar);
            }
        });
    }
}

/*
 * Edits the signed-in user's profile and uploads a new photo. Save collects only the fields that
 * were filled in or chosen into a map and passes it, with the token, to APIHelper.profileUpdate.
 * The place spinner is filled by APIHelper.getPlaces, which is given the place code stored on the
 * last save. Photo picks an image through the system picker, copies it into the app's data
 * directory and hands that file path to APIHelper.profilePhotoUpdate.
 */
package com.obvevo.ghanadatingsite;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ProfileUpdateActivity extends ActionBarActivity {
    private static final int PICK_PHOTO = 1;
    private SharedPreferences mSharedPreferences;
    String token;
    ProgressBar progressBar;
    Spinner spinner;
    /**
     * Passed, together with its adapter, to getPlaces.
     */
    List<ProfilePlace> profilePlaceList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_update);
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        token = mSharedPreferences.getString("simple_token", "");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        spinner = (Spinner) findViewById(R.id.spinnerPlace);
        ProfilePlaceAdapter profilePlaceAdapter = new ProfilePlaceAdapter(this, profilePlaceList);
        spinner.setAdapter(profilePlaceAdapter);
        APIHelper.getPlaces(this, token, spinner, profilePlaceAdapter, profilePlaceList,
                mSharedPreferences.getString("place", ""));
        ( (AnalyticsApplication) getApplication() ).sendAnalytics("/profile_update");

        findViewById(R.id.buttonSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> map = new HashMap<>();
                putIfFilled(map, "bio", R.id.editTextBio);
                putIfFilled(map, "birth_date", R.id.editTextBirthDate);
                putIfFilled(map, "looking_for_age_start", R.id.editTextAgeStart);
                putIfFilled(map, "looking_for_age_end", R.id.editTextAgeEnd);
                // getCheckedRadioButtonId gives -1 when no button is checked, so gender is sent
                // only after a choice; any checked id other than radioMale maps to f.
                int gender = ((RadioGroup) findViewById(R.id.radioGroupGender)).getCheckedRadioButtonId();
                if (gender != -1) {
                    map.put("gender", gender == R.id.radioMale ? "m" : "f");
                }
                // Unlike the text fields, both looking-for flags are always sent, as 1 or 0.
                map.put("looking_for_male", ((CheckBox) findViewById(R.id.checkBoxLookingForMale)).isChecked() ? "1" : "0");
                map.put("looking_for_female", ((CheckBox) findViewById(R.id.checkBoxLookingForFemale)).isChecked() ? "1" : "0");
                ProfilePlace place = (ProfilePlace) spinner.getSelectedItem();
                // A place whose Code is "0" is never sent or stored; a code that is sent is also
                // stored under place, so the next visit passes it to getPlaces.
                if (place != null && !place.Code.equals("0")) {
                    map.put("place", place.Code);
                    mSharedPreferences.edit().putString("place", place.Code).commit();
                }
                progressBar.setVisibility(View.VISIBLE);
                APIHelper.profileUpdate(ProfileUpdateActivity.this, progressBar, token, map, ProfileUpdateActivity.this);
            }
        });

        findViewById(R.id.buttonPhoto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, PICK_PHOTO);
            }
        });
    }

    /**
     * Trims the input and skips it when blank, so an emptied field is left out of the map rather
     * than sent as empty.
     */
    private void putIfFilled(HashMap<String, String> map, String key, int editTextId) {
        String value = ((EditText) findViewById(editTextId)).getText().toString().trim();
        if (!TextUtils.isEmpty(value)) {
            map.put(key, value);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores other request codes, a cancelled pick and a result without data.
        if (requestCode != PICK_PHOTO || resultCode != RESULT_OK || data == null) {
            return;
        }
        // Fixed path, so each pick overwrites the previous copy; MainActivityTest expects logout
        // to delete the file at this same path.
        String pic_file = getApplicationInfo().dataDir + "/profile.jpg";
        try (InputStream in = getContentResolver().openInputStream(data.getData());
             OutputStream out = new FileOutputStream(pic_file)) {
            byte[] buffer = new byte[8192];
            // Copies 8192 bytes at a time until read returns 0 or -1; try-with-resources closes
            // both streams even when a read or write fails.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            Log.d("photo", "copy failed", e);
            return;
        }
        TextView uploadingTextView = (TextView) findViewById(R.id.textViewUploading);
        uploadingTextView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        APIHelper.profilePhotoUpdate(this, uploadingTextView, progressBar, token, pic_file);
    }
}

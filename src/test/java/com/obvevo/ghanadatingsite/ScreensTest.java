/*
 * Drives the app's screens end to end under Robolectric against the in-process server that StandIn
 * starts once per JVM. Each test seeds accounts with StandIn.user and builds each next activity
 * from the intent that a button click started. waitFor runs the main looper until network
 * callbacks have changed views or finished the activity. Results are checked both on screen and in
 * the server's own maps, such as feedback, profiles and media. Every test class shares that
 * server, and create_user refuses a name already taken, so no two tests use the same username.
 */
package com.obvevo.ghanadatingsite;

import static com.obvevo.ghanadatingsite.StandIn.server;
import static com.obvevo.ghanadatingsite.StandIn.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Clicks the view and returns the next intent that the activity started, which Robolectric
     * records instead of launching; a click that started nothing gives null.
     */
    static Intent clickAndGetStarted(Activity activity, int buttonId) {
        activity.findViewById(buttonId).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Waits until the spinner holds 17 items, so a later setSelection or getSelectedItem acts on
     * the filled list and not on an empty one.
     */
    static ProfileUpdateActivity startUpdate() throws InterruptedException {
        ProfileUpdateActivity activity = Robolectric.buildActivity(ProfileUpdateActivity.class).setup().get();
        waitFor(() -> activity.spinner.getCount() == 17);
        return activity;
    }

    @Test
    public void reportReachesStandIn() throws Exception {
        // Only akos is logged in, so the feedback goes out with akos's token and is recorded under
        // that name.
        StandIn.user("badguy", false);
        StandIn.user("akos", true);
        ShowProfileActivity profile = Robolectric.buildActivity(ShowProfileActivity.class,
                new Intent().putExtra("username", "badguy")).setup().get();
        Intent report = clickAndGetStarted(profile, R.id.buttonReportUser);
        SendFeedbackActivity activity = Robolectric.buildActivity(SendFeedbackActivity.class, report).setup().get();
        EditText editText = (EditText) activity.findViewById(R.id.editText);
        assertEquals("badguy", editText.getText().toString());
        editText.append(" sends spam");
        activity.findViewById(R.id.buttonSend).performClick();
        waitFor(activity::isFinishing);
        // The server stores feedback as sender, colon, text, so the prefilled "badguy" plus the
        // appended words gives exactly this entry.
        assertTrue(server.feedback.contains("akos: badguy sends spam"));
    }

    @Test
    public void bigPictureLoadsPhoto() throws Exception {
        StandIn.user("pic", true);
        // Takes the same lock that the server's request threads hold while they read media.
        synchronized (server) {
            // This key is the path the server checks before it puts a photo URL into a profile, so
            // without it the profile carries an empty photo.
            server.media.put("apps/simple_ghana/images/profile/pic.jpg", ShowProfileActivityTest.png(30, 10));
        }
        ShowProfileActivity profile = Robolectric.buildActivity(ShowProfileActivity.class,
                new Intent().putExtra("username", "pic")).setup().get();
        PhotoViewActivity activity = Robolectric.buildActivity(PhotoViewActivity.class,
                clickAndGetStarted(profile, R.id.buttonBigPicture)).setup().get();
        // The photo screen's image is looked up as the first child of its content view, since it
        // is found without an id.
        ImageView imageView = (ImageView) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // Width 30 matches the stored 30x10 PNG, so a placeholder of another size does not end the
        // wait.
        StandIn.waitForPhoto(imageView, 30);
    }

    @Test
    public void profileUpdateShowsAndKeepsPlace() throws Exception {
        StandIn.user("kweku", true);
        ProfileUpdateActivity activity = startUpdate();
        ((EditText) activity.findViewById(R.id.editTextBio)).setText("Teacher in Ho");
        ((EditText) activity.findViewById(R.id.editTextBirthDate)).setText(ShowProfileActivityTest.yearsAgo(31, 0));
        activity.findViewById(R.id.radioMale).performClick();
        // Index 14 is the item whose code the test expects to be "TV", both in preferences after
        // saving and in the reopened spinner.
        activity.spinner.setSelection(14);
        activity.findViewById(R.id.buttonSave).performClick();
        waitFor(activity::isFinishing);
        assertEquals("TV", PreferenceManager.getDefaultSharedPreferences(activity).getString("place", ""));
        // After clicking radioMale, the saved profile is expected to carry looking_for_female as
        // "0".
        assertEquals("0", server.profiles.get("kweku").get("looking_for_female"));

        ShowProfileActivity profile = Robolectric.buildActivity(ShowProfileActivity.class,
                new Intent().putExtra("username", "kweku")).setup().get();
        TextView description = (TextView) profile.findViewById(R.id.textViewDescription);
        // The description joins gender, age and the place name that the server looks up from the
        // stored code; a birth date exactly 31 years back gives age 31.
        waitFor(() -> "Male, 31, Volta".equals(description.getText().toString()));
        assertEquals("Teacher in Ho", ((TextView) profile.findViewById(R.id.textViewBio)).getText().toString());
        // A second update screen must show the saved place as its selection.
        Spinner spinner = startUpdate().spinner;
        assertEquals("TV", ((ProfilePlace) spinner.getSelectedItem()).Code);
    }

    @Test
    public void pickedPhotoIsUploadedAndServed() throws Exception {
        StandIn.user("selfie", true);
        File picked = File.createTempFile("picked", ".png");
        byte[] photo = ShowProfileActivityTest.png(12, 12);
        Files.write(picked.toPath(), photo);
        ProfileUpdateActivity activity = startUpdate();
        Intent pick = clickAndGetStarted(activity, R.id.buttonPhoto);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Answers the pick intent with RESULT_OK and the temp file's URI as data, which starts the
        // save and upload.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        waitFor(activity::isFinishing);
        // The app keeps its own copy under its data directory as profile.jpg, byte for byte equal
        // to the picked file.
        assertArrayEquals(photo, Files.readAllBytes(new File(activity.getApplicationInfo().dataDir, "profile.jpg").toPath()));
        // Fetching from the public profile image URL checks that the multipart upload kept every
        // byte; the server reads the part as ISO-8859-1, which maps each byte to one char and
        // back.
        try (InputStream in = new URL(SimpleConstants.SIMPLE_IMAGE_PROFILE_URL + "selfie.jpg").openStream()) {
            assertArrayEquals(photo, in.readAllBytes());
        }
    }
}

/*
 * Checks the profile screen's text, photo and favorite buttons against the in-process server, the
 * age rule of Helper.BirthDateToAge, and the toast shown when the server cannot be reached. Its
 * png and yearsAgo helpers also feed ScreensTest.
 */
package com.obvevo.ghanadatingsite;

import static com.obvevo.ghanadatingsite.StandIn.server;
import static com.obvevo.ghanadatingsite.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ShowProfileActivityTest {

    /**
     * Encodes a blank bitmap of the given size as PNG; the width is what waitForPhoto compares
     * later, and Android ignores the quality 100 for lossless PNG.
     */
    static byte[] png(int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * Gives today moved back by the years and forward by the days as yyyy-MM-dd, formatted with
     * Locale.US rather than the default locale.
     */
    static String yearsAgo(int years, int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.YEAR, -years);
        c.add(Calendar.DAY_OF_MONTH, days);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime());
    }

    @Test
    public void showsProfileAndTogglesFavorite() throws Exception {
        // The extra arguments are field and value pairs written straight into kofi's profile map.
        StandIn.user("kofi", false, "bio", "I like jollof", "gender", "m", "birth_date", yearsAgo(29, 0), "place", "GA");
        synchronized (server) {
            // Held under the server's lock, as its request threads read media under it.
            server.media.put("apps/simple_ghana/images/profile/kofi.jpg", png(20, 10));
        }
        // ama is the user logged in, so ama's token drives the favorite calls.
        StandIn.user("ama", true);
        ShowProfileActivity activity = Robolectric.buildActivity(ShowProfileActivity.class,
                new Intent().putExtra("username", "kofi")).setup().get();
        TextView description = (TextView) activity.findViewById(R.id.textViewDescription);
        waitFor(() -> description.getText().length() > 0);
        // Gender "m", a birth date 29 years to the day and place code "GA" render as this line,
        // the place name coming from the server's places table.
        assertEquals("Male, 29, Greater Accra", description.getText().toString());
        assertEquals("I like jollof", ((TextView) activity.findViewById(R.id.textViewBio)).getText().toString());
        ImageView imageView = (ImageView) activity.findViewById(R.id.imageView);
        StandIn.waitForPhoto(imageView, 20);

        View add = activity.findViewById(R.id.buttonAddToFavorites);
        View delete = activity.findViewById(R.id.buttonDeleteFromFavorites);
        // The add button appears first because the server reports kofi as not yet among ama's
        // favorites.
        waitFor(() -> add.getVisibility() == View.VISIBLE);
        add.performClick();
        waitFor(() -> delete.getVisibility() == View.VISIBLE);
        // Reads the server's favorites map directly, keyed by the user that the token belongs to.
        assertTrue(server.favorites.get("ama").contains("kofi"));
        delete.performClick();
        waitFor(() -> add.getVisibility() == View.VISIBLE);
        assertFalse(server.favorites.get("ama").contains("kofi"));
    }

    @Test
    public void ageCountsOnlyBirthdaysReached() {
        assertEquals("29", Helper.BirthDateToAge(yearsAgo(29, 0)));
        // Example: yearsAgo(29, 1) is tomorrow's date 29 years back, so the 29th birthday is one
        // day away and the age is 28.
        assertEquals("28", Helper.BirthDateToAge(yearsAgo(29, 1)));
    }

    @Test
    public void unreachableServerShowsToast() throws Exception {
        // Stops the shared server so the profile load fails and the error toast appears.
        server.stop();
        try {
            Robolectric.buildActivity(ShowProfileActivity.class, new Intent().putExtra("username", "nobody")).setup();
            waitFor(() -> "Connection or other problems(#4)".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // Restarts it with the same arguments as StandIn's static start, so later tests in any
            // class still reach it.
            server.start(0, true);
        }
    }
}

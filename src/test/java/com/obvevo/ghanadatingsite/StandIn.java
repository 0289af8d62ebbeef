package com.obvevo.ghanadatingsite;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

// Test helper: the stand-in server in-process on the port that the settings name, and a wait
// that runs the main looper, where Ion's callbacks arrive.
class StandIn {
    static final StandInServer server;

    static {
        try {
            server = new StandInServer(Integer.parseInt(SimpleConstants.SIMPLE_DOMAIN.split(":")[1]));
            server.start(0, true);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    // Ion starts an image load only when the ImageView is drawn: draws it until the photo is in.
    static void waitForPhoto(ImageView imageView, int width) throws InterruptedException {
        waitFor(() -> {
            imageView.getDrawable().draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
            return imageView.getDrawable().getIntrinsicWidth() == width;
        });
    }

    // Makes an account with its profile on the stand-in; logs it in on the app when asked.
    @SuppressWarnings("unchecked")
    static String user(String username, boolean login, String... fields) {
        synchronized (server) {
            String melon = (String) ((Map<String, Object>) server.accountApi("/api/1/create_user",
                    Map.of("username", username, "password", "pw"))).get("token");
            String simple = (String) ((Map<String, Object>) server.profileApi("melon_signin",
                    Map.of("melon_token", melon), null)).get("token");
            for (int i = 0; i < fields.length; i += 2) {
                server.profiles.get(username).put(fields[i], fields[i + 1]);
            }
            if (login) {
                PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                        .putString("username", username).putString("melon_token", melon)
                        .putString("simple_token", simple).commit();
            }
            return simple;
        }
    }
}

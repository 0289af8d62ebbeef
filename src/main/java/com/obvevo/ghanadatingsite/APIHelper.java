/*
 * Static helpers that send form or multipart HTTP requests through Ion to two backends and apply
 * each JSON reply directly to the views, lists and adapters the caller passes in. Sign-in takes
 * two steps. loginUser or melonCreateUser gets a melon token and stores it with the username in
 * the default SharedPreferences, then calls simpleGetToken, which trades it for a simple token,
 * stores that and opens MainActivity. Most later calls take a token as a parameter and update
 * profile data, fill list-backed adapters, toggle favorite buttons, or report through toasts and
 * showAlert. Every request is asynchronous, so each method returns at once and all effects happen
 * in the callback, where a null result and unparseable JSON are handled as separate errors.
 */
package com.obvevo.ghanadatingsite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps no fields of its own; the only shared state is the SharedPreferences entries melon_token,
 * simple_token and username, written by the sign-in methods.
 */
public class APIHelper {
    /**
     * First sign-in step, using a username and password. The caller is expected to have shown
     * progressBarCenter. On success it stays visible until simpleGetToken finishes; every failure
     * path here hides it.
     */
    public static void loginUser(final Context c, final ProgressBar progressBarCenter, final String username, final String password) {

        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(c);

        // The credentials go as form body parameters and the reply is read as a plain string; the
        // method returns before any response arrives.
        Ion.with(c)
                .load(SimpleConstants.MELON_API_GET_USER_TOKEN)
                .setBodyParameter("username", username)
                .setBodyParameter("password", password)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        // Ion hands back a null result when the request fails, so this branch
                        // covers network errors without inspecting e.
                        if (result == null) {
                            showAlert(c, "Login Error", "Network or other error.");
                            // Hidden only on failure paths here; on success the spinner keeps
                            // running into the second step.
                            progressBarCenter.setVisibility(View.GONE);
                        } else {
                            Log.d("getusertoken", "response received");

                            try {
                                JSONObject jo = new JSONObject(result);
                                // Any "error" key is taken as rejected credentials, whatever its
                                // value. It is checked before reading the token, so a rejection
                                // never reaches getString.
                                if (jo.has("error")) {
                                    progressBarCenter.setVisibility(View.GONE);
                                    Toast.makeText(c, "Error, check your username or password.", Toast.LENGTH_SHORT).show();
                                } else {
                                    // getString throws JSONException when "token" is missing,
                                    // which lands in the catch below and shows the generic
                                    // "Error." toast.
                                    String token = jo.getString("token");
                                    // commit writes synchronously, so both values are stored
                                    // before the second step starts; each value is committed in
                                    // its own edit.
                                    sharedPreferences.edit().putString("melon_token", token).commit();
                                    sharedPreferences.edit().putString("username", username).commit();
                                    // Chains to the second sign-in step with the fresh token and
                                    // hands over the progress bar, so that step decides when to
                                    // hide it.
                                    APIHelper.simpleGetToken(c, progressBarCenter, token);
                                }
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                                progressBarCenter.setVisibility(View.GONE);
                                Toast.makeText(c, "Error.", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
    }

    /**
     * Second sign-in step: exchanges a melon token for a simple token. It is called from loginUser
     * and melonCreateUser, and it can also be called directly with a stored melon token.
     */
    public static void simpleGetToken(final Context c, final ProgressBar progressBarCenter, String melon_token) {

        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(c);

        Ion.with(c)
                .load(SimpleConstants.SIMPLE_API_MELON_SIGNIN)
                .setBodyParameter("melon_token", melon_token)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        if (result == null) {
                            showAlert(c, "Login Error", "Network or other error.");
                            progressBarCenter.setVisibility(View.GONE);
                        } else {
                            Log.d("simplegettoken", "response received");

                            try {
                                JSONObject jo = new JSONObject(result);
                                // As in loginUser, any "error" key fails the step. The melon_token
                                // already stored is left in place.
                                if (jo.has("error")) {
                                    progressBarCenter.setVisibility(View.GONE);
                                    Toast.makeText(c, "Error, check your username or password?", Toast.LENGTH_SHORT).show();
                                } else {
                                    String token = jo.getString("token");
                                    // simple_token is the value the profile update methods take as
                                    // their token parameter. The other list, favorite and feedback
                                    // methods also take a token argument, but the shown code does
                                    // not say which stored value callers pass.
                                    sharedPreferences.edit().putString("simple_token", token).commit();
                                    progressBarCenter.setVisibility(View.GONE);

                                    Intent i = new Intent(c, MainActivity.class);
                                    // NEW_TASK lets startActivity work from a context that is not
                                    // an Activity. CLEAR_TOP closes any activities stacked above
                                    // an existing MainActivity in that task instead of adding a
                                    // second copy.
                                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    c.startActivity(i);
                                }
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                                progressBarCenter.setVisibility(View.GONE);
                                Toast.makeText(c, "Error.", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
    }

    /**
     * Registers a new account and, on success, signs in the same way loginUser does: it stores
     * melon_token and username, then calls simpleGetToken. shuffle_available is always sent as
     * "2".
     */
    public static void melonCreateUser(final Context c, final ProgressBar progressBarCenter, final String username, String password, String email) {
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(c);

        Ion.with(c)
                .load(SimpleConstants.MELON_API_CREATE_USER)
                .setBodyParameter("username", username)
                .setBodyParameter("password", password)
                .setBodyParameter("email", email)
                .setBodyParameter("shuffle_available", "2")
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        if (result == null) {
                            showAlert(c, "Account Creation", "Connection or other problems(#3)");
                            progressBarCenter.setVisibility(View.GONE);
                        } else {
                            try {
                                JSONObject jo = new JSONObject(result);
                                // Success is detected by the presence of "token" rather than the
                                // absence of "error", so a reply with neither key falls through to
                                // the generic alert.
                                if (jo.has("token")) {
                                    String token = jo.getString("token");

                                    // The account already exists once a token arrives, so this
                                    // toast comes before the second step; a failure there is
                                    // reported by simpleGetToken with its own alert.
                                    Toast.makeText(c, "Signup Complete!", Toast.LENGTH_SHORT).show();

                                    sharedPreferences.edit().putString("melon_token", token).commit();
                                    sharedPreferences.edit().putString("username", username).commit();


                                    APIHelper.simpleGetToken(c, progressBarCenter, token);

                                } else {
                                    progressBarCenter.setVisibility(View.GONE);
                                    // Only the exact error value username_not_available gets its
                                    // own message; every other error text shows the generic alert.
                                    if (jo.has("error") && jo.getString("error").equals("username_not_available")) {
                                        showAlert(c, "Username Not Available", "Please choose another username.");
                                    } else {
                                        showAlert(c, "Account Creation", "Connection or other problems(#3)");
                                    }
                                }
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                                progressBarCenter.setVisibility(View.GONE);
                                showAlert(c, "Account Creation", "Connection or other problems(#3)");
                            }
                        }
                    }
                });
    }

    /**
     * Sends only the profile fields present in map, so a caller can change one field without
     * resending the rest; the token is always sent. When activity is non-null, it is finished
     * after a successful update.
     */
    public static void profileUpdate(final Context c, final ProgressBar progressBarCenter, final String simple_token, final HashMap<String, String> map, final Activity activity) {

        // b is mutated in place by each setBodyParameter below, so the later asString sends every
        // field added. Example: a map of {bio: "hi", place: "3"} sends token, bio and place, and
        // nothing else.
        Builders.Any.U b = Ion.with(c)
                .load(SimpleConstants.SIMPLE_API_PROFILE_UPDATE)
                .setBodyParameter("token", simple_token);

        // Tested with containsKey rather than by value, so a key present with an empty string is
        // still sent as an empty field.
        if (map.containsKey("bio")) {
            b.setBodyParameter("bio", map.get("bio"));
        }
        if (map.containsKey("gender")) {
            b.setBodyParameter("gender", map.get("gender"));
        }
        if (map.containsKey("looking_for_male")) {
            b.setBodyParameter("looking_for_male", map.get("looking_for_male"));
        }
        if (map.containsKey("looking_for_female")) {
            b.setBodyParameter("looking_for_female", map.get("looking_for_female"));
        }
        if (map.containsKey("place")) {
            b.setBodyParameter("place", map.get("place"));
        }
        if (map.containsKey("looking_for_age_start")) {
            b.setBodyParameter("looking_for_age_start", map.get("looking_for_age_start"));
        }
        if (map.containsKey("looking_for_age_end")) {
            b.setBodyParameter("looking_for_age_end", map.get("looking_for_age_end"));
        }
        if (map.containsKey("birth_date")) {
            b.setBodyParameter("birth_date", map.get("birth_date"));
        }
        if (map.containsKey("gcm_reg_id")) {
            b.setBodyParameter("gcm_reg_id", map.get("gcm_reg_id"));
        }

        b.asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        // Logs the map and the raw reply on every completion, including failures
                        // where result is null.
                        Log.d("API UPDATE PROFILE MAP", "->" + map.toString());
                        Log.d("API UPDATE PROFILE RESULT", "->" + result);

                        if (result == null) {
                            showAlert(c, "Profile Update", "Connection or other problems(#3)");
                            progressBarCenter.setVisibility(View.GONE);
                        } else {
                            try {
                                JSONObject jo = new JSONObject(result);

                                // Any "error" key counts as failure, and the activity is not
                                // finished, so the user stays on the form.
                                if (jo.has("error")) {
                                    showAlert(c, "Error.", "Error occurred(#2)");
                                    progressBarCenter.setVisibility(View.GONE);
                                } else {
                                    progressBarCenter.setVisibility(View.GONE);
                                    Toast.makeText(c, "Update Complete!", Toast.LENGTH_SHORT).show();
                                    // activity may be null for callers that stay on the current
                                    // screen after updating.
                                    if (activity != null) {
                                        activity.finish();
                                    }
                                }

                            } catch (JSONException e1) {
                                // Reached when the reply is not a JSON object; the progress bar is
                                // still hidden, so no path leaves it spinning.
                                showAlert(c, "Error.", "Unpredicted error.");
                                progressBarCenter.setVisibility(View.GONE);
                                e1.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * Refreshes the user's last-seen state on the server and, when a GCM registration id can be
     * obtained, sends that id to both backends. It runs in an AsyncTask because gcm.register
     * blocks on network I/O and must not run on the main thread. The caller gets no result back.
     */
    public static void updateLastSeen(final Context c, final String simple_token, final String melon_token) {
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(c);
                String PROJECT_NUMBER = "YOUR_GCM_SENDER_ID_1";
                // Stays empty if registration throws; the two isEmpty checks below use that to
                // skip sending an id.
                String gcm_reg_id = "";
                try {
                    // Blocking call that returns a registration id or throws IOException; the id
                    // is reused for both requests below.
                    gcm_reg_id = gcm.register(PROJECT_NUMBER, "YOUR_GCM_SENDER_ID_2", "YOUR_GCM_SENDER_ID_3");
                } catch (IOException e) {
                    Log.d("GCM_ERROR", "error", e);
                    e.printStackTrace();
                }

                // The last-seen request goes out even when registration failed, carrying only the
                // token.
                Builders.Any.U b = Ion.with(c)
                        .load(SimpleConstants.SIMPLE_API_UPDATE_LAST_SEEN)
                        .setBodyParameter("token", simple_token);

                if (!TextUtils.isEmpty(gcm_reg_id)) {
                    b.setBodyParameter("gcm_reg_id", gcm_reg_id);
                }


                // The empty callback discards both the reply and any error.
                b.asString().setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        // The response is ignored.
                    }
                });

                // Sends the same registration id to the melon backend, with the melon token and
                // the fixed namespace; its result is not read either.
                if (!TextUtils.isEmpty(gcm_reg_id)) {
                    Ion.with(c)
                            .load(SimpleConstants.MELON_API_UPDATE_GCM_ID_WITH_NAMESPACE)
                            .setBodyParameter("token", melon_token)
                            .setBodyParameter("namespace", SimpleConstants.MELON_NAMESPACE)
                            .setBodyParameter("gcm_reg_id", gcm_reg_id)
                            .asString();
                }
                return null;
            }
        }.execute();
    }

    /**
     * Uploads a profile photo as multipart form data. c must be an Activity, because it is cast
     * and finished after a successful upload. textView and progressBarCenter are hidden as soon as
     * the request completes, whatever the outcome.
     */
    public static void profilePhotoUpdate(final Context c, final TextView textView, final ProgressBar progressBarCenter, String simple_token, String pic_file_path) {
        Builders.Any.M b = Ion.with(c)
                .load(SimpleConstants.SIMPLE_API_PROFILE_PHOTO_UPDATE)
                .setMultipartParameter("token", simple_token);

        File file = new File(pic_file_path);
        // If the path does not name an existing file, the request is still sent, only without a
        // photo part, and the server reply decides the outcome.
        if (file.exists()) {
            b.setMultipartFile("photo", file);
        }

        b.asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        // Hidden before the result is checked, so both indicators disappear on
                        // every outcome, parse errors included.
                        progressBarCenter.setVisibility(View.GONE);
                        textView.setVisibility(View.GONE);


                        if (result == null) {
                            showAlert(c, "Profile Photo Update", "Connection or other problems(#3)");
                        } else {
                            try {
                                JSONObject jo = new JSONObject(result);
                                if (jo.has("error")) {
                                    showAlert(c, "Error.", "Error occurred(#2)");
                                } else {
                                    // Finishing closes the screen that started the upload; an
                                    // error reply leaves it open for another attempt.
                                    Toast.makeText(c, "Update Complete!", Toast.LENGTH_SHORT).show();
                                    ((Activity) c).finish();
                                }
                            } catch (JSONException e1) {
                                showAlert(c, "Error.", "Unpredicted error.");
                                e1.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * Loads the list of places into profilePlaceList for a spinner, with a "choose place" entry of
     * code "0" first. It then selects selected_place_code when that code matches an entry. The
     * request sends no token.
     */
    public static void getPlaces(final Context c, String simple_token, final Spinner spinner, final ProfilePlaceAdapter profilePlaceAdapter, final List<ProfilePlace> profilePlaceList, final String selected_place_code) {
        Ion.with(c)
                .load(SimpleConstants.SIMPLE_API_GET_PLACES)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        // On failure the list, adapter and spinner are left exactly as they were.
                        if (result == null) {
                            Toast.makeText(c, "Connection or other problems(#4)", Toast.LENGTH_SHORT).show();

                        } else {
                            try {
                                // A reply that is a JSON object rather than an array throws here
                                // and is reported with the #5 toast, before the list is touched.
                                JSONArray jsonArray = new JSONArray(result);
                                int count = jsonArray.length();
                                // Cleared only after the reply parses as an array. An empty array
                                // leaves just the placeholder entry.
                                profilePlaceList.clear();

                                // The placeholder sits at index 0 with code "0", so the spinner
                                // always has a neutral first choice, and a selected code of "0"
                                // picks it.
                                ProfilePlace pp = new ProfilePlace();
                                pp.Code = "0";
                                pp.Name = c.getString(R.string.choose_place);

                                profilePlaceList.add(pp);

                                for (int i = 0; i < count; i++) {
                                    ProfilePlace pp1 = new ProfilePlace();
                                    // getString throws if an entry lacks Code or Name. Control
                                    // then goes to the catch with the entries added so far still
                                    // in the list, and the adapter is not notified.
                                    pp1.Code = jsonArray.getJSONObject(i).getString("Code");
                                    pp1.Name = jsonArray.getJSONObject(i).getString("Name");
                                    profilePlaceList.add(pp1);
                                }

                                // Notified before setSelection, so the spinner already holds the
                                // new items when the index is applied.
                                profilePlaceAdapter.notifyDataSetChanged();

                                if (!TextUtils.isEmpty(selected_place_code)) {
                                    // Scans the whole list without breaking, so the last matching
                                    // code wins. Example: a reply of [{"Code":"12"},{"Code":"7"}]
                                    // gives codes 0, 12, 7, and a selected code of "7" yields
                                    // index 2.
                                    int chosen_index = -1;
                                    for (int i = 0; i < profilePlaceList.size(); i++) {
                                        if (profilePlaceList.get(i).Code.equals(selected_place_code)) {
                                            chosen_index = i;
                                        }
                                    }
                                    if (chosen_index != -1) {
                                        // The false argument asks the spinner not to animate the
                                        // change; when nothing matches, the current selection
                                        // stays.
                                        spinner.setSelection(chosen_index, false);
                                    }
                                }


                            } catch (JSONException e1) {
                                Toast.makeText(c, "Connection or other problems(#5)", Toast.LENGTH_SHORT).show();
                                e1.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * Runs a filtered profile search and fills resultProfileList for the list view. Passing
     * showMoreButton switches to paging mode: the current list size is sent as the offset and new
     * results are appended. Passing null starts a fresh search that replaces the list. Only filter
     * keys present in map are sent.
     */
    public static void profileSearch(final Context c, final ProgressBar progressBar, HashMap<String, String> map,
                                     final ListView listView, final ResultProfileAdapter resultProfileAdapter,
                                     final List<ResultProfile> resultProfileList, final Button showMoreButton) {

        Builders.Any.B b = Ion.with(c)
                .load(SimpleConstants.SIMPLE_API_SEARCH_PROFILES);

        // Example: with 20 profiles already listed, the body carries offset=20. The button is
        // hidden so it cannot be pressed again while this page loads.
        if (showMoreButton != null) {
            showMoreButton.setVisibility(View.GONE);
            b.setBodyParameter("offset", String.valueOf(resultProfileList.size()));
        }

        if (map.containsKey("gender")) {
            b.setBodyParameter("gender", map.get("gender"));
        }
        if (map.containsKey("looking_for_male")) {
            b.setBodyParameter("looking_for_male", map.get("looking_for_male"));
        }
        if (map.containsKey("looking_for_female")) {
            b.setBodyParameter("looking_for_female", map.get("looking_for_female"));
        }
        if (map.containsKey("place")) {
            b.setBodyParameter("place", map.get("place"));
        }
        if (map.containsKey("birth_date_start")) {
            b.setBodyParameter("birth_date_start", map.get("birth_date_start"));
        }
        if (map.containsKey("birth_date_end")) {
            b.setBodyParameter("birth_date_end", map.get("birth_date_end"));
        }
        if (map.containsKey("looking_for_age")) {
            b.setBodyParameter("looking_for_age", map.get("looking_for_age"));
        }


        b.asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        // Runs for every outcome, so the button returns even when the request or
                        // parsing fails.
                        progressBar.setVisibility(View.GONE);
                        if (showMoreButton != null) {
                            showMoreButton.setVisibility(View.VISIBLE);
                        }
                        if (result == null) {
                            // The list is left unchanged on failure, so a failed next page keeps
                            // the pages already shown.
                            Toast.makeText(c, "Connection or other problems(#4)", Toast.LENGTH_SHORT).show();
                        } else {
                            try {
                                JSONArray jsonArray = new JSONArray(result);
                                int count = jsonArray.length();

                                // Cleared only after a successful parse, not before the request,
                                // so a failed fresh search keeps the old results on screen.
                                if (showMoreButton == null) {
                                    resultProfileList.clear();
                                }

                                for (int i = 0; i < count; i++) {
                                    ResultProfile r = new ResultProfile();
                                    // optString with a default keeps a missing field from aborting
                                    // the loop; only an array element that is not an object
                                    // throws.
                                    r.Username = jsonArray.getJSONObject(i).optString("username", "");
                                    r.Bio = jsonArray.getJSONObject(i).optString("bio", "");
                                    r.BirthDate = jsonArray.getJSONObject(i).optString("birth_date", "");
                                    r.Photo = jsonArray.getJSONObject(i).optString("photo", "");
                                    r.Place = jsonArray.getJSONObject(i).optString("place", "");
                                    resultProfileList.add(r);
                                }

                                resultProfileAdapter.notifyDataSetChanged();

                                // The listener is replaced on every response and reads the list at
                                // click time, so it follows whatever the list holds by then,
                                // appended pages included.
                                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        String username = resultProfileList.get(position).Username;

                                        Intent i = new Intent(c, ShowProfileActivity.class);
                                        i.putExtra("username", username);
                                        c.startActivity(i);
                                    }
                                });

                            } catch (JSONException e1) {
                                Toast.makeText(c, "Connection or other problems(#5)", Toast.LENGTH_SHORT).show();
                                e1.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * Follows the same paging and replace rules as profileSearch, but sends no filters and reads
     * from the latest-profiles endpoint.
     */
    public static void latestProfiles(final Context c, final ProgressBar progressBar, final ListView listView,
                                      final ResultProfileAdapter resultProfileAdapter,
                                      final List<ResultProfile> resultProfileList, final Button showMoreButton) {

        Builders.Any.B b = Ion.with(c)
                .load(SimpleConstants.SIMPLE_API_LATEST_PROFILES);

        // The offset is the list size before this page arrives, so pages line up only if nothing
        // else changes the list during the request.
        if (showMoreButton != null) {
            b.setBodyParameter("offset", String.valueOf(resultProfileList.size()));
            showMoreButton.setVisibility(View.GONE);
        }

        b.asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        progressBar.setVisibility(View.GONE);
                        if (showMoreButton != null) {
                            showMoreButton.setVisibility(View.VISIBLE);
                        }
                        if (result == null) {
                            Toast.makeText(c, "Connection or other problems(#4)", Toast.LENGTH_SHORT).show();
                        } else {
                            try {
                                JSONArray jsonArray = new JSONArray(result);
                                int count = jsonArray.length();
                                if (showMoreButton == null) {
                                    resultProfileList.clear();
                                }

                                for (int i = 0; i < count; i++) {
                                    ResultProfile r = new ResultProfile();
                                    r.Username = jsonArray.getJSONObject(i).optString("username", "");
                                    r.Bio = jsonArray.getJSONObject(i).optString("bio", "");
                                    r.BirthDate = jsonArray.getJSONObject(i).optString("birth_date", "");
                                    r.Photo = jsonArray.getJSONObject(i).optString("photo", "");
                                    r.Place = jsonArray.getJSONObject(i).optString("place", "");
                                    resultProfileList.add(r);
                                }

                                resultProfileAdapter.notifyDataSetChanged();

                                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        String username = resultProfileList.get(position).Username;

                                        Intent i = new Intent(c, ShowProfileActivity.class);
                                        i.putExtra("username", username);
                                        c.startActivity(i);
                                    }
                                });

                            } catch (JSONException e1) {
                                Toast.makeText(c, "Connection or other problems(#5)", Toast.LENGTH_SHORT).show();
                                e1.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * Appends the profiles from the favorites endpoint to resultProfileList without clearing it
     * first. Callers pass an empty list to avoid duplicates on reload. There is no paging.
     */
    public static void favoriteList(final Context c, String token, final ProgressBar progressBar, final ListView listView,
                                    final ResultProfileAdapter resultProfileAdapter, final List<ResultProfile> resultProfileList) {

        Builders.Any.B b = Ion.with(c)
                .load(SimpleConstants.SIMPLE_API_FAVORITE_LIST);

        b.setBodyParameter("token", token);

        b.asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        progressBar.setVisibility(View.GONE);
                        if (result == null) {
                            Toast.makeText(c, "Connection or other problems(#4)", Toast.LENGTH_SHORT).show();
                        } else {
                            try {
                                // A reply that is not a JSON array, such as an error object,
                                // throws here and shows the #5 toast with the list untouched.
                                JSONArray jsonArray = new JSONArray(result);
                                int count = jsonArray.length();
                                for (int i = 0; i < count; i++) {
                                    ResultProfile r = new ResultProfile();
                                    r.Username = jsonArray.getJSONObject(i).optString("username", "");
                                    r.Bio = jsonArray.getJSONObject(i).optString("bio", "");
                                    r.BirthDate = jsonArray.getJSONObject(i).optString("birth_date", "");
                                    r.Photo = jsonArray.getJSONObject(i).optString("photo", "");
                                    r.Place = jsonArray.getJSONObject(i).optString("place", "");
                                    resultProfileList.add(r);
                                }

                                resultProfileAdapter.notifyDataSetChanged();

                                // Click handling matches the search methods: the tapped row's
                                // username opens ShowProfileActivity.
                                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        String username = resultProfileList.get(position).Username;

                                        Intent i = new Intent(c, ShowProfileActivity.class);
                                        i.putExtra("username", username);
                                        c.startActivity(i);
                                    }
                                });

                            } catch (JSONException e1) {
                                Toast.makeText(c, "Connection or other problems(#5)", Toast.LENGTH_SHORT).show();
                                e1.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * Appends the profiles from the favorited-me endpoint. It is append-only with no paging, just
     * like favoriteList, and differs only in the endpoint.
     */
    public static void peopleFavoritedMeList(final Context c, String token, final ProgressBar progressBar, final ListView listView,
                                             final ResultProfileAdapter resultProfileAdapter, final List<ResultProfile> resultProfileList) {

        Builders.Any.B b = Ion.with(c)
                .load(SimpleConstants.SIMPLE_API_FAVORITED_ME_LIST);

        b.setBodyParameter("token", token);

        b.asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        progressBar.setVisibility(View.GONE);
                        if (result == null) {
                            Toast.makeText(c, "Connection or other problems(#4)", Toast.LENGTH_SHORT).show();
                        } else {
                            try {
                                JSONArray jsonArray = new JSONArray(result);
                                int count = jsonArray.length();
                                for (int i = 0; i < count; i++) {
                                    ResultProfile r = new ResultProfile();
                                    r.Username = jsonArray.getJSONObject(i).optString("username", "");
                                    r.Bio = jsonArray.getJSONObject(i).optString("bio", "");
                                    r.BirthDate = jsonArray.getJSONObject(i).optString("birth_date", "");
                                    r.Photo = jsonArray.getJSONObject(i).optString("photo", "");
                                    r.Place = jsonArray.getJSONObject(i).optString("place", "");
                                    resultProfileList.add(r);
                                }

                                resultProfileAdapter.notifyDataSetChanged();

                                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        String username = resultProfileList.get(position).Username;

                                        Intent i = new Intent(c, ShowProfileActivity.class);
                                        i.putExtra("username", username);
                                        c.startActivity(i);
                                    }
                                });

                            } catch (JSONException e1) {
                                Toast.makeText(c, "Connection or other problems(#5)", Toast.LENGTH_SHORT).show();
                                e1.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * Adds favorited_username to the user's favorites and swaps the two buttons only when the
     * reply flags success. On network failure or a false flag, only the add button is made visible
     * again. A reply that does not parse leaves both buttons as they were.
     */
    public static void addToFavorites(final Context c, String token, String favorited_username, final Button addToFavoritesButton, final Button deleteFromFavoritesButton) {

        Builders.Any.B b = Ion.with(c)
                .load(SimpleConstants.SIMPLE_API_FAVORITE_ADD);

        b.setBodyParameter("token", token);
        b.setBodyParameter("favorited_username", favorited_username);


        b.asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        if (result == null) {
                            addToFavoritesButton.setVisibility(View.VISIBLE);
                            Toast.makeText(c, "Connection or other problems(#4)", Toast.LENGTH_SHORT).show();
                        } else {
                            try {
                                JSONObject jo = new JSONObject(result);
                                // A missing success key counts as false, which keeps the add
                                // button showing.
                                boolean success = jo.optBoolean("success", false);

                                if (success) {
                                    addToFavoritesButton.setVisibility(View.GONE);
                                    deleteFromFavoritesButton.setVisibility(View.VISIBLE);
                                } else {
                                    addToFavoritesButton.setVisibility(View.VISIBLE);
                                }

                            } catch (JSONException e1) {
                                Toast.makeText(c, "Connection or other problems(#5)", Toast.LENGTH_SHORT).show();
                                e1.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * Mirror of addToFavorites: removes the favorite and swaps the buttons back on success. On
     * network failure or a false flag, only the delete button is re-shown.
     */
    public static void deleteFromFavorites(final Context c, String token, String favorited_username, final Button addToFavoritesButton, final Button deleteFromFavoritesButton) {

        Builders.Any.B b = Ion.with(c)
                .load(SimpleConstants.SIMPLE_API_FAVORITE_DELETE);

        b.setBodyParameter("token", token);
        b.setBodyParameter("favorited_username", favorited_username);


        b.asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        if (result == null) {
                            deleteFromFavoritesButton.setVisibility(View.VISIBLE);
                            Toast.makeText(c, "Connection or other problems(#4)", Toast.LENGTH_SHORT).show();
                        } else {
                            try {
                                JSONObject jo = new JSONObject(result);
                                boolean success = jo.optBoolean("success", false);

                                if (success) {
                                    addToFavoritesButton.setVisibility(View.VISIBLE);
                                    deleteFromFavoritesButton.setVisibility(View.GONE);
                                } else {
                                    deleteFromFavoritesButton.setVisibility(View.VISIBLE);
                                }

                            } catch (JSONException e1) {
                                Toast.makeText(c, "Connection or other problems(#5)", Toast.LENGTH_SHORT).show();
                                e1.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * Asks the server whether favorited_username is already a favorite and sets both button
     * visibilities from a parsed reply, so exactly one button shows. On failure neither button is
     * touched.
     */
    public static void isFavorited(final Context c, String token, String favorited_username, final Button addToFavoritesButton, final Button deleteFromFavoritesButton) {

        Builders.Any.B b = Ion.with(c)
                .load(SimpleConstants.SIMPLE_API_IS_FAVORITED);

        b.setBodyParameter("token", token);
        b.setBodyParameter("favorited_username", favorited_username);


        b.asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        if (result == null) {
                            Toast.makeText(c, "Connection or other problems(#4)", Toast.LENGTH_SHORT).show();
                        } else {
                            try {
                                JSONObject jo = new JSONObject(result);
                                // A missing key reads as false, which shows the add button and
                                // hides the delete button.
                                boolean is_favorited = jo.optBoolean("is_favorited", false);

                                if (is_favorited) {
                                    addToFavoritesButton.setVisibility(View.GONE);
                                    deleteFromFavoritesButton.setVisibility(View.VISIBLE);
                                } else {
                                    addToFavoritesButton.setVisibility(View.VISIBLE);
                                    deleteFromFavoritesButton.setVisibility(View.GONE);
                                }

                            } catch (JSONException e1) {
                                Toast.makeText(c, "Connection or other problems(#5)", Toast.LENGTH_SHORT).show();
                                e1.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * Posts feedback text and closes the sending activity only when the server replies with
     * success true. Otherwise the activity stays open and the text can be sent again.
     */
    public static void sendFeedback(final SendFeedbackActivity activity, String token, String text, final ProgressBar progressBar) {

        Builders.Any.B b = Ion.with(activity)
                .load(SimpleConstants.SIMPLE_API_FEEDBACK_ADD);

        b.setBodyParameter("token", token);
        b.setBodyParameter("text", text);


        b.asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        // Hidden first, so every branch below leaves the progress bar hidden.
                        progressBar.setVisibility(View.GONE);
                        if (result == null) {
                            Toast.makeText(activity, "Connection or other problems(#4)", Toast.LENGTH_SHORT).show();

                        } else {
                            try {
                                JSONObject jo = new JSONObject(result);
                                boolean success = jo.optBoolean("success", false);

                                // Only an explicit true counts; a reply without success shows the
                                // same #5 toast as a parse failure.
                                if (success) {
                                    Toast.makeText(activity, "Feedback sent.", Toast.LENGTH_SHORT).show();
                                    activity.finish();
                                } else {
                                    Toast.makeText(activity, "Connection or other problems(#5)", Toast.LENGTH_SHORT).show();
                                }


                            } catch (JSONException e1) {
                                Toast.makeText(activity, "Connection or other problems(#5)", Toast.LENGTH_SHORT).show();
                                e1.printStackTrace();
                            }
                        }
                    }
                });
    }


    /**
     * Appends profiles matching username_part to resultProfileList. The list is not cleared and no
     * click listener is set here, so both are left to the caller.
     */
    public static void searchProfileWithUsername(final Context c, String username_part, final List<ResultProfile> resultProfileList, final ResultProfileAdapter resultProfileAdapter, final ProgressBar progressBar) {

        Builders.Any.B b = Ion.with(c)
                .load(SimpleConstants.SIMPLE_API_SEARCH_PROFILES_WITH_USERNAME);

        b.setBodyParameter("username", username_part);

        b.asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        progressBar.setVisibility(View.GONE);
                        if (result == null) {
                            Toast.makeText(c, "Connection or other problems(#4)", Toast.LENGTH_SHORT).show();
                        } else {
                            try {
                                JSONArray jsonArray = new JSONArray(result);
                                int count = jsonArray.length();
                                for (int i = 0; i < count; i++) {
                                    ResultProfile r = new ResultProfile();
                                    r.Username = jsonArray.getJSONObject(i).optString("username", "");
                                    r.Bio = jsonArray.getJSONObject(i).optString("bio", "");
                                    r.BirthDate = jsonArray.getJSONObject(i).optString("birth_date", "");
                                    r.Photo = jsonArray.getJSONObject(i).optString("photo", "");
                                    r.Place = jsonArray.getJSONObject(i).optString("place", "");
                                    resultProfileList.add(r);
                                }

                                // The adapter is notified once after all rows are added, not once
                                // per row.
                                resultProfileAdapter.notifyDataSetChanged();


                            } catch (JSONException e1) {
                                Toast.makeText(c, "Connection or other problems(#5)", Toast.LENGTH_SHORT).show();
                                e1.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * Appends notifications from the server to notificationList. Missing fields become empty
     * strings, and ClickType and ClickValue are stored as received, without further parsing.
     */
    public static void notificationList(final Context c, String token, final List<Notification> notificationList, final NotificationAdapter notificationAdapter, final ProgressBar progressBar) {

        Builders.Any.B b = Ion.with(c)
                .load(SimpleConstants.SIMPLE_API_NOTIFICATION_LIST);

        b.setBodyParameter("token", token);

        b.asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        progressBar.setVisibility(View.GONE);
                        if (result == null) {
                            Toast.makeText(c, "Connection or other problems(#4)", Toast.LENGTH_SHORT).show();
                        } else {
                            try {
                                JSONArray jsonArray = new JSONArray(result);
                                int count = jsonArray.length();
                                for (int i = 0; i < count; i++) {
                                    Notification n = new Notification();
                                    n.Text = jsonArray.getJSONObject(i).optString("text", "");
                                    n.ClickType = jsonArray.getJSONObject(i).optString("click_type", "");
                                    n.ClickValue = jsonArray.getJSONObject(i).optString("click_value", "");
                                    n.CreatedAt = jsonArray.getJSONObject(i).optString("created_at", "");

                                    notificationList.add(n);
                                }

                                notificationAdapter.notifyDataSetChanged();


                            } catch (JSONException e1) {
                                Toast.makeText(c, "Connection or other problems(#5)", Toast.LENGTH_SHORT).show();
                                e1.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * Shows another user's profile. The username is displayed at once, then the server reply fills
     * the bio, a comma-joined description and the photo.
     */
    public static void showProfile(final Context c, final String username, final ImageView imageView, final TextView usernameTextView, final TextView bioTextView, final TextView descriptionTextView) {

        usernameTextView.setText(username);

        Ion.with(c)
                .load(SimpleConstants.SIMPLE_API_GET_PROFILE_INFO + username)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        // On failure the username set earlier stays visible while the other views
                        // keep their previous content.
                        if (result == null) {
                            Toast.makeText(c, "Connection or other problems(#4)", Toast.LENGTH_SHORT).show();

                        } else {
                            try {
                                JSONObject jo = new JSONObject(result);

                                String bio = jo.optString("bio", "");
                                String birth_date = jo.optString("birth_date", "");
                                String gender = jo.optString("gender", "");
                                String place = jo.optString("place", "");
                                String photo = jo.optString("photo", "");// user's photo address

                                bioTextView.setText(bio);

                                // Each part is added only when known, so missing data leaves no
                                // empty slot or stray comma. Example: gender "f", a non-empty
                                // birth date and the place "Accra" give the female string, the age
                                // text from Helper.BirthDateToAge and "Accra", joined with ", ". A
                                // gender other than "m" or "f" adds nothing.
                                List<String> descList = new ArrayList<>();

                                if (gender.equals("m")) {
                                    descList.add(c.getString(R.string.male));
                                }
                                if (gender.equals("f")) {
                                    descList.add(c.getString(R.string.female));
                                }
                                if (!TextUtils.isEmpty(birth_date)) {
                                    descList.add(Helper.BirthDateToAge(birth_date));
                                }
                                if (!TextUtils.isEmpty(place)) {
                                    descList.add(place);
                                }


                                descriptionTextView.setText(
                                        TextUtils.join(", ", descList)
                                );

                                // Loads the photo address from the reply into imageView, with the
                                // launcher icon showing as a placeholder until the image arrives.
                                Ion.with(c)
                                        .load(photo)
                                        .withBitmap()
                                        .placeholder(R.drawable.ic_launcher)
                                        .intoImageView(imageView);


                            } catch (JSONException e1) {
                                Toast.makeText(c, "Connection or other problems(#5)", Toast.LENGTH_SHORT).show();
                                e1.printStackTrace();
                            }
                        }
                    }
                });
    }


    /**
     * Shows a modal dialog with a single OK button. setCancelable(false) keeps the back key from
     * dismissing it, and the empty handler relies on the dialog closing itself when a button is
     * pressed. c must be able to host a dialog window, such as an Activity.
     */
    private static void showAlert(Context c, String title, String message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(c);
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });

        // Built and shown at once; no reference is kept, so callers cannot dismiss it themselves.
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }
}

/*
 * Collects the app's fixed identifiers and every server URL as static constants, built by string
 * concatenation when the class is first loaded. The three host values come from system properties
 * with fallbacks, so a property must be set before this class is first used to take effect. The
 * Melon and Simple groups follow one pattern: a host, a base URL, and endpoint paths appended to
 * it.
 */
package com.obvevo.ghanadatingsite;

public class SimpleConstants {
    public static final String PACKAGE = "com.obvevo.ghanadatingsite";
    public static final String ANALYTICS_PROPERTY_ID = ".";
    public static final String AD_UNIT_ID_INTERSTITIAL = "YOUR_AD_UNIT_ID_INTERSTITIAL";
    public static final String AD_UNIT_ID_BANNER = "YOUR_AD_UNIT_ID_BANNER";

    public static final String GCM_SENDER_ID_MELON_NEW = "YOUR_GCM_SENDER_ID_MELON_NEW";
    public static final String GCM_SENDER_ID_SIMPLE = "YOUR_GCM_SENDER_ID_SIMPLE";
    public static final String GCM_SENDER_ID_MELON = "YOUR_GCM_SENDER_ID_MELON";
    /**
     * Each of these four values is PACKAGE followed by a suffix, e.g.
     * com.obvevo.ghanadatingsite.message_to_client.
     */
    public static final String MELON_MESSAGE_TO_CLIENT = PACKAGE + ".message_to_client";
    public static final String CAYIR_MESSAGE_TO_CLIENT = PACKAGE + ".cayir_message_to_client";
    public static final String MELON_MESSAGE_TO_SERVER = PACKAGE + ".message_to_server";
    public static final String CAYIR_MESSAGE_TO_SERVER = PACKAGE + ".cayir_message_to_server";

    public static final String CAYIR_CODE = "simple_ghana";
    /**
     * Evaluates to "simple_ghana.g".
     */
    public static final String CAYIR_ROOM = CAYIR_CODE + ".g";
    /**
     * Read once at class load; without a melon.domain property the host is chat-server.example.
     */
    public static final String MELON_DOMAIN = System.getProperty("melon.domain", "chat-server.example");
    public static final String MELON_NAMESPACE = "simple_ghana";
    public static final String SIMPLE_CODE = "simple_ghana";

    public static final String MELON_URL = "https://" + MELON_DOMAIN;
    public static final String MELON_WS_URL = "wss://" + MELON_DOMAIN + "/chatsocket";
    public static final String MELON_API_CREATE_USER = MELON_URL + "/api/1/create_user";
    public static final String MELON_API_UPDATE_GCM_ID_WITH_NAMESPACE = MELON_URL + "/api/1/update_gcm_id_with_namespace";
    public static final String MELON_API_GET_USER_TOKEN = MELON_URL + "/api/1/get_user_token";

    public static final String SIMPLE_DOMAIN = System.getProperty("simple.domain", "app-server.example:8081");
    public static final String SIMPLE_URL = "https://" + SIMPLE_DOMAIN;
    public static final String SIMPLE_API_LATEST_PROFILES = SIMPLE_URL + "/api/1/" + SIMPLE_CODE + "/latest_profiles";
    public static final String SIMPLE_API_PROFILE_PHOTO_UPDATE = SIMPLE_URL + "/api/1/" + SIMPLE_CODE + "/profile_photo_update";
    public static final String SIMPLE_API_MELON_SIGNIN = SIMPLE_URL + "/api/1/" + SIMPLE_CODE + "/melon_signin";
    public static final String SIMPLE_API_SEARCH_PROFILES = SIMPLE_URL + "/api/1/" + SIMPLE_CODE + "/search_profiles";
    public static final String SIMPLE_API_GET_PLACES = SIMPLE_URL + "/api/1/" + SIMPLE_CODE + "/get_places";
    public static final String SIMPLE_API_FEEDBACK_ADD = SIMPLE_URL + "/api/1/" + SIMPLE_CODE + "/feedback_add";
    /**
     * Unlike the other endpoints, this one ends in a slash, so callers append a value straight
     * after it.
     */
    public static final String SIMPLE_API_GET_PROFILE_INFO = SIMPLE_URL + "/api/1/" + SIMPLE_CODE + "/get_profile_info/";
    public static final String SIMPLE_API_UPDATE_LAST_SEEN = SIMPLE_URL + "/api/1/" + SIMPLE_CODE + "/update_last_seen";
    public static final String SIMPLE_API_FAVORITE_LIST = SIMPLE_URL + "/api/1/" + SIMPLE_CODE + "/favorite_list";
    public static final String SIMPLE_API_FAVORITE_ADD = SIMPLE_URL + "/api/1/" + SIMPLE_CODE + "/favorite_add";
    public static final String SIMPLE_API_FAVORITE_DELETE = SIMPLE_URL + "/api/1/" + SIMPLE_CODE + "/favorite_delete";
    public static final String SIMPLE_API_IS_FAVORITED = SIMPLE_URL + "/api/1/" + SIMPLE_CODE + "/is_favorited";
    public static final String SIMPLE_API_FAVORITED_ME_LIST = SIMPLE_URL + "/api/1/" + SIMPLE_CODE + "/favorited_me_list";
    public static final String SIMPLE_API_PROFILE_UPDATE = SIMPLE_URL + "/api/1/" + SIMPLE_CODE + "/profile_update";
    public static final String SIMPLE_API_SEARCH_PROFILES_WITH_USERNAME = SIMPLE_URL + "/api/1/" + SIMPLE_CODE + "/search_profile_with_username";

    public static final String SIMPLE_API_NOTIFICATION_LIST = SIMPLE_URL + "/api/1/" + SIMPLE_CODE + "/notification_list";

    public static final String MEDIA_URL = System.getProperty("media.url", "https://media-bucket.example");
    /**
     * Both image bases end in a slash; callers such as ShowProfileActivity add username + ".jpg"
     * to get the image address.
     */
    public static final String SIMPLE_IMAGE_PROFILE_URL = MEDIA_URL + "/apps/" + SIMPLE_CODE + "/images/profile/";
    public static final String SIMPLE_IMAGE_PROFILE_50_URL = MEDIA_URL + "/apps/" + SIMPLE_CODE + "/images/profile_50/";
}

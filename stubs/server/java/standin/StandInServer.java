// Stand-in for the app's outside servers, in memory on one port of this machine: the account and
// chat server (/api/1/..., /chatsocket), the profile server (/api/1/simple_ghana/...) and the media
// bucket (/media/...), over TLS with the key store that javax.net.ssl.keyStore names. Run alone:
// StandInServer [port]; point the app at it with the system properties simple.domain, melon.domain
// (host:port) and media.url (https://host:port/media), and have it trust the key's certificate.
package standin;

import com.google.gson.Gson;
import fi.iki.elonen.NanoWSD;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.*;
import javax.net.ssl.SSLServerSocketFactory;

public class StandInServer extends NanoWSD {
    static final String PROFILE_API = "/api/1/simple_ghana/";
    static final String PHOTO_PATH = "apps/simple_ghana/images/profile/";
    static final int PAGE = 10;
    static final List<String> PROFILE_FIELDS = Arrays.asList("bio", "gender", "looking_for_male", "looking_for_female",
            "place", "looking_for_age_start", "looking_for_age_end", "birth_date", "gcm_reg_id");

    final Gson gson = new Gson();
    public final Map<String, String> places = new LinkedHashMap<>();
    public final Map<String, Map<String, String>> accounts = new HashMap<>();
    public final Map<String, Map<String, String>> profiles = new LinkedHashMap<>();
    public final Map<String, String> melonTokens = new HashMap<>();
    public final Map<String, String> simpleTokens = new HashMap<>();
    public final Map<String, Set<String>> favorites = new HashMap<>();
    public final Map<String, List<Map<String, Object>>> notifications = new HashMap<>();
    public final List<String> feedback = new ArrayList<>();
    public final Map<String, byte[]> media = new HashMap<>();
    public final List<ChatSocket> sockets = new ArrayList<>();

    public StandInServer(int port) throws IOException {
        super(port);
        makeSecure((SSLServerSocketFactory) SSLServerSocketFactory.getDefault(), null);
        try (BufferedReader r = new BufferedReader(new InputStreamReader(
                StandInServer.class.getResourceAsStream("/places.tsv"), StandardCharsets.UTF_8))) {
            for (String line; (line = r.readLine()) != null; ) {
                places.put(line.split("\t")[0], line.split("\t")[1]);
            }
        }
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args.length > 0 ? args[0] : "8765");
        new StandInServer(port).start(0, false);
        System.out.println("stand-in server on port " + port);
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    @Override
    public Response serve(IHTTPSession session) {
        if (session.getUri().equals("/chatsocket") && melonTokens.get(session.getParms().get("token")) == null) {
            return newFixedLengthResponse(Response.Status.FORBIDDEN, "application/json", "{\"error\":\"invalid_token\"}");
        }
        return super.serve(session);
    }

    @Override
    protected Response serveHttp(IHTTPSession session) {
        String uri = session.getUri();
        if (uri.startsWith("/media/")) {
            byte[] data;
            synchronized (this) {
                data = media.get(uri.substring("/media/".length()));
            }
            return data == null ? newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "not found")
                    : newFixedLengthResponse(Response.Status.OK, "image/jpeg", new java.io.ByteArrayInputStream(data), data.length);
        }
        // Ion sends the photo as a multipart part without a content type, which NanoHTTPD reads
        // as text in the request's charset: ISO-8859-1 keeps its bytes.
        session.getHeaders().computeIfPresent("content-type",
                (k, v) -> v.startsWith("multipart/") ? v + "; charset=ISO-8859-1" : v);
        try {
            session.parseBody(new HashMap<>());
        } catch (IOException | ResponseException e) {
            return newFixedLengthResponse(Response.Status.BAD_REQUEST, "text/plain", e.getMessage());
        }
        Object reply;
        synchronized (this) {
            String base = "https://" + session.getHeaders().get("host") + "/media/";
            reply = uri.startsWith(PROFILE_API)
                    ? profileApi(uri.substring(PROFILE_API.length()), session.getParms(), base)
                    : accountApi(uri, session.getParms());
        }
        if (reply == null) {
            return newFixedLengthResponse(Response.Status.NOT_FOUND, "application/json", "{\"error\":\"not_found\"}");
        }
        return newFixedLengthResponse(Response.Status.OK, "application/json", gson.toJson(reply));
    }

    public Object accountApi(String uri, Map<String, String> p) {
        String username = p.get("username");
        switch (uri) {
            case "/api/1/create_user":
                if (username == null || username.isEmpty() || accounts.containsKey(username)) {
                    return map("error", "username_not_available");
                }
                accounts.put(username, new HashMap<>(p));
                return map("token", newToken(melonTokens, username));
            case "/api/1/get_user_token":
                Map<String, String> account = accounts.get(username);
                if (account == null || !account.get("password").equals(p.get("password"))) {
                    return map("error", "wrong_username_or_password");
                }
                return map("token", newToken(melonTokens, username));
            case "/api/1/update_gcm_id_with_namespace":
                String me = melonTokens.get(p.get("token"));
                if (me == null) {
                    return map("error", "invalid_token");
                }
                accounts.get(me).put("gcm_reg_id:" + p.get("namespace"), p.get("gcm_reg_id"));
                return map("success", true);
            default:
                return null;
        }
    }

    static String newToken(Map<String, String> tokens, String username) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, username);
        return token;
    }

    public Object profileApi(String call, Map<String, String> p, String mediaBase) {
        if (call.startsWith("get_profile_info/")) {
            String username = call.substring("get_profile_info/".length());
            return profiles.containsKey(username) ? profile(username, mediaBase) : map("error", "not_found");
        }
        switch (call) {
            case "melon_signin":
                String username = melonTokens.get(p.get("melon_token"));
                if (username == null) {
                    return map("error", "invalid_melon_token");
                }
                profiles.putIfAbsent(username, new HashMap<>());
                return map("token", newToken(simpleTokens, username));
            case "get_places":
                List<Object> list = new ArrayList<>();
                places.forEach((code, name) -> list.add(map("Code", code, "Name", name)));
                return list;
            case "latest_profiles":
                return page(newestFirst(profiles.keySet()), p, mediaBase);
            case "search_profiles":
                List<String> found = new ArrayList<>();
                for (String u : newestFirst(profiles.keySet())) {
                    if (matches(profiles.get(u), p)) {
                        found.add(u);
                    }
                }
                return page(found, p, mediaBase);
            case "search_profile_with_username":
                List<Object> hits = new ArrayList<>();
                for (String u : profiles.keySet()) {
                    if (u.toLowerCase().contains(p.getOrDefault("username", "").toLowerCase())) {
                        hits.add(profile(u, mediaBase));
                    }
                }
                return hits;
        }
        String me = simpleTokens.get(p.get("token"));
        if (me == null) {
            return map("error", "invalid_token");
        }
        String other = p.get("favorited_username");
        Set<String> mine = favorites.computeIfAbsent(me, k -> new LinkedHashSet<>());
        switch (call) {
            case "profile_update":
            case "update_last_seen":
                for (String field : PROFILE_FIELDS) {
                    if (p.containsKey(field)) {
                        profiles.get(me).put(field, p.get(field));
                    }
                }
                profiles.get(me).put("last_seen", String.valueOf(System.currentTimeMillis() / 1000));
                return map("success", true);
            case "profile_photo_update":
                if (!p.containsKey("photo")) {
                    return map("error", "no_photo");
                }
                media.put(PHOTO_PATH + me + ".jpg", p.get("photo").getBytes(StandardCharsets.ISO_8859_1));
                return map("success", true);
            case "favorite_add":
                if (!profiles.containsKey(other) || other.equals(me)) {
                    return map("error", "invalid_username");
                }
                if (mine.add(other)) {
                    notifications.computeIfAbsent(other, k -> new ArrayList<>()).add(0, map(
                            "text", me + " added you to favorites", "click_type", "profile", "click_value", me,
                            "created_at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
                }
                return map("success", true);
            case "favorite_delete":
                return map("success", mine.remove(other));
            case "is_favorited":
                return map("is_favorited", mine.contains(other));
            case "favorite_list":
                return profiles(mine, mediaBase);
            case "favorited_me_list":
                List<String> fans = new ArrayList<>();
                favorites.forEach((u, set) -> {
                    if (set.contains(me)) {
                        fans.add(u);
                    }
                });
                return profiles(fans, mediaBase);
            case "notification_list":
                return notifications.getOrDefault(me, Collections.emptyList());
            case "feedback_add":
                feedback.add(me + ": " + p.get("text"));
                return map("success", true);
            default:
                return null;
        }
    }

    static List<String> newestFirst(Collection<String> usernames) {
        List<String> list = new ArrayList<>(usernames);
        Collections.reverse(list);
        return list;
    }

    List<Object> page(List<String> usernames, Map<String, String> p, String mediaBase) {
        int offset = Math.min(Integer.parseInt(p.getOrDefault("offset", "0")), usernames.size());
        return profiles(usernames.subList(offset, Math.min(offset + PAGE, usernames.size())), mediaBase);
    }

    List<Object> profiles(Collection<String> usernames, String mediaBase) {
        List<Object> list = new ArrayList<>();
        for (String u : usernames) {
            list.add(profile(u, mediaBase));
        }
        return list;
    }

    Map<String, Object> profile(String username, String mediaBase) {
        Map<String, String> f = profiles.get(username);
        String photo = media.containsKey(PHOTO_PATH + username + ".jpg") ? mediaBase + PHOTO_PATH + username + ".jpg" : "";
        return map("username", username, "bio", f.getOrDefault("bio", ""),
                "birth_date", f.getOrDefault("birth_date", ""), "photo", photo,
                "place", places.getOrDefault(f.get("place"), ""), "gender", f.getOrDefault("gender", ""));
    }

    // The search filters: each one given must hold; looking_for_age must lie in the profile's own range.
    static boolean matches(Map<String, String> f, Map<String, String> p) {
        for (String field : new String[]{"gender", "looking_for_male", "looking_for_female", "place"}) {
            if (p.containsKey(field) && !p.get(field).equals(f.get(field))) {
                return false;
            }
        }
        String birth = f.getOrDefault("birth_date", "");
        if (p.containsKey("birth_date_start") && (birth.isEmpty() || birth.compareTo(p.get("birth_date_start")) < 0)
                || p.containsKey("birth_date_end") && (birth.isEmpty() || birth.compareTo(p.get("birth_date_end")) > 0)) {
            return false;
        }
        if (p.containsKey("looking_for_age")) {
            int age = Integer.parseInt(p.get("looking_for_age"));
            return age >= Integer.parseInt(f.getOrDefault("looking_for_age_start", "0"))
                    && age <= Integer.parseInt(f.getOrDefault("looking_for_age_end", "999"));
        }
        return true;
    }

    @Override
    protected WebSocket openWebSocket(IHTTPSession handshake) {
        return new ChatSocket(handshake);
    }

    // A plain socket's message goes to the addressee's plain sockets and back to the sender's;
    // a room socket's message goes to every socket in that room.
    class ChatSocket extends WebSocket {
        final String username;
        final String room;

        ChatSocket(IHTTPSession handshake) {
            super(handshake);
            username = melonTokens.get(handshake.getParms().get("token"));
            room = handshake.getParms().get("room");
        }

        @Override
        protected void onOpen() {
            synchronized (StandInServer.this) {
                sockets.add(this);
            }
        }

        @Override
        protected void onClose(WebSocketFrame.CloseCode code, String reason, boolean initiatedByRemote) {
            synchronized (StandInServer.this) {
                sockets.remove(this);
            }
        }

        @Override
        protected void onMessage(WebSocketFrame frame) {
            @SuppressWarnings("unchecked")
            Map<String, String> in = gson.fromJson(frame.getTextPayload(), Map.class);
            String to = room != null ? room : in.get("to");
            String out = gson.toJson(map("from", username, "to", to, "text", in.get("text"),
                    "uuid", in.get("uuid"), "unix_time", System.currentTimeMillis() / 1000));
            List<ChatSocket> targets = new ArrayList<>();
            synchronized (StandInServer.this) {
                for (ChatSocket s : sockets) {
                    if (room != null ? room.equals(s.room)
                            : s.room == null && (s.username.equals(to) || s.username.equals(username))) {
                        targets.add(s);
                    }
                }
            }
            for (ChatSocket s : targets) {
                try {
                    s.send(out);
                } catch (IOException e) {
                    s.onException(e);
                }
            }
        }

        @Override
        protected void onPong(WebSocketFrame pong) {
        }

        @Override
        protected void onException(IOException exception) {
            synchronized (StandInServer.this) {
                sockets.remove(this);
            }
        }
    }
}

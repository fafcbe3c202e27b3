/*
 * Serves several HTTP services from one object. register loads the seed into in-memory maps, keeps
 * this object in a static field for the static helpers that other code calls, and binds each path
 * pattern to a handler that reads the pattern's regex groups through r.group. Handlers bound
 * through route, and the five static helpers, all synchronize on this object. The OEM share route
 * is bound without that wrapper: it locks only around its own state and calls AylaCloud after
 * releasing the lock. Lark cloud sessions and phone sessions are each kept in two maps, one by
 * access token and one by refresh token, and the new and end methods update both together.
 */
package com.dravitra.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in of the app's own cloud, the Lark REST service behind {@code IServer} ({@code /cloud}),
 * of its push variant ({@code /push}), of the phone identity provider of
 * {@code PhoneServerManager} ({@code /phone}), of the HeWeather s6 "now" service
 * ({@code /weather}) and of the H5 server's feedback page ({@code /h5}). Products, their
 * categories, linkage and rule-engine catalogues, messages, users with their home titles and
 * avatars, app versions, weather per location and phone users are seeded from
 * {@code standin/app.json}; sessions, uploads, push registrations, shares and SMS codes are kept
 * in memory. Every answer is computed from the request and that state.
 * <p>
 * The Lark cloud answers HTTP 200 with {@code {"code","message","data"}}: an unknown or expired
 * Access-Token gives code 401 (the app then refreshes), a refresh with a bad refresh token gives
 * 403. The phone provider answers with HTTP status codes, as the Ayla requests that call it expect,
 * and an error's body is {@code {"code","msg"}}: the provider's code (1002 phone registered, 1011
 * SMS code wrong, 1022 wrong account or password, 5001 no such user, ...), which the app translates.
 */
public final class AppCloud implements StandInCloud.Service {

    private static AppCloud sRunning;

    private StandInCloud cloud;
    private JsonObject seed;
    private long tokenTtlMillis;

    /** Lark cloud users by email; the Ayla uuid is bound at login2. */
    private final Map<String, CloudUser> usersByEmail = new LinkedHashMap<>();
    private final Map<String, Session> sessionsByAccess = new HashMap<>();
    private final Map<String, Session> sessionsByRefresh = new HashMap<>();
    /** Uploaded avatars by file name. */
    private final Map<String, byte[]> uploads = new HashMap<>();
    /** One-time keys of product resource downloads: key to "pid/version". */
    private final Map<String, String> downloadKeys = new HashMap<>();
    private final List<JsonObject> messages = new ArrayList<>();
    private int nextShareDevice = 1;

    private final Map<String, PhoneUser> phoneUsersByPhone = new LinkedHashMap<>();
    private final Map<String, PhoneSession> phoneSessionsByAccess = new HashMap<>();
    private final Map<String, PhoneSession> phoneSessionsByRefresh = new HashMap<>();
    /** Last SMS code sent per phone and purpose ("phone|type"). */
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, String> lastSmsCodeByPhone = new HashMap<>();
    private long nextPhoneUuid;

    static final class CloudUser {
        String email;
        String uuid;
        String title;
        /** Image name: a seeded image or an upload. */
        String head;
        int unreadFeedbacks;
        /** Push registrations by channel id. */
        final Map<String, JsonObject> channels = new LinkedHashMap<>();
        /** Devices bound through OEM share codes: code to dsn. */
        final Map<String, String> sharedDevices = new HashMap<>();
    }

    static final class Session {
        CloudUser user;
        String access;
        String refresh;
        long expiresAt;
    }

    static final class PhoneUser {
        long uuid;
        String phone;
        String nationcode;
        String password;
        String email;
        String firstname;
        String lastname;
        String nickname;
        String appid;
        String oemid;
        long createtime;
        long updatetime;
        String aylaAccessToken;
    }

    static final class PhoneSession {
        PhoneUser user;
        String access;
        String refresh;
        long expiresAt;
        long refreshExpiresAt;
    }

    @Override
    public void register(StandInCloud cloud) {
        this.cloud = cloud;
        load(StandInCloud.seed("app.json"));
        sRunning = this;

        // the app's cloud
        route(cloud, "POST", "/cloud/api/v1/users/login2", this::login);
        route(cloud, "GET", "/cloud/api/v1/users/refresh_token", this::refreshToken);
        route(cloud, "GET", "/cloud/api/v1/users/(signout|logout)", this::signOut);
        route(cloud, "GET", "/cloud/api/v1/users/head", r -> withUser(r, u -> ok(headUrl(u.head))));
        route(cloud, "POST", "/cloud/api/v1/users/head", this::uploadHead);
        route(cloud, "GET", "/cloud/api/v1/users/title", r -> withUser(r, u -> ok(u.title)));
        route(cloud, "POST", "/cloud/api/v1/users/title", this::updateTitle);
        route(cloud, "GET", "/cloud/api/v1/app/update", this::appUpdate);
        route(cloud, "GET", "/cloud/files/app/(.+)-([^-]+)\\.apk", this::appApk);
        route(cloud, "POST", "/cloud/api/v1/weather", this::weatherByCoordinates);
        route(cloud, "POST", "/cloud/api/v1/heads", this::heads);
        route(cloud, "GET", "/cloud/api/v1/feedbacks/unread/total", r -> withUser(r, u -> ok(u.unreadFeedbacks)));
        route(cloud, "GET", "/cloud/api/v1/products/icon/([^/]+)/?", this::productIcon);
        route(cloud, "GET", "/cloud/api/v1/products/types", this::productTypes);
        route(cloud, "GET", "/cloud/api/v1/products/(condition|action)/([^/]+)/type", this::linkageTypes);
        route(cloud, "GET", "/cloud/api/v1/products/property/([^/]+)/(condition|action)", this::linkageFunctions);
        route(cloud, "POST", "/cloud/api/v1/products/choose_by_(condition|action)", this::linkageSupport);
        route(cloud, "GET", "/cloud/api/v1/products/propertyStatus", this::linkageStatus);
        route(cloud, "POST", "/cloud/api/v1/products/propertyValue", this::linkageValues);
        route(cloud, "GET", "/cloud/api/v1/products/res/([^/]+)/([^/]+)", this::productResource);
        route(cloud, "GET", "/cloud/api/v1/linkage/(condition|action)", this::ruleTypes);
        route(cloud, "GET", "/cloud/api/v1/linkage/function/([12])", this::ruleFunctions);
        route(cloud, "POST", "/cloud/api/v1/linkage/products/([12])", this::ruleSupport);
        route(cloud, "GET", "/cloud/api/v1/linkage/function_value", this::ruleStatus);
        route(cloud, "POST", "/cloud/api/v1/linkage/page_value_v2/([12])", this::ruleValues);
        route(cloud, "GET", "/cloud/files/images/([^/]+)", this::image);
        route(cloud, "GET", "/cloud/files/res/([^/]+)/([^/]+)\\.zip", this::resourceZip);
        // an OEM share code names its own path below /api/v1 (checked last; it locks for itself)
        cloud.route("GET", "/cloud/api/v1/(.+)", this::oemDeviceShare);

        // the push server
        route(cloud, "GET", "/push/api/v1/push_msg", this::pushMessages);
        route(cloud, "GET", "/push/api/v1/push_msg/check_id/([^/]+)", this::checkNewMessages);
        route(cloud, "PUT", "/push/api/v1/app_info", this::updatePushInfo);

        // the H5 server's feedback page
        route(cloud, "GET", "/h5/feedback.html", this::feedbackPage);

        // the phone identity provider
        route(cloud, "POST", "/phone/api/v1/sms/smsCode", this::sendSmsCode);
        route(cloud, "POST", "/phone/api/v1/user", this::phoneSignUp);
        route(cloud, "PUT", "/phone/api/v1/user", this::phoneUpdateProfile);
        route(cloud, "POST", "/phone/api/v1/user/login", this::phoneLogin);
        route(cloud, "POST", "/phone/api/v1/user/refresh", this::phoneRefresh);
        route(cloud, "POST", "/phone/api/v1/user/signout", this::phoneSignOut);
        route(cloud, "POST", "/phone/api/v1/user/ayla_access_token", this::phoneLinkAylaToken);
        route(cloud, "POST", "/phone/api/v1/user/password/oldpassword", this::phoneChangePassword);
        route(cloud, "POST", "/phone/api/v1/user/password/smsCode", this::phoneResetPassword);
        route(cloud, "DELETE", "/phone/api/v1/user/([^/]+)", this::phoneDeleteUser);
        route(cloud, "GET", "/phone/api/v1/user/([^/]+)/([^/]+)", this::phoneFindUser);

        // the weather service
        route(cloud, "GET", "/weather/s6/weather/now", this::weatherNow);
    }

    /** Every handler runs under this object's lock, so the state needs no other guard. */
    private void route(StandInCloud cloud, String method, String path, StandInCloud.Handler handler) {
        cloud.route(method, path, r -> {
            synchronized (AppCloud.this) {
                return handler.handle(r);
            }
        });
    }

    private void load(JsonObject seed) {
        this.seed = seed;
        tokenTtlMillis = seed.get("tokenTtlSeconds").getAsLong() * 1000L;
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject();
            CloudUser u = new CloudUser();
            u.email = o.get("email").getAsString();
            u.title = str(o, "title");
            u.head = str(o, "head");
            u.unreadFeedbacks = o.has("unreadFeedbacks") ? o.get("unreadFeedbacks").getAsInt() : 0;
            usersByEmail.put(u.email.toLowerCase(), u);
        }
        for (JsonElement e : seed.getAsJsonArray("messages")) {
            messages.add(e.getAsJsonObject());
        }
        for (JsonElement e : seed.getAsJsonArray("phoneUsers")) {
            JsonObject o = e.getAsJsonObject();
            PhoneUser u = new PhoneUser();
            u.uuid = o.get("uuid").getAsLong();
            u.phone = o.get("phone").getAsString();
            u.nationcode = str(o, "nationcode");
            u.password = o.get("password").getAsString();
            u.email = str(o, "email");
            u.firstname = str(o, "firstname");
            u.lastname = str(o, "lastname");
            u.nickname = str(o, "nickname");
            u.appid = str(o, "appid");
            u.oemid = str(o, "oemid");
            u.createtime = u.updatetime = System.currentTimeMillis();
            phoneUsersByPhone.put(u.phone, u);
            nextPhoneUuid = Math.max(nextPhoneUuid, u.uuid + 1);
        }
    }

    // ---------------------------------------------------------------- for the other stand-ins

    /**
     * The phone user holding a phone access token, or null: {@code {uuid, phone, email,
     * firstname, lastname}}. The Ayla stand-in's token_sign_in uses it to trust that token.
     */
    public static JsonObject phoneUserForToken(String accessToken) {
        StandInCloud.start();
        AppCloud app = sRunning;
        if (app == null) {
            return null;
        }
        synchronized (app) {
            PhoneSession s = app.phoneSession(accessToken);
            if (s == null) {
                return null;
            }
            JsonObject o = new JsonObject();
            o.addProperty("uuid", s.user.uuid);
            o.addProperty("phone", s.user.phone);
            o.addProperty("email", s.user.email);
            o.addProperty("firstname", s.user.firstname);
            o.addProperty("lastname", s.user.lastname);
            return o;
        }
    }

    /** The last SMS code "sent" to a phone (the handset of this stand-in), or null. */
    public static String sentSmsCode(String phone) {
        StandInCloud.start();
        AppCloud app = sRunning;
        if (app == null) {
            return null;
        }
        synchronized (app) {
            return app.lastSmsCodeByPhone.get(phone);
        }
    }

    /** The push channels (registration ids) that a user has registered online with the push server. */
    public static List<String> pushChannels(String email) {
        StandInCloud.start();
        AppCloud app = sRunning;
        synchronized (app) {
            CloudUser u = app.usersByEmail.get(email);
            return u == null ? new ArrayList<String>() : new ArrayList<>(u.channels.keySet());
        }
    }

    /** Marks a released version of an application as a forced update (or no longer forced), as its maker would. */
    public static void setForceUpdate(String applicationId, String versionName, boolean force) {
        StandInCloud.start();
        AppCloud app = sRunning;
        synchronized (app) {
            for (Map.Entry<String, JsonElement> platform : app.application(applicationId).getAsJsonObject("versions").entrySet()) {
                for (JsonElement v : platform.getValue().getAsJsonArray()) {
                    if (versionName.equals(str(v.getAsJsonObject(), "versionName"))) {
                        v.getAsJsonObject().addProperty("force", force);
                    }
                }
            }
        }
    }

    // ---------------------------------------------------------------- the app's cloud: users

    private StandInCloud.Response login(StandInCloud.Request r) {
        Map<String, String> f = r.form();
        JsonObject app = application(f.get("applicationId"));
        if (app == null || !str(app, "applicationKey").equals(f.get("applicationKey"))) {
            return fail(403, "invalid applicationId or applicationKey");
        }
        String uuid = f.get("uuid");
        String email = f.get("email");
        if (isEmpty(uuid) || isEmpty(email) || isEmpty(f.get("oemId")) || isEmpty(f.get("appId"))) {
            return fail(400, "oemId, appId, uuid and email are required");
        }
        CloudUser user = usersByEmail.get(email.toLowerCase());
        if (user == null) {
            user = new CloudUser();
            user.email = email;
            user.title = "";
            usersByEmail.put(email.toLowerCase(), user);
        } else if (user.uuid != null && !user.uuid.equals(uuid)) {
            return fail(403, "email belongs to another user");
        }
        user.uuid = uuid;
        return ok(tokens(newSession(user)));
    }

    private StandInCloud.Response refreshToken(StandInCloud.Request r) {
        Session s = sessionsByRefresh.get(r.header("Refresh-Token"));
        // The access token of the same session is asked for too (it may have expired). A failure
        // is 403, not 401: a 401 would make the app refresh inside its refresh.
        if (s == null || !s.access.equals(r.header("Access-Token"))) {
            return fail(403, "invalid refresh token");
        }
        endSession(s);
        return ok(tokens(newSession(s.user)));
    }

    private StandInCloud.Response signOut(StandInCloud.Request r) {
        Session s = session(r);
        if (s == null) {
            return fail(401, "token invalid or expired");
        }
        endSession(s);
        return ok(null);
    }

    private StandInCloud.Response uploadHead(StandInCloud.Request r) throws IOException {
        CloudUser u = user(r);
        if (u == null) {
            return fail(401, "token invalid or expired");
        }
        byte[] image = multipartPart(r, "head");
        if (image == null || image.length == 0) {
            return fail(400, "no head part");
        }
        String name = "head-" + UUID.randomUUID() + ".jpg";
        uploads.put(name, image);
        u.head = name;
        return ok(headUrl(name));
    }

    private StandInCloud.Response updateTitle(StandInCloud.Request r) {
        CloudUser u = user(r);
        if (u == null) {
            return fail(401, "token invalid or expired");
        }
        String title = r.form().get("title");
        if (title == null || title.trim().isEmpty()) {
            return fail(400, "title is empty");
        }
        u.title = title.trim();
        return ok(u.title);
    }

    /** Avatars of users by email ("a,b,c"), in that order; "" for a user without one. */
    private StandInCloud.Response heads(StandInCloud.Request r) {
        CloudUser me = user(r);
        if (me == null) {
            return fail(401, "token invalid or expired");
        }
        String emails = r.form().get("email");
        JsonArray urls = new JsonArray();
        if (!isEmpty(emails)) {
            for (String email : emails.split(",")) {
                CloudUser u = usersByEmail.get(email.trim().toLowerCase());
                urls.add(u == null ? "" : headUrl(u.head));
            }
        }
        return ok(urls);
    }

    private StandInCloud.Response appUpdate(StandInCloud.Request r) {
        JsonObject app = application(r.query.get("applicationId"));
        if (app == null) {
            return fail(404, "unknown applicationId");
        }
        long current;
        try {
            current = Long.parseLong(r.query.get("version"));
        } catch (RuntimeException e) {
            return fail(400, "version is not a version code");
        }
        JsonObject versions = app.getAsJsonObject("versions");
        String platform = r.query.get("platform");
        if (platform == null || !versions.has(platform)) {
            return fail(404, "no versions for platform " + platform);
        }
        JsonObject latest = null;
        boolean force = false;
        for (JsonElement e : versions.getAsJsonArray(platform)) {
            JsonObject v = e.getAsJsonObject();
            if (v.get("versionCode").getAsLong() > current) {
                force |= v.has("force") && v.get("force").getAsBoolean();
                if (latest == null || v.get("versionCode").getAsLong() > latest.get("versionCode").getAsLong()) {
                    latest = v;
                }
            }
        }
        if (latest == null) {
            return fail(304, "already the latest version");
        }
        JsonObject data = new JsonObject();
        data.addProperty("versionName", latest.get("versionName").getAsString());
        data.addProperty("downloadUrl", cloud.baseUrl() + "/cloud/files/app/" + str(app, "applicationId")
                + "-" + latest.get("versionName").getAsString() + ".apk");
        data.addProperty("forceUpdate", force);
        JsonArray infos = new JsonArray();
        JsonElement localized = localized(latest.get("updateInfos"), r.query.get("lang"));
        if (localized != null && localized.isJsonArray()) {
            infos = localized.getAsJsonArray();
        }
        data.add("updateInfos", infos);
        return ok(data);
    }

    /**
     * The package of a released version named by the download URL of {@link #appUpdate}: a small
     * zip that names the application and the version.
     */
    private StandInCloud.Response appApk(StandInCloud.Request r) throws IOException {
        JsonObject app = application(r.group(1));
        JsonObject release = null;
        if (app != null) {
            for (Map.Entry<String, JsonElement> platform : app.getAsJsonObject("versions").entrySet()) {
                for (JsonElement e : platform.getValue().getAsJsonArray()) {
                    if (r.group(2).equals(str(e.getAsJsonObject(), "versionName"))) {
                        release = e.getAsJsonObject();
                    }
                }
            }
        }
        if (release == null) {
            return new StandInCloud.Response(404, "text/plain", ("no package " + r.path).getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("release.txt"));
            zip.write((r.group(1) + " " + str(release, "versionName") + " (" + release.get("versionCode").getAsLong() + ")\n")
                    .getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return new StandInCloud.Response(200, "application/vnd.android.package-archive", bytes.toByteArray());
    }

    // ---------------------------------------------------------------- products

    private StandInCloud.Response productIcon(StandInCloud.Request r) {
        if (user(r) == null) {
            return fail(401, "token invalid or expired");
        }
        JsonObject p = product(r.group(1));
        if (p == null) {
            return fail(404, "unknown product " + r.group(1));
        }
        JsonObject data = new JsonObject();
        data.addProperty("icon_url", imageUrl(str(p, "icon")));
        return ok(data);
    }

    /**
     * Categories with their sub types in the asked language; connectType 0 gives all, another
     * value only the sub types added that way (categories left empty are dropped).
     */
    private StandInCloud.Response productTypes(StandInCloud.Request r) {
        if (user(r) == null) {
            return fail(401, "token invalid or expired");
        }
        if (application(r.query.get("applicationId")) == null) {
            return fail(404, "unknown applicationId");
        }
        int connectType;
        try {
            connectType = isEmpty(r.query.get("connectType")) ? 0 : Integer.parseInt(r.query.get("connectType"));
        } catch (NumberFormatException e) {
            return fail(400, "connectType is not a number");
        }
        String lang = r.query.get("lang");
        JsonArray list = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("categories")) {
            JsonObject c = e.getAsJsonObject();
            JsonArray two = new JsonArray();
            for (JsonElement s : c.getAsJsonArray("subTypes")) {
                JsonObject sub = s.getAsJsonObject();
                if (connectType != 0 && sub.get("connectType").getAsInt() != connectType) {
                    continue;
                }
                JsonObject t = new JsonObject();
                t.addProperty("typeName", text(sub.get("name"), lang));
                t.addProperty("icon", imageUrl(str(sub, "icon")));
                t.addProperty("connectType", sub.get("connectType").getAsInt());
                t.addProperty("connectMode", sub.get("connectMode").getAsInt());
                t.addProperty("pid", str(sub, "pid"));
                two.add(t);
            }
            if (two.size() > 0) {
                JsonObject t = new JsonObject();
                t.addProperty("typeId", c.get("typeId").getAsInt());
                t.addProperty("typeOne", text(c.get("name"), lang));
                t.add("typeTwo", two);
                list.add(t);
            }
        }
        return ok(list);
    }

    /**
     * The newest H5 pack of a product as a download URL when it is newer than the version asked
     * for; code 304 when not.
     */
    private StandInCloud.Response productResource(StandInCloud.Request r) {
        if (user(r) == null) {
            return fail(401, "token invalid or expired");
        }
        JsonObject p = product(r.group(1));
        if (p == null || !p.has("h5")) {
            return fail(404, "no resources for product " + r.group(1));
        }
        String latest = p.getAsJsonObject("h5").get("version").getAsString();
        if (compareVersions(latest, r.group(2)) <= 0) {
            return fail(304, "resources are up to date");
        }
        String key = UUID.randomUUID().toString();
        downloadKeys.put(key, str(p, "pid") + "/" + latest);
        return ok(cloud.baseUrl() + "/cloud/files/res/" + str(p, "pid") + "/" + latest + ".zip?key=" + key);
    }

    /** The pack itself: a folder Lark_{pid} with device.json and the page detail.html. */
    private StandInCloud.Response resourceZip(StandInCloud.Request r) throws IOException {
        String pid = r.group(1);
        String version = r.group(2);
        // the key stays valid: a downloader first probes the size, then fetches the pack
        String granted = downloadKeys.get(String.valueOf(r.query.get("key")));
        if (!(pid + "/" + version).equals(granted)) {
            return new StandInCloud.Response(403, "text/plain", "no valid download key".getBytes(StandardCharsets.UTF_8));
        }
        JsonObject p = product(pid);
        JsonObject deviceJson = p.getAsJsonObject("h5").has("device")
                ? p.getAsJsonObject("h5").getAsJsonObject("device").deepCopy() : new JsonObject();
        deviceJson.addProperty("version", version);
        String name = StandInCloud.escapeHtml(text(p.get("name"), "en"));
        // The panel: asks the app for the device over the larkjs bridge, shows its properties
        // and switches it; the app answers and pushes through larkjs.onMessage.
        String page = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>" + name + "</title></head>\n"
                + "<body><h1>" + name + "</h1><p id=\"dsn\"></p><ul id=\"properties\"></ul>\n"
                + "<button onclick=\"larkjs.call('larkjs.notify.device.set.property', {dsn: dsn, propertyName: 'Switch_Control', propertyValue: 1})\">On</button>\n"
                + "<button onclick=\"larkjs.call('larkjs.notify.device.set.property', {dsn: dsn, propertyName: 'Switch_Control', propertyValue: 0})\">Off</button>\n"
                + "<button onclick=\"larkjs.call('larkjs.app.pushDeviceMoreInfo', {dsn: dsn})\">More</button>\n"
                + "<button onclick=\"larkjs.call('larkjs.app.popPage', {})\">Back</button>\n"
                + "<script>\n"
                + "var dsn = new URLSearchParams(location.search).get('dsn') || '';\n"
                + "document.getElementById('dsn').textContent = dsn;\n"
                + "var callbacks = {}, seq = 0;\n"
                + "function show(devices) {\n"
                + "  (devices || []).forEach(function (d) {\n"
                + "    if (d.dsn !== dsn) return;\n"
                + "    var list = document.getElementById('properties'); list.innerHTML = '';\n"
                + "    Object.keys(d.properties || {}).forEach(function (k) {\n"
                + "      var li = document.createElement('li'); li.textContent = k + ': ' + JSON.stringify(d.properties[k]); list.appendChild(li);\n"
                + "    });\n"
                + "  });\n"
                + "}\n"
                + "window.larkjs = {\n"
                + "  call: function (name, params, done) {\n"
                + "    var jscallback = 'cb' + (++seq); callbacks[jscallback] = done || function (r) { show(r.devices); };\n"
                + "    larkjsNative.postMessage(JSON.stringify({name: name, jscallback: jscallback, params: params}));\n"
                + "  },\n"
                + "  onMessage: function (data) {\n"
                + "    var done = data.jscallback && callbacks[data.jscallback];\n"
                + "    if (done) { delete callbacks[data.jscallback]; done(data); }\n"
                + "    else if (data.name === 'larkjs.deviceManager.pushDevice') { show(data.devices); }\n"
                + "  }\n"
                + "};\n"
                + "larkjs.call('larkjs.notify.device.get.properties', {dsn: dsn});\n"
                + "</script>\n"
                + "</body></html>\n";
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            String dir = "Lark_" + pid + "/";
            zip.putNextEntry(new ZipEntry(dir));
            zip.closeEntry();
            zip.putNextEntry(new ZipEntry(dir + "device.json"));
            zip.write(StandInCloud.GSON.toJson(deviceJson).getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
            zip.putNextEntry(new ZipEntry(dir + "detail.html"));
            zip.write(page.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return new StandInCloud.Response(200, "application/zip", bytes.toByteArray());
    }

    private StandInCloud.Response image(StandInCloud.Request r) {
        String name = r.group(1);
        byte[] bytes = uploads.get(name);
        JsonObject images = seed.getAsJsonObject("images");
        if (bytes == null && images.has(name)) {
            bytes = Base64.getDecoder().decode(images.get(name).getAsString());
        }
        if (bytes == null) {
            return new StandInCloud.Response(404, "text/plain", ("no image " + name).getBytes(StandardCharsets.UTF_8));
        }
        return new StandInCloud.Response(200, name.endsWith(".png") ? "image/png" : "image/jpeg", bytes);
    }

    /**
     * A share code read from a QR code ("Lark_DeviceZip:{code}?pid=..."): binds a virtual device
     * of that product to the user (in the Ayla stand-in too), 201 the first time, 200 after.
     */
    private StandInCloud.Response oemDeviceShare(StandInCloud.Request r) {
        String email;
        String pid;
        String dsn;
        boolean created;
        synchronized (this) {
            CloudUser u = user(r);
            if (u == null) {
                return fail(401, "token invalid or expired");
            }
            String code = r.group(1);
            pid = null;
            for (JsonElement e : seed.getAsJsonArray("oemShares")) {
                JsonObject share = e.getAsJsonObject();
                if (share.get("code").getAsString().equals(code)) {
                    pid = share.get("pid").getAsString();
                }
            }
            if (pid == null) {
                return fail(404, "no such path or share code: " + code);
            }
            if (!pid.equals(r.query.get("pid"))) {
                return fail(400, "share code is not for product " + r.query.get("pid"));
            }
            created = !u.sharedDevices.containsKey(code);
            if (created) {
                u.sharedDevices.put(code, String.format("VD%08d", nextShareDevice++));
            }
            email = u.email;
            dsn = u.sharedDevices.get(code);
        }
        if (created) {
            // outside this object's lock: the Ayla stand-in calls into this one under its own
            AylaCloud.addVirtualDevice(email, dsn, pid, text(product(pid).get("name"), "en"));
        }
        JsonObject data = new JsonObject();
        data.addProperty("dsn", dsn);
        data.addProperty("pid", pid);
        return answer(created ? 201 : 200, created ? "created" : "success", data);
    }

    // ---------------------------------------------------------------- gateway linkage catalogue

    /** Condition or action types of a product (its type numbers, described by the catalogue). */
    private StandInCloud.Response linkageTypes(StandInCloud.Request r) {
        if (user(r) == null) {
            return fail(401, "token invalid or expired");
        }
        JsonObject linkage = productPart(r.group(2), "linkage");
        if (linkage == null) {
            return fail(404, "product " + r.group(2) + " has no linkage");
        }
        String kind = r.group(1);
        JsonArray list = typeList(seed.getAsJsonObject("linkageTypes").getAsJsonArray(kind),
                linkage.getAsJsonArray(kind + "Types"), r.query.get("lang"));
        JsonObject data = new JsonObject();
        data.add("condition".equals(kind) ? "conditions" : "actions", list);
        return ok(data);
    }

    private StandInCloud.Response linkageFunctions(StandInCloud.Request r) {
        if (user(r) == null) {
            return fail(401, "token invalid or expired");
        }
        JsonObject linkage = productPart(r.group(1), "linkage");
        if (linkage == null) {
            return fail(404, "product " + r.group(1) + " has no linkage");
        }
        JsonArray list = new JsonArray();
        for (JsonElement e : linkage.getAsJsonArray("functions")) {
            JsonObject f = e.getAsJsonObject();
            if (usableAs(f, r.group(2))) {
                JsonObject c = new JsonObject();
                c.addProperty("id", f.get("id").getAsLong());
                c.addProperty("name", text(f.get("name"), r.query.get("lang")));
                c.addProperty("property", f.get("property").getAsString());
                list.add(c);
            }
        }
        JsonObject data = new JsonObject();
        data.add("conditions", list);
        return ok(data);
    }

    private StandInCloud.Response linkageSupport(StandInCloud.Request r) {
        if (user(r) == null) {
            return fail(401, "token invalid or expired");
        }
        return ok(supported(r, "linkage", r.group(1)));
    }

    private StandInCloud.Response linkageStatus(StandInCloud.Request r) {
        if (user(r) == null) {
            return fail(401, "token invalid or expired");
        }
        JsonObject f = function("linkage", r.query.get("id"));
        if (f == null) {
            return fail(404, "unknown function " + r.query.get("id"));
        }
        return ok(status(f.getAsJsonObject("status"), r.query.get("lang")));
    }

    /** For each {pid, property, value}: the function setting that property and the value's name. */
    private StandInCloud.Response linkageValues(StandInCloud.Request r) {
        if (user(r) == null) {
            return fail(401, "token invalid or expired");
        }
        String lang = r.query.get("lang");
        JsonArray list = new JsonArray();
        for (JsonElement e : listOf(r)) {
            JsonObject item = e.getAsJsonObject();
            JsonObject linkage = productPart(str(item, "pid"), "linkage");
            JsonObject found = null;
            if (linkage != null) {
                for (JsonElement fe : linkage.getAsJsonArray("functions")) {
                    if (fe.getAsJsonObject().get("property").getAsString().equals(str(item, "property"))) {
                        found = fe.getAsJsonObject();
                        break;
                    }
                }
            }
            if (found == null) {
                return fail(404, "no function for " + str(item, "pid") + "/" + str(item, "property"));
            }
            JsonObject out = new JsonObject();
            out.addProperty("function", text(found.get("name"), lang));
            out.addProperty("id", found.get("id").getAsLong());
            out.addProperty("value", valueName(found.getAsJsonObject("status"), str(item, "value"), lang));
            list.add(out);
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        return ok(data);
    }

    // ---------------------------------------------------------------- cloud rule catalogue

    private StandInCloud.Response ruleTypes(StandInCloud.Request r) {
        if (user(r) == null) {
            return fail(401, "token invalid or expired");
        }
        String kind = r.group(1);
        JsonArray list = typeList(seed.getAsJsonObject("ruleEngineTypes").getAsJsonArray(kind), null, r.query.get("lang"));
        JsonObject data = new JsonObject();
        data.add("condition".equals(kind) ? "conditions" : "actions", list);
        return ok(data);
    }

    /** Functions of a product for type 1 (conditions) or 2 (actions). */
    private StandInCloud.Response ruleFunctions(StandInCloud.Request r) {
        if (user(r) == null) {
            return fail(401, "token invalid or expired");
        }
        JsonObject rules = productPart(r.query.get("pid"), "ruleEngine");
        if (rules == null) {
            return fail(404, "product " + r.query.get("pid") + " has no rule functions");
        }
        String kind = "1".equals(r.group(1)) ? "condition" : "action";
        JsonArray list = new JsonArray();
        for (JsonElement e : rules.getAsJsonArray("functions")) {
            JsonObject f = e.getAsJsonObject();
            if (usableAs(f, kind)) {
                JsonObject o = new JsonObject();
                o.addProperty("id", f.get("id").getAsInt());
                o.addProperty("name", text(f.get("name"), r.query.get("lang")));
                list.add(o);
            }
        }
        JsonObject data = new JsonObject();
        data.add("functions", list);
        return ok(data);
    }

    private StandInCloud.Response ruleSupport(StandInCloud.Request r) {
        if (user(r) == null) {
            return fail(401, "token invalid or expired");
        }
        return ok(supported(r, "ruleEngine", "1".equals(r.group(1)) ? "condition" : "action"));
    }

    private StandInCloud.Response ruleStatus(StandInCloud.Request r) {
        if (user(r) == null) {
            return fail(401, "token invalid or expired");
        }
        JsonObject f = function("ruleEngine", r.query.get("fun_id"));
        if (f == null) {
            return fail(404, "unknown function " + r.query.get("fun_id"));
        }
        return ok(status(f.getAsJsonObject("status"), r.query.get("lang")));
    }

    /**
     * For each {pid, dsn, properties}: the functions (of type 1 conditions, 2 actions) whose
     * properties are all among those given, each with its value name and those properties.
     * A condition entry names the properties of one function, so it gives one function, in the
     * request's order.
     */
    private StandInCloud.Response ruleValues(StandInCloud.Request r) {
        if (user(r) == null) {
            return fail(401, "token invalid or expired");
        }
        String lang = r.query.get("lang");
        String kind = "1".equals(r.group(1)) ? "condition" : "action";
        JsonArray list = new JsonArray();
        for (JsonElement e : listOf(r)) {
            JsonObject item = e.getAsJsonObject();
            JsonObject rules = productPart(str(item, "pid"), "ruleEngine");
            Map<String, String> given = new LinkedHashMap<>();
            if (item.has("properties")) {
                for (JsonElement pe : item.getAsJsonArray("properties")) {
                    given.put(str(pe.getAsJsonObject(), "property"), str(pe.getAsJsonObject(), "value"));
                }
            }
            int found = 0;
            for (JsonElement fe : rules == null ? new JsonArray() : rules.getAsJsonArray("functions")) {
                JsonObject f = fe.getAsJsonObject();
                List<String> props = functionProperties(f.getAsJsonObject("status"));
                if (!usableAs(f, kind) || props.isEmpty() || !given.keySet().containsAll(props)) {
                    continue;
                }
                JsonArray properties = new JsonArray();
                Map<String, String> values = new LinkedHashMap<>();
                for (String p : props) {
                    JsonObject o = new JsonObject();
                    o.addProperty("property", p);
                    o.addProperty("value", given.get(p));
                    properties.add(o);
                    values.put(p, given.get(p));
                }
                JsonObject out = new JsonObject();
                out.addProperty("dsn", str(item, "dsn"));
                out.addProperty("function", text(f.get("name"), lang));
                out.addProperty("function_id", f.get("id").getAsInt());
                out.addProperty("value", ruleValueName(f.getAsJsonObject("status"), values, lang));
                out.add("properties", properties);
                list.add(out);
                found++;
                if ("condition".equals(kind)) {
                    break;
                }
            }
            if (found == 0) {
                return fail(404, "no function for " + str(item, "pid") + " " + given.keySet());
            }
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        return ok(data);
    }

    // ---------------------------------------------------------------- the push server

    /**
     * A page (pi from 1, pz per page) of the user's messages of the type in query
     * ("f_msg_type:alarm_msg"), ordered by "f_event_time:desc|asc"; later pages stop at max_id.
     */
    private StandInCloud.Response pushMessages(StandInCloud.Request r) {
        CloudUser u = user(r);
        if (u == null) {
            return fail(401, "token invalid or expired");
        }
        if (u.uuid == null || !u.uuid.equals(r.query.get("uuid"))) {
            return fail(403, "uuid is not the signed-in user");
        }
        int page;
        int size;
        try {
            page = Integer.parseInt(r.query.get("pi"));
            size = Integer.parseInt(r.query.get("pz"));
        } catch (RuntimeException e) {
            return fail(400, "pi and pz are numbers");
        }
        if (page < 1 || size < 1) {
            return fail(400, "pi and pz start at 1");
        }
        String type = filterValue(r.query.get("query"), "f_msg_type");
        String lang = r.query.get("lang");
        long maxId = 0;
        String givenMax = r.query.get("max_id");
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject m : messages) {
            if (isFor(m, u) && (type == null || type.equals(str(m, "type")))) {
                if (!isEmpty(givenMax) && m.get("id").getAsLong() > Long.parseLong(givenMax)) {
                    continue;
                }
                mine.add(m);
                maxId = Math.max(maxId, m.get("id").getAsLong());
            }
        }
        final boolean ascending = "asc".equals(filterValue(r.query.get("order"), "f_event_time"));
        Collections.sort(mine, (a, b) -> {
            int c = Long.compare(a.get("event_time").getAsLong(), b.get("event_time").getAsLong());
            return ascending ? c : -c;
        });
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * size; i < mine.size() && i < page * size; i++) {
            JsonObject m = mine.get(i);
            JsonObject o = new JsonObject();
            o.addProperty("id", m.get("id").getAsLong());
            o.addProperty("msg_type", str(m, "type"));
            o.addProperty("event_time", m.get("event_time").getAsLong());
            o.addProperty("msg", text(m.get("msg"), lang));
            list.add(o);
        }
        JsonObject data = new JsonObject();
        data.addProperty("max_id", isEmpty(givenMax) ? String.valueOf(maxId) : givenMax);
        data.add("msg_list", list);
        return ok(data);
    }

    private StandInCloud.Response checkNewMessages(StandInCloud.Request r) {
        CloudUser u = user(r);
        if (u == null) {
            return fail(401, "token invalid or expired");
        }
        if (u.uuid == null || !u.uuid.equals(r.query.get("uuid"))) {
            return fail(403, "uuid is not the signed-in user");
        }
        long known;
        try {
            known = Long.parseLong(r.group(1));
        } catch (NumberFormatException e) {
            return fail(400, "id is not a number");
        }
        boolean newer = false;
        for (JsonObject m : messages) {
            newer |= isFor(m, u) && m.get("id").getAsLong() > known;
        }
        JsonObject data = new JsonObject();
        data.addProperty("check_id", newer);
        return ok(data);
    }

    /** Registers (status "online") or drops ("offline") the user's push channel. */
    private StandInCloud.Response updatePushInfo(StandInCloud.Request r) {
        CloudUser u = user(r);
        if (u == null) {
            return fail(401, "token invalid or expired");
        }
        JsonObject channel = r.json();
        if (u.uuid == null || !u.uuid.equals(str(channel, "userUuid"))) {
            return fail(403, "userUuid is not the signed-in user");
        }
        if (application(str(channel, "applicationId")) == null) {
            return fail(404, "unknown applicationId");
        }
        String status = str(channel, "status");
        if (!"online".equals(status) && !"offline".equals(status)) {
            return fail(400, "status is online or offline");
        }
        String channelId = str(channel, "channelId");
        if ("online".equals(status)) {
            if (isEmpty(channelId)) {
                return fail(400, "channelId is empty");
            }
            u.channels.put(channelId, channel);
        } else {
            u.channels.remove(channelId == null ? "" : channelId);
        }
        JsonObject data = new JsonObject();
        data.addProperty("userUuid", u.uuid);
        data.addProperty("status", status);
        JsonArray channels = new JsonArray();
        for (String id : u.channels.keySet()) {
            channels.add(id);
        }
        data.add("channels", channels);
        return ok(data);
    }

    // ---------------------------------------------------------------- the H5 server

    /**
     * The feedback page (list, or the reply box of a device): names the user of the token and the
     * product and dsn of pid/dsn. The app puts these after the '#' (the page's route), which a
     * browser does not send; the page's script sends them again as the query.
     */
    private StandInCloud.Response feedbackPage(StandInCloud.Request r) {
        Session s = sessionsByAccess.get(String.valueOf(r.query.get("token")));
        JsonObject p = product(String.valueOf(r.query.get("pid")));
        String body = r.query.isEmpty()
                ? "<script>var h = location.hash, q = h.indexOf('?'); if (q >= 0) location.replace(h.substring(q) + h);</script>"
                : s == null || s.expiresAt < System.currentTimeMillis() ? "<p>Sign in again.</p>"
                : "<p>" + StandInCloud.escapeHtml(s.user.email) + "</p>" + (p == null ? ""
                        : "<p>" + StandInCloud.escapeHtml(text(p.get("name"), r.query.get("lang")) + " " + r.query.get("dsn")) + "</p>");
        String page = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>Feedback</title></head>\n"
                + "<body><h1>Feedback</h1>" + body + "</body></html>\n";
        return new StandInCloud.Response(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- the phone identity provider

    private StandInCloud.Response sendSmsCode(StandInCloud.Request r) {
        JsonObject b = r.json();
        String phone = str(b, "phone");
        String type = str(b, "type");
        if (isEmpty(phone) || isEmpty(type) || isEmpty(str(b, "appId")) || isEmpty(str(b, "oemId"))) {
            return phoneError(400, isEmpty(phone) ? 1003 : isEmpty(type) ? 5021 : isEmpty(str(b, "appId")) ? 5012 : 5031, "phone, type, appId and oemId are required");
        }
        boolean exists = phoneUsersByPhone.containsKey(phone);
        if ("register".equals(type) && exists) {
            return phoneError(409, 1002, "phone already registered");
        }
        if (!"register".equals(type) && !exists) {
            return phoneError(404, 5001, "no user with this phone");
        }
        String code = String.format("%06d", ThreadLocalRandom.current().nextInt(1000000));
        smsCodes.put(phone + "|" + ("register".equals(type) ? "register" : "password"), code);
        lastSmsCodeByPhone.put(phone, code);
        return StandInCloud.Response.json(200, "{}");
    }

    private StandInCloud.Response phoneSignUp(StandInCloud.Request r) {
        JsonObject b = r.json();
        String phone = str(b, "phone");
        if (isEmpty(phone) || isEmpty(str(b, "password"))) {
            return phoneError(400, isEmpty(phone) ? 1003 : 1021, "phone and password are required");
        }
        if (phoneUsersByPhone.containsKey(phone)) {
            return phoneError(409, 1002, "phone already registered");
        }
        if (!useSmsCode(phone, "register", str(b, "smsCode"))) {
            return phoneError(400, 1011, "wrong sms code");
        }
        PhoneUser u = new PhoneUser();
        u.uuid = nextPhoneUuid++;
        u.phone = phone;
        u.nationcode = str(b, "nationcode");
        u.password = str(b, "password");
        u.email = phone + "@phone.invalid";
        u.firstname = str(b, "firstname");
        u.lastname = str(b, "lastname");
        u.nickname = str(b, "nickname");
        u.appid = str(b, "appid");
        u.oemid = str(b, "oemid");
        u.createtime = u.updatetime = System.currentTimeMillis();
        phoneUsersByPhone.put(phone, u);
        return StandInCloud.Response.ok(userJson(u));
    }

    private StandInCloud.Response phoneLogin(StandInCloud.Request r) {
        JsonObject b = r.json();
        PhoneUser u = phoneUsersByPhone.get(str(b, "phone"));
        if (u == null || !u.password.equals(str(b, "password"))) {
            return phoneError(401, 1022, "wrong phone or password");
        }
        if (isEmpty(str(b, "appid"))) {
            return phoneError(400, 5012, "appid is required");
        }
        JsonObject data = new JsonObject();
        data.add("accessToken", accessTokenJson(newPhoneSession(u)));
        data.add("user", userJson(u));
        return StandInCloud.Response.ok(data);
    }

    private StandInCloud.Response phoneRefresh(StandInCloud.Request r) {
        PhoneSession s = phoneSessionsByRefresh.get(str(r.json(), "refresh_token"));
        if (s == null || s.refreshExpiresAt < System.currentTimeMillis()) {
            return phoneError(401, 5053, "invalid refresh token");
        }
        endPhoneSession(s);
        return StandInCloud.Response.ok(accessTokenJson(newPhoneSession(s.user)));
    }

    private StandInCloud.Response phoneSignOut(StandInCloud.Request r) {
        PhoneSession s = phoneSession(str(r.json(), "access_token"));
        if (s == null) {
            return phoneError(401, 5052, "invalid access token");
        }
        endPhoneSession(s);
        return StandInCloud.Response.json(200, "{}");
    }

    private StandInCloud.Response phoneLinkAylaToken(StandInCloud.Request r) {
        PhoneSession s = phoneSession(r.header("Authorization"));
        if (s == null) {
            return phoneError(401, 5052, "invalid access token");
        }
        JsonObject b = r.json();
        if (!String.valueOf(s.user.uuid).equals(str(b, "uuid"))) {
            return phoneError(403, 5001, "uuid is not the token's user");
        }
        if (isEmpty(str(b, "access_token"))) {
            return phoneError(400, 5051, "access_token is required");
        }
        s.user.aylaAccessToken = str(b, "access_token");
        return StandInCloud.Response.json(200, "{}");
    }

    private StandInCloud.Response phoneChangePassword(StandInCloud.Request r) {
        PhoneSession s = phoneSession(r.header("Authorization"));
        if (s == null) {
            return phoneError(401, 5052, "invalid access token");
        }
        JsonObject b = r.json();
        if (!String.valueOf(s.user.uuid).equals(str(b, "uuid"))) {
            return phoneError(403, 5001, "uuid is not the token's user");
        }
        if (!s.user.password.equals(str(b, "oldPassword"))) {
            return phoneError(400, 1022, "wrong old password");
        }
        if (isEmpty(str(b, "newPassword"))) {
            return phoneError(400, 1021, "newPassword is empty");
        }
        s.user.password = str(b, "newPassword");
        s.user.updatetime = System.currentTimeMillis();
        return StandInCloud.Response.json(200, "{}");
    }

    private StandInCloud.Response phoneResetPassword(StandInCloud.Request r) {
        JsonObject b = r.json();
        PhoneUser u = phoneUsersByPhone.get(str(b, "phone"));
        if (u == null) {
            return phoneError(404, 5001, "no user with this phone");
        }
        if (!useSmsCode(u.phone, "password", str(b, "smsCode"))) {
            return phoneError(400, 1011, "wrong sms code");
        }
        if (isEmpty(str(b, "newPassword"))) {
            return phoneError(400, 1021, "newPassword is empty");
        }
        u.password = str(b, "newPassword");
        u.updatetime = System.currentTimeMillis();
        return StandInCloud.Response.json(200, "{}");
    }

    private StandInCloud.Response phoneDeleteUser(StandInCloud.Request r) {
        PhoneSession s = phoneSession(r.header("Authorization"));
        if (s == null) {
            return phoneError(401, 5052, "invalid access token");
        }
        if (!String.valueOf(s.user.uuid).equals(r.group(1))) {
            return phoneError(403, 5001, "uuid is not the token's user");
        }
        phoneUsersByPhone.remove(s.user.phone);
        for (PhoneSession other : new ArrayList<>(phoneSessionsByAccess.values())) {
            if (other.user == s.user) {
                endPhoneSession(other);
            }
        }
        return StandInCloud.Response.json(200, "{}");
    }

    private StandInCloud.Response phoneUpdateProfile(StandInCloud.Request r) {
        PhoneSession s = phoneSession(r.header("Authorization"));
        if (s == null) {
            return phoneError(401, 5052, "invalid access token");
        }
        JsonObject b = r.json();
        if (!String.valueOf(s.user.uuid).equals(str(b, "uuid"))) {
            return phoneError(403, 5001, "uuid is not the token's user");
        }
        PhoneUser u = s.user;
        String phone = str(b, "phone");
        if (!isEmpty(phone) && !phone.equals(u.phone)) {
            if (phoneUsersByPhone.containsKey(phone)) {
                return phoneError(409, 1002, "phone already registered");
            }
            phoneUsersByPhone.remove(u.phone);
            u.phone = phone;
            phoneUsersByPhone.put(phone, u);
        }
        if (b.has("firstname")) {
            u.firstname = str(b, "firstname");
        }
        if (b.has("lastname")) {
            u.lastname = str(b, "lastname");
        }
        u.updatetime = System.currentTimeMillis();
        JsonObject out = new JsonObject();
        out.addProperty("uuid", String.valueOf(u.uuid));
        out.addProperty("email", u.email);
        out.addProperty("phone", u.phone);
        out.addProperty("firstname", u.firstname);
        out.addProperty("lastname", u.lastname);
        out.addProperty("nickname", u.nickname);
        return StandInCloud.Response.ok(out);
    }

    /** user/{oemId}/{phone}?appid&appsecret: the profile of the user with that phone. */
    private StandInCloud.Response phoneFindUser(StandInCloud.Request r) {
        if (isEmpty(r.query.get("appid")) || isEmpty(r.query.get("appsecret"))) {
            return phoneError(401, 5012, "appid and appsecret are required");
        }
        PhoneUser u = phoneUsersByPhone.get(r.group(2));
        if (u == null || (u.oemid != null && !u.oemid.equals(r.group(1)))) {
            return phoneError(404, 5001, "no user with this phone");
        }
        return StandInCloud.Response.ok(userJson(u));
    }

    // ---------------------------------------------------------------- the weather service

    /** HeWeather s6 "now": the seeded place nearest to "lat,lng", or the place of that name. */
    private StandInCloud.Response weatherNow(StandInCloud.Request r) {
        JsonObject entry = new JsonObject();
        String lang = weatherLang(r.query.get("lang"));
        JsonObject place = null;
        // Any non-empty key is accepted here. The public HeWeather service checks the key against
        // a registered account and answers with status "invalid key" for a key it does not know.
        if (isEmpty(r.query.get("key"))) {
            entry.addProperty("status", "invalid key");
        } else if ((place = place(r.query.get("location"))) == null) {
            entry.addProperty("status", "unknown location");
        } else {
            JsonObject basic = new JsonObject();
            basic.addProperty("cid", str(place, "cid"));
            basic.addProperty("location", text(place.get("name"), lang));
            basic.addProperty("lat", place.get("lat").getAsString());
            basic.addProperty("lon", place.get("lon").getAsString());
            entry.add("basic", basic);
            entry.add("now", now(place, lang));
            entry.addProperty("status", "ok");
        }
        JsonArray list = new JsonArray();
        list.add(entry);
        JsonObject out = new JsonObject();
        out.add("HeWeather6", list);
        return StandInCloud.Response.ok(out);
    }

    private StandInCloud.Response weatherByCoordinates(StandInCloud.Request r) {
        if (user(r) == null) {
            return fail(401, "token invalid or expired");
        }
        Map<String, String> f = r.form();
        JsonObject place = place(f.get("lat") + "," + f.get("lng"));
        if (place == null) {
            return fail(404, "unknown location");
        }
        JsonObject data = now(place, "en");
        data.addProperty("location", text(place.get("name"), "en"));
        return ok(data);
    }

    private JsonObject now(JsonObject place, String lang) {
        // The readings are the seed's fixed "now" block for the place. It is copied on each
        // request, so adding cond_txt leaves the seed untouched. The public service returns live
        // observations; here, every call for the same place gives the same values.
        JsonObject now = place.getAsJsonObject("now").deepCopy();
        String code = now.get("cond_code").getAsString();
        now.addProperty("cond_txt", text(seed.getAsJsonObject("weather").getAsJsonObject("conditions").get(code), lang));
        return now;
    }

    /** A place by name, or the nearest place within 100 km of "lon,lat" (HeWeather's order; "lat,lng" is taken too). */
    private JsonObject place(String location) {
        if (isEmpty(location)) {
            return null;
        }
        // Only the places listed in the seed's weather locations can be found, either by one of
        // their names in any language (case ignored) or by coordinates within 100 km. Any other
        // location gives "unknown location", where the public service would resolve any city it
        // covers.
        JsonArray places = seed.getAsJsonObject("weather").getAsJsonArray("locations");
        String[] parts = location.split(",");
        double lat;
        double lng;
        try {
            lng = Double.parseDouble(parts[0].trim());
            lat = Double.parseDouble(parts[1].trim());
        } catch (RuntimeException notCoordinates) {
            for (JsonElement e : places) {
                for (Map.Entry<String, JsonElement> n : e.getAsJsonObject().getAsJsonObject("name").entrySet()) {
                    if (n.getValue().getAsString().equalsIgnoreCase(location.trim())) {
                        return e.getAsJsonObject();
                    }
                }
            }
            return null;
        }
        JsonObject best = null;
        double bestKm = 100;
        for (JsonElement e : places) {
            JsonObject p = e.getAsJsonObject();
            // HeWeather reads the pair as longitude, then latitude; here both orders are tried and
            // the smaller distance is kept. For a place at lat 30.27, lon 120.15, "120.15,30.27"
            // matches through the first call and "30.27,120.15" through the second, each at 0 km.
            double km = Math.min(distanceKm(lat, lng, p.get("lat").getAsDouble(), p.get("lon").getAsDouble()),
                    distanceKm(lng, lat, p.get("lat").getAsDouble(), p.get("lon").getAsDouble()));
            if (km <= bestKm) {
                best = p;
                bestKm = km;
            }
        }
        return best;
    }

    private static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** HeWeather's language codes to the seed's. */
    private static String weatherLang(String lang) {
        if ("zh".equals(lang)) {
            return "zh_CN";
        }
        if ("hk".equals(lang)) {
            return "zh_TW";
        }
        return isEmpty(lang) ? "en" : lang;
    }

    // ---------------------------------------------------------------- sessions

    private Session newSession(CloudUser user) {
        Session s = new Session();
        s.user = user;
        s.access = UUID.randomUUID().toString().replace("-", "");
        s.refresh = UUID.randomUUID().toString().replace("-", "");
        s.expiresAt = System.currentTimeMillis() + tokenTtlMillis;
        sessionsByAccess.put(s.access, s);
        sessionsByRefresh.put(s.refresh, s);
        return s;
    }

    private void endSession(Session s) {
        sessionsByAccess.remove(s.access);
        sessionsByRefresh.remove(s.refresh);
    }

    private JsonObject tokens(Session s) {
        JsonObject data = new JsonObject();
        data.addProperty("access_token", s.access);
        data.addProperty("refresh_token", s.refresh);
        data.addProperty("expires_in", tokenTtlMillis / 1000);
        return data;
    }

    /** The live session of the request's Access-Token, or null (none, unknown or expired). */
    private Session session(StandInCloud.Request r) {
        Session s = sessionsByAccess.get(r.header("Access-Token"));
        return s == null || s.expiresAt < System.currentTimeMillis() ? null : s;
    }

    private CloudUser user(StandInCloud.Request r) {
        Session s = session(r);
        return s == null ? null : s.user;
    }

    private interface UserHandler {
        StandInCloud.Response handle(CloudUser user) throws Exception;
    }

    private StandInCloud.Response withUser(StandInCloud.Request r, UserHandler handler) throws Exception {
        CloudUser u = user(r);
        return u == null ? fail(401, "token invalid or expired") : handler.handle(u);
    }

    /**
     * Expires the tokens of every Lark cloud session now, as if their time had passed (the
     * refresh tokens stay valid).
     */
    public static void expireAccessTokens() {
        StandInCloud.start();
        AppCloud app = sRunning;
        if (app != null) {
            synchronized (app) {
                for (Session s : app.sessionsByAccess.values()) {
                    s.expiresAt = 0;
                }
            }
        }
    }

    private PhoneSession newPhoneSession(PhoneUser user) {
        PhoneSession s = new PhoneSession();
        s.user = user;
        s.access = UUID.randomUUID().toString();
        s.refresh = UUID.randomUUID().toString();
        s.expiresAt = System.currentTimeMillis() + tokenTtlMillis;
        s.refreshExpiresAt = System.currentTimeMillis() + 30L * 24 * 3600 * 1000;
        phoneSessionsByAccess.put(s.access, s);
        phoneSessionsByRefresh.put(s.refresh, s);
        return s;
    }

    private void endPhoneSession(PhoneSession s) {
        phoneSessionsByAccess.remove(s.access);
        phoneSessionsByRefresh.remove(s.refresh);
    }

    private PhoneSession phoneSession(String accessToken) {
        PhoneSession s = accessToken == null ? null : phoneSessionsByAccess.get(accessToken);
        return s == null || s.expiresAt < System.currentTimeMillis() ? null : s;
    }

    private JsonObject accessTokenJson(PhoneSession s) {
        JsonObject refresh = new JsonObject();
        refresh.addProperty("expiration", s.refreshExpiresAt);
        refresh.addProperty("refresh_token", s.refresh);
        JsonObject o = new JsonObject();
        o.addProperty("expired", false);
        o.addProperty("access_token", s.access);
        o.addProperty("uuid", s.user.uuid);
        o.addProperty("expiration", s.expiresAt);
        o.addProperty("expiresIn", (int) (tokenTtlMillis / 1000));
        o.add("refreshToken", refresh);
        return o;
    }

    private static JsonObject userJson(PhoneUser u) {
        JsonObject o = new JsonObject();
        o.addProperty("uuid", u.uuid);
        o.addProperty("phone", u.phone);
        o.addProperty("email", u.email);
        o.addProperty("firstname", u.firstname);
        o.addProperty("lastname", u.lastname);
        o.addProperty("nickname", u.nickname);
        o.addProperty("appid", u.appid);
        o.addProperty("oemid", u.oemid);
        o.add("role", JsonNull.INSTANCE);
        o.addProperty("createtime", u.createtime);
        o.addProperty("updatetime", u.updatetime);
        return o;
    }

    /** An SMS code is good once, for the purpose it was sent for. */
    private boolean useSmsCode(String phone, String purpose, String code) {
        String key = phone + "|" + purpose;
        if (code == null || !code.equals(smsCodes.get(key))) {
            return false;
        }
        smsCodes.remove(key);
        return true;
    }

    // ---------------------------------------------------------------- catalogue helpers

    private JsonObject application(String applicationId) {
        for (JsonElement e : seed.getAsJsonArray("applications")) {
            if (e.getAsJsonObject().get("applicationId").getAsString().equals(applicationId)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject product(String pid) {
        for (JsonElement e : seed.getAsJsonArray("products")) {
            if (e.getAsJsonObject().get("pid").getAsString().equals(pid)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject productPart(String pid, String part) {
        JsonObject p = product(pid);
        return p == null || !p.has(part) ? null : p.getAsJsonObject(part);
    }

    /** A function of the "linkage" or "ruleEngine" catalogue by id. */
    private JsonObject function(String part, String id) {
        for (JsonElement e : seed.getAsJsonArray("products")) {
            JsonObject p = e.getAsJsonObject();
            if (!p.has(part)) {
                continue;
            }
            for (JsonElement f : p.getAsJsonObject(part).getAsJsonArray("functions")) {
                if (f.getAsJsonObject().get("id").getAsString().equals(id)) {
                    return f.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private static boolean usableAs(JsonObject function, String kind) {
        return function.has(kind) && function.get(kind).getAsBoolean();
    }

    /** Of the products in the body, those with a function usable as kind in that catalogue. */
    private JsonObject supported(StandInCloud.Request r, String part, String kind) {
        JsonArray products = new JsonArray();
        JsonObject body = r.json();
        if (body.has("products")) {
            for (JsonElement e : body.getAsJsonArray("products")) {
                JsonObject catalogue = productPart(e.getAsString(), part);
                if (catalogue == null) {
                    continue;
                }
                for (JsonElement f : catalogue.getAsJsonArray("functions")) {
                    if (usableAs(f.getAsJsonObject(), kind)) {
                        products.add(e.getAsString());
                        break;
                    }
                }
            }
        }
        JsonObject data = new JsonObject();
        data.add("products", products);
        return data;
    }

    /** Type entries {type, icon, name} of a catalogue, limited to the given type numbers. */
    private JsonArray typeList(JsonArray catalogue, JsonArray only, String lang) {
        JsonArray list = new JsonArray();
        for (JsonElement e : catalogue) {
            JsonObject t = e.getAsJsonObject();
            if (only != null && !only.contains(t.get("type"))) {
                continue;
            }
            JsonObject o = new JsonObject();
            o.addProperty("type", t.get("type").getAsInt());
            o.addProperty("icon", imageUrl(str(t, "icon")));
            o.addProperty("name", text(t.get("name"), lang));
            list.add(o);
        }
        return list;
    }

    /** The value model of a function in the asked language: {type, model}. */
    private JsonObject status(JsonObject status, String lang) {
        JsonObject model = new JsonObject();
        String type = status.get("type").getAsString();
        if ("array_simple".equals(type)) {
            for (String k : new String[]{"from", "to", "step"}) {
                model.addProperty(k, status.get(k).getAsLong());
            }
            model.addProperty("unit", text(status.get("unit"), lang));
            if (status.has("property")) {
                model.addProperty("property", status.get("property").getAsString());
            }
        } else {
            JsonArray elements = new JsonArray();
            for (JsonElement e : status.getAsJsonArray("elements")) {
                JsonObject el = e.getAsJsonObject();
                JsonObject o = new JsonObject();
                o.addProperty("name", text(el.get("name"), lang));
                if (el.has("value")) {
                    o.addProperty("value", el.get("value").getAsString());
                }
                if (el.has("key_value")) {
                    o.add("key_value", el.get("key_value").deepCopy());
                }
                elements.add(o);
            }
            model.add("elements", elements);
        }
        JsonObject out = new JsonObject();
        out.addProperty("type", type);
        out.add("model", model);
        return out;
    }

    /** Name of a property value: the element's name, or the number with its unit. */
    private String valueName(JsonObject status, String value, String lang) {
        if ("array_simple".equals(status.get("type").getAsString())) {
            return value + text(status.get("unit"), lang);
        }
        for (JsonElement e : status.getAsJsonArray("elements")) {
            JsonObject el = e.getAsJsonObject();
            if (el.has("value") && el.get("value").getAsString().equals(value)) {
                return text(el.get("name"), lang);
            }
        }
        return value;
    }

    /** Properties a rule function sets: its roller's property or those of its elements. */
    private static List<String> functionProperties(JsonObject status) {
        List<String> props = new ArrayList<>();
        if (status.has("property")) {
            props.add(status.get("property").getAsString());
        }
        if (status.has("elements")) {
            for (JsonElement e : status.getAsJsonArray("elements")) {
                JsonObject el = e.getAsJsonObject();
                if (el.has("key_value")) {
                    for (JsonElement kv : el.getAsJsonArray("key_value")) {
                        String p = kv.getAsJsonObject().get("property").getAsString();
                        if (!props.contains(p)) {
                            props.add(p);
                        }
                    }
                }
            }
        }
        return props;
    }

    /** Name of a rule function's value for the given properties. */
    private String ruleValueName(JsonObject status, Map<String, String> values, String lang) {
        if ("array_simple".equals(status.get("type").getAsString())) {
            return values.get(status.get("property").getAsString()) + text(status.get("unit"), lang);
        }
        for (JsonElement e : status.getAsJsonArray("elements")) {
            JsonObject el = e.getAsJsonObject();
            boolean all = el.has("key_value");
            for (JsonElement kv : all ? el.getAsJsonArray("key_value") : new JsonArray()) {
                JsonObject o = kv.getAsJsonObject();
                all &= o.get("value").getAsString().equals(values.get(o.get("property").getAsString()));
            }
            if (all) {
                return text(el.get("name"), lang);
            }
        }
        return String.join(",", values.values());
    }

    private static JsonArray listOf(StandInCloud.Request r) {
        JsonObject body = r.json();
        return body.has("list") && body.get("list").isJsonArray() ? body.getAsJsonArray("list") : new JsonArray();
    }

    /** Messages name a user by email, or "*" for everyone. */
    private static boolean isFor(JsonObject message, CloudUser u) {
        String to = message.get("to").getAsString();
        return "*".equals(to) || to.equalsIgnoreCase(u.email);
    }

    /** "f_msg_type:alarm_msg" with field f_msg_type gives "alarm_msg"; null when absent. */
    private static String filterValue(String query, String field) {
        if (query == null) {
            return null;
        }
        for (String part : query.split("[,;]")) {
            int colon = part.indexOf(':');
            if (colon > 0 && part.substring(0, colon).trim().equals(field)) {
                return part.substring(colon + 1).trim();
            }
        }
        return null;
    }

    private String imageUrl(String name) {
        return isEmpty(name) ? "" : cloud.baseUrl() + "/cloud/files/images/" + name;
    }

    private String headUrl(String name) {
        return imageUrl(name);
    }

    // ---------------------------------------------------------------- texts and answers

    /** The app's server language codes ("0".."6", from Controller) and tags to the seed's tags. */
    private static String langTag(String lang) {
        if (lang == null) {
            return "en";
        }
        switch (lang) {
            case "0":
                return "zh_CN";
            case "1":
                return "en";
            case "2":
                return "zh_TW";
            case "3":
                return "es";
            case "4":
                return "de";
            case "5":
                return "fr";
            case "6":
                return "it";
            default:
                return lang;
        }
    }

    /** A seeded text ({"en": .., "zh_CN": ..} or a plain string) in a language, else English. */
    private static JsonElement localized(JsonElement texts, String lang) {
        if (texts == null || !texts.isJsonObject()) {
            return texts;
        }
        JsonObject o = texts.getAsJsonObject();
        String tag = langTag(lang);
        if (o.has(tag)) {
            return o.get(tag);
        }
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            if (e.getKey().startsWith(tag.split("_")[0])) {
                return e.getValue();
            }
        }
        return o.has("en") ? o.get("en") : o.entrySet().iterator().next().getValue();
    }

    private static String text(JsonElement texts, String lang) {
        JsonElement e = localized(texts, lang);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    /** Dotted versions compared number by number ("1.0.10" is after "1.0.9"). */
    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = (b == null ? "0" : b).split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length ? parseOrZero(x[i]) : 0;
            long q = i < y.length ? parseOrZero(y[i]) : 0;
            if (p != q) {
                return Long.compare(p, q);
            }
        }
        return 0;
    }

    private static long parseOrZero(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static StandInCloud.Response answer(int code, String message, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        if (data instanceof JsonElement) {
            o.add("data", (JsonElement) data);
        } else if (data instanceof Number) {
            o.add("data", new JsonPrimitive((Number) data));
        } else if (data != null) {
            o.add("data", new JsonPrimitive(data.toString()));
        } else {
            o.add("data", JsonNull.INSTANCE);
        }
        return StandInCloud.Response.ok(o);
    }

    private static StandInCloud.Response ok(Object data) {
        return answer(200, "success", data);
    }

    private static StandInCloud.Response fail(int code, String message) {
        return answer(code, message, null);
    }

    private static StandInCloud.Response phoneError(int status, int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", message);
        return StandInCloud.Response.json(status, o);
    }

    /** The bytes of one part of a multipart/form-data body, or null. */
    private static byte[] multipartPart(StandInCloud.Request r, String name) {
        String type = r.header("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) {
            return null;
        }
        String boundary = type.substring(at + "boundary=".length()).replace("\"", "").split(";")[0].trim();
        byte[] body = r.body;
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length + 2;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            int next = indexOf(body, delimiter, headersStart);
            if (headersEnd < 0 || next < 0) {
                return null;
            }
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.ISO_8859_1);
            if (headers.contains("name=\"" + name + "\"")) {
                int from = headersEnd + 4;
                int to = next - 2;
                byte[] part = new byte[Math.max(0, to - from)];
                System.arraycopy(body, from, part, 0, part.length);
                return part;
            }
            start = next;
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}

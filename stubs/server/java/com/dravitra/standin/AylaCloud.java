/*
 * Serves the routes set up in register() from in-memory maps that are filled once from the seed.
 * Token-protected routes first pass through withUser, which maps the auth_token header to a User.
 * Device routes then pass through canRead/canWrite: the owner passes both, and a share grants
 * reading, or writing when its operation is write. Every datapoint goes through write(), which
 * records the value, lets a zb_join_enable value above zero pull unregistered pairing nodes under
 * that gateway, forwards the value to an answering property and then evaluates rules. A setup
 * device leaves setup mode once joinWifi gives it an SSID, and can then be registered with its
 * token.
 */
package com.dravitra.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in of the Ayla cloud that the Ayla SDK replacement talks to: the user service
 * ({@code /ayla/user}), the device service ({@code /ayla/device}) and the rules service
 * ({@code /ayla/rules}), and a plain device in setup mode ({@code /ayla/setup-device}: its soft-AP
 * HTTP answers and its BLE steps) that, once given the home Wi-Fi, comes online and can be
 * registered. Users, devices with their properties, device data, device groups and the setup
 * devices are seeded from {@code standin/ayla.json}; tokens, datapoints, data, shares, schedules,
 * triggers, groups and rules are kept in memory. Every answer is computed from the request and
 * that state. The user service also serves Facebook's sign-in page, a plain form that sends the
 * code typed in back to the redirect address (Facebook itself is not rebuilt).
 * <p>
 * A device is a record whose properties take the datapoints sent to it; a device may name
 * properties that answer others ({@code "answers": {"jv_recv": "jv_send"}}: a datapoint written
 * to jv_recv is answered with the same value on jv_send). Enabled rules whose expression becomes
 * true when a datapoint arrives run their datapoint actions.
 * <p>
 * Errors: an unknown or missing token gives 401 {@code {"error":"Authorization Required"}}; a
 * failed sign-in 401 with the user service's message; validation failures 422
 * {@code {"errors":{field:[message]}}}; unknown records 404.
 */
public final class AylaCloud implements StandInCloud.Service {

    private static final String U = "/ayla/user";
    private static final String D = "/ayla/device";
    private static final String R = "/ayla/rules/rulesservice/v1";
    private static final String S = "/ayla/setup-device";

    private static AylaCloud sRunning;

    private final Map<String, User> usersByEmail = new LinkedHashMap<>();
    private final Map<String, User> accessTokens = new HashMap<>();
    private final Map<String, User> refreshTokens = new HashMap<>();
    private final Map<String, Device> devices = new LinkedHashMap<>();
    private final Map<Long, JsonObject> schedules = new LinkedHashMap<>();
    private final Map<Long, JsonObject> scheduleActions = new LinkedHashMap<>();
    private final Map<Long, JsonObject> triggers = new LinkedHashMap<>();
    private final Map<Long, JsonObject> triggerApps = new LinkedHashMap<>();
    private final Map<Long, JsonObject> shares = new LinkedHashMap<>();
    private final Map<Long, Group> groups = new LinkedHashMap<>();
    private final Map<String, JsonObject> rules = new LinkedHashMap<>();
    private final Map<String, JsonObject> actions = new LinkedHashMap<>();
    /** Mails "sent" by the user service, per address (confirmation and password-reset tokens). */
    private final Map<String, List<JsonObject>> mailbox = new HashMap<>();
    /** OAuth codes that the sign-in providers accept ("google_provider", "wechat_provider", "facebook_provider"): code to e-mail. */
    private final Map<String, Map<String, String>> providerCodes = new HashMap<>();
    /** Rules whose expression held after the last datapoint, so that each rule fires on a change to true. */
    private final Map<String, Boolean> ruleState = new HashMap<>();
    private long nextKey = 1000;

    static final class User {
        String uuid;
        String email;
        String password;
        String firstname;
        String lastname;
        String phone;
        String company;
        boolean confirmed;
        String confirmationToken;
        String resetToken;
        final Map<String, JsonObject> data = new LinkedHashMap<>();
    }

    static final class Device {
        long key;
        String dsn;
        JsonObject info;
        /** uuid of the owner, or null while the device is not registered. */
        String owner;
        String connectionStatus;
        final Map<String, Prop> props = new LinkedHashMap<>();
        final Map<String, String> answers = new HashMap<>();
        final Map<String, JsonObject> data = new LinkedHashMap<>();
        JsonObject timeZone;
        /** Setup mode: soft-AP SSID and/or BLE address, the token and Wi-Fi it was given. */
        String apSsid;
        String bleAddress;
        String bleName;
        /** Takes the home Wi-Fi from a smart-config (AirKiss) broadcast. */
        boolean smartConfig;
        /** A Zigbee node in pairing mode: joins the first gateway that opens for joining. */
        boolean zigbeePairing;
        String setupToken;
        String connectedSsid;
        String connectedAt;
    }

    static final class Prop {
        long key;
        String name;
        String baseType;
        String direction;
        String displayName;
        JsonElement initial;
        JsonElement value;
        String updatedAt;
        final List<JsonObject> datapoints = new ArrayList<>();
    }

    static final class Group {
        long key;
        String owner;
        String name;
        final List<String> dsns = new ArrayList<>();
    }

    private interface UserHandler {
        StandInCloud.Response handle(StandInCloud.Request r, User u) throws Exception;
    }

    @Override
    public void register(StandInCloud cloud) {
        load(StandInCloud.seed("ayla.json"));
        sRunning = this;

        // user service
        route(cloud, "POST", U + "/users/sign_in\\.json", this::signIn);
        route(cloud, "POST", U + "/users/refresh_token\\.json", this::refreshToken);
        route(cloud, "POST", U + "/api/v1/token_sign_in\\.json", this::tokenSignIn);
        route(cloud, "POST", U + "/users/provider_auth\\.json", this::providerAuth);
        route(cloud, "GET", U + "/users/auth/facebook_provider", this::facebookPage);
        route(cloud, "POST", U + "/users/sign_out\\.json", this::signOut);
        route(cloud, "POST", U + "/users\\.json", this::signUp);
        route(cloud, "PUT", U + "/users/confirmation\\.json", this::confirm);
        route(cloud, "POST", U + "/users/confirmation\\.json", this::resendConfirmation);
        route(cloud, "POST", U + "/users/password\\.json", this::requestPasswordReset);
        route(cloud, "PUT", U + "/users/password\\.json", this::resetPassword);
        route(cloud, "GET", U + "/users/get_user_profile\\.json", r -> withUser(r, (q, u) -> ok(userJson(u))));
        route(cloud, "PUT", U + "/users/update_profile\\.json", r -> withUser(r, this::updateProfile));
        route(cloud, "PUT", U + "/users\\.json", r -> withUser(r, this::updatePassword));
        route(cloud, "DELETE", U + "/users\\.json", r -> withUser(r, this::deleteUser));
        route(cloud, "POST", U + "/api/v1/users/data\\.json", r -> withUser(r, (q, u) -> createDatum(q, u.data)));
        route(cloud, "*", U + "/api/v1/users/data/([^/]+)\\.json", r -> withUser(r, (q, u) -> datum(q, u.data, q.group(1))));
        route(cloud, "GET", U + "/api/v1/users/shares\\.json", r -> withUser(r, (q, u) -> listShares(u, true)));
        route(cloud, "GET", U + "/api/v1/users/shares/received\\.json", r -> withUser(r, (q, u) -> listShares(u, false)));
        route(cloud, "POST", U + "/api/v1/users/shares\\.json", r -> withUser(r, this::createShare));
        route(cloud, "DELETE", U + "/api/v1/users/shares/(\\d+)\\.json", r -> withUser(r, this::deleteShare));

        // device service
        route(cloud, "GET", D + "/apiv1/devices\\.json", r -> withUser(r, this::listDevices));
        route(cloud, "POST", D + "/apiv1/devices\\.json", r -> withUser(r, this::registerDevice));
        route(cloud, "GET", D + "/apiv1/devices/register\\.json", r -> withUser(r, this::candidates));
        route(cloud, "GET", D + "/apiv1/devices/connected\\.json", r -> withUser(r, this::connected));
        route(cloud, "PUT", D + "/apiv1/devices/(\\d+)\\.json", r -> withUser(r, this::updateDevice));
        route(cloud, "DELETE", D + "/apiv1/devices/(\\d+)\\.json", r -> withUser(r, this::unregister));
        route(cloud, "PUT", D + "/apiv1/devices/(\\d+)/cmds/factory_reset\\.json", r -> withUser(r, this::factoryReset));
        route(cloud, "PUT", D + "/apiv1/devices/(\\d+)/time_zones\\.json", r -> withUser(r, this::timeZone));
        route(cloud, "GET", D + "/apiv1/dsns/([^/]+)/properties\\.json", r -> withUser(r, this::properties));
        route(cloud, "*", D + "/apiv1/dsns/([^/]+)/properties/([^/]+)/datapoints\\.json", r -> withUser(r, this::datapoints));
        route(cloud, "*", D + "/apiv1/dsns/([^/]+)/properties/([^/]+)/triggers\\.json", r -> withUser(r, this::propertyTriggers));
        route(cloud, "PUT", D + "/apiv1/properties/(\\d+)\\.json", r -> withUser(r, this::updateProperty));
        route(cloud, "POST", D + "/apiv1/batch_datapoints\\.json", r -> withUser(r, this::batchDatapoints));
        route(cloud, "POST", D + "/apiv1/dsns/([^/]+)/data\\.json", r -> withUser(r, (q, u) -> withDevice(q, u, false, d -> createDatum(q, d.data))));
        route(cloud, "*", D + "/apiv1/dsns/([^/]+)/data/([^/]+)\\.json", r -> withUser(r, (q, u) -> withDevice(q, u, false, d -> datum(q, d.data, q.group(2)))));
        route(cloud, "*", D + "/apiv1/devices/(\\d+)/schedules\\.json", r -> withUser(r, this::deviceSchedules));
        route(cloud, "*", D + "/apiv1/schedules/(\\d+)\\.json", r -> withUser(r, this::schedule));
        route(cloud, "*", D + "/apiv1/schedules/(\\d+)/schedule_actions\\.json", r -> withUser(r, this::scheduleActions));
        route(cloud, "*", D + "/apiv1/triggers/(\\d+)/trigger_apps\\.json", r -> withUser(r, this::triggerApps));
        route(cloud, "DELETE", D + "/apiv1/trigger_apps/(\\d+)\\.json", r -> withUser(r, this::deleteTriggerApp));
        route(cloud, "*", D + "/apiv1/groups/?", r -> withUser(r, this::groups));
        route(cloud, "*", D + "/apiv1/groups/(\\d+)", r -> withUser(r, this::group));
        route(cloud, "POST", D + "/apiv1/groups/(\\d+)/devices", r -> withUser(r, this::groupAddDevice));
        route(cloud, "DELETE", D + "/apiv1/groups/(\\d+)/devices/(\\d+)", r -> withUser(r, this::groupRemoveDevice));
        route(cloud, "POST", D + "/apiv1/groups/(\\d+)/batched_datapoints", r -> withUser(r, this::groupDatapoints));

        // rules service
        route(cloud, "*", R + "/rules\\.json", r -> withUser(r, this::rules));
        route(cloud, "*", R + "/rules/([^/]+)\\.json", r -> withUser(r, this::rule));
        route(cloud, "PUT", R + "/rules/([^/]+)/(enable|disable)\\.json", r -> withUser(r, this::enableRule));
        route(cloud, "GET", R + "/rules/([^/]+)/actions\\.json", r -> withUser(r, this::ruleActions));
        route(cloud, "POST", R + "/actions\\.json", r -> withUser(r, this::createAction));
        route(cloud, "DELETE", R + "/actions/([^/]+)\\.json", r -> withUser(r, this::deleteAction));

        // the device in setup mode
        route(cloud, "GET", S + "/access_points\\.json", this::accessPoints);
        route(cloud, "GET", S + "/status\\.json", this::setupStatus);
        route(cloud, "POST", S + "/wifi_connect\\.json", this::setupWifiConnect);
        route(cloud, "GET", S + "/wifi_status\\.json", this::setupWifiStatus);
        route(cloud, "POST", S + "/smart_config\\.json", this::smartConfig);
        route(cloud, "GET", S + "/ble/scan\\.json", this::bleScan);
        route(cloud, "POST", S + "/ble/connect\\.json", this::bleConnect);
        route(cloud, "POST", S + "/ble/setup_token\\.json", this::bleSetupToken);
        route(cloud, "POST", S + "/ble/wifi_connect\\.json", this::bleWifiConnect);
        route(cloud, "GET", S + "/ble/wifi_status\\.json", this::bleWifiStatus);
    }

    /** Every handler runs under the one lock of this stand-in. */
    private void route(StandInCloud cloud, String method, String regex, StandInCloud.Handler h) {
        cloud.route(method, regex, r -> {
            synchronized (AylaCloud.this) {
                return h.handle(r);
            }
        });
    }

    // ---------------------------------------------------------------- seed

    private void load(JsonObject seed) {
        for (JsonElement e : arr(seed, "users")) {
            JsonObject o = e.getAsJsonObject();
            User u = new User();
            u.uuid = has(o, "uuid") ? str(o, "uuid") : UUID.randomUUID().toString();
            u.email = str(o, "email");
            u.password = str(o, "password");
            u.firstname = str(o, "firstname");
            u.lastname = str(o, "lastname");
            u.phone = str(o, "phone");
            u.company = str(o, "company");
            u.confirmed = !has(o, "confirmed") || o.get("confirmed").getAsBoolean();
            usersByEmail.put(u.email.toLowerCase(Locale.US), u);
            for (Map.Entry<String, JsonElement> d : obj(o, "data").entrySet()) {
                u.data.put(d.getKey(), datumJson(d.getKey(), d.getValue().getAsString(), now()));
            }
        }
        for (Map.Entry<String, JsonElement> p : obj(seed, "provider_codes").entrySet()) {
            Map<String, String> codes = new HashMap<>();
            for (Map.Entry<String, JsonElement> c : p.getValue().getAsJsonObject().entrySet()) {
                codes.put(c.getKey(), c.getValue().getAsString());
            }
            providerCodes.put(p.getKey(), codes);
        }
        for (JsonElement e : arr(seed, "devices")) {
            JsonObject o = e.getAsJsonObject();
            Device d = new Device();
            d.key = nextKey++;
            d.dsn = str(o, "dsn");
            d.info = new JsonObject();
            for (String f : new String[]{"product_name", "model", "oem", "oem_model", "sw_version", "mac", "lan_ip",
                    "ip", "ssid", "device_type", "gateway_dsn", "product_class", "lat", "lng"}) {
                if (has(o, f)) {
                    d.info.add(f, o.get(f));
                }
            }
            if (!d.info.has("device_type")) {
                d.info.addProperty("device_type", "Wifi");
            }
            User owner = has(o, "owner") ? usersByEmail.get(str(o, "owner").toLowerCase(Locale.US)) : null;
            d.owner = owner == null ? null : owner.uuid;
            d.connectionStatus = has(o, "connection_status") ? str(o, "connection_status") : "Online";
            d.connectedAt = now();
            for (JsonElement pe : arr(o, "properties")) {
                JsonObject po = pe.getAsJsonObject();
                Prop p = new Prop();
                p.key = nextKey++;
                p.name = str(po, "name");
                p.baseType = str(po, "base_type");
                p.direction = has(po, "direction") ? str(po, "direction") : "input";
                p.displayName = has(po, "display_name") ? str(po, "display_name") : p.name;
                p.initial = coerce(p.baseType, po.get("value"));
                p.value = p.initial;
                p.updatedAt = now();
                d.props.put(p.name, p);
            }
            for (Map.Entry<String, JsonElement> a : obj(o, "answers").entrySet()) {
                d.answers.put(a.getKey(), a.getValue().getAsString());
            }
            for (Map.Entry<String, JsonElement> a : obj(o, "data").entrySet()) {
                d.data.put(a.getKey(), datumJson(a.getKey(), a.getValue().getAsString(), now()));
            }
            JsonObject setup = obj(o, "setup");
            d.apSsid = str(setup, "ap_ssid");
            d.bleAddress = str(setup, "ble_address");
            d.bleName = str(setup, "ble_name");
            d.smartConfig = has(setup, "smart_config") && setup.get("smart_config").getAsBoolean();
            d.zigbeePairing = has(setup, "zigbee_pairing") && setup.get("zigbee_pairing").getAsBoolean();
            devices.put(d.dsn, d);
        }
        // groups come after the devices, whose keys they list; the name is the app's stored text
        for (JsonElement e : arr(seed, "groups")) {
            JsonObject o = e.getAsJsonObject();
            Group g = new Group();
            g.key = nextKey++;
            g.owner = usersByEmail.get(str(o, "owner").toLowerCase(Locale.US)).uuid;
            g.name = str(o, "name");
            for (JsonElement dsn : arr(o, "dsns")) {
                g.dsns.add(dsn.getAsString());
            }
            groups.put(g.key, g);
        }
    }

    // ---------------------------------------------------------------- for tests and other stand-ins

    /** The last mail that the user service sent to that address ({@code {type, token}}), or null. */
    public static JsonObject lastMail(String email) {
        StandInCloud.start();
        AylaCloud c = sRunning;
        if (c == null) {
            return null;
        }
        synchronized (c) {
            List<JsonObject> mails = c.mailbox.get(email.toLowerCase(Locale.US));
            return mails == null || mails.isEmpty() ? null : mails.get(mails.size() - 1).deepCopy();
        }
    }

    /** The current value of a device's property as the cloud holds it, or null. */
    public static JsonElement propertyValue(String dsn, String name) {
        StandInCloud.start();
        AylaCloud c = sRunning;
        if (c == null) {
            return null;
        }
        synchronized (c) {
            Device d = c.devices.get(dsn);
            Prop p = d == null ? null : d.props.get(name);
            return p == null ? null : p.value;
        }
    }

    /** Sets a device's connection status, as the device going online or offline would. */
    public static void setConnectionStatus(String dsn, boolean online) {
        StandInCloud.start();
        AylaCloud c = sRunning;
        if (c != null) {
            synchronized (c) {
                Device d = c.devices.get(dsn);
                if (d != null) {
                    d.connectionStatus = online ? "Online" : "Offline";
                }
            }
        }
    }

    /**
     * Adds a virtual device (no properties, always online) owned by that user, as the app's cloud
     * does when it binds an OEM share code; does nothing when the dsn exists or the user is unknown.
     */
    public static void addVirtualDevice(String email, String dsn, String pid, String productName) {
        AylaCloud c = sRunning;
        if (c == null) {
            return;
        }
        synchronized (c) {
            User u = c.usersByEmail.get(lower(email));
            if (u == null || c.devices.containsKey(dsn)) {
                return;
            }
            Device d = new Device();
            d.key = c.nextKey++;
            d.dsn = dsn;
            d.owner = u.uuid;
            d.connectionStatus = "Online";
            d.connectedAt = now();
            d.info = new JsonObject();
            d.info.addProperty("product_name", productName);
            d.info.addProperty("oem_model", pid);
            d.info.addProperty("device_type", "Wifi");
            c.devices.put(dsn, d);
        }
    }

    // ---------------------------------------------------------------- user service

    private StandInCloud.Response signIn(StandInCloud.Request r) {
        JsonObject user = obj(r.json(), "user");
        User u = usersByEmail.get(lower(str(user, "email")));
        if (u == null || !u.password.equals(str(user, "password"))) {
            return authError("Invalid email or password.");
        }
        if (!u.confirmed) {
            return authError("You have to confirm your account before continuing.");
        }
        return ok(issueTokens(u));
    }

    private StandInCloud.Response refreshToken(StandInCloud.Request r) {
        String refresh = str(obj(r.json(), "user"), "refresh_token");
        User u = refresh == null ? null : refreshTokens.remove(refresh);
        if (u == null || !usersByEmail.containsValue(u)) {
            return authError("The refresh token is invalid.");
        }
        return ok(issueTokens(u));
    }

    /** Sign-in with a phone identity-provider token, trusted through the phone stand-in. */
    private StandInCloud.Response tokenSignIn(StandInCloud.Request r) throws Exception {
        JsonObject body = r.json();
        JsonObject phoneUser = null;
        try {
            Method m = Class.forName("com.dravitra.standin.AppCloud").getMethod("phoneUserForToken", String.class);
            phoneUser = (JsonObject) m.invoke(null, str(body, "token"));
        } catch (ClassNotFoundException | NoSuchMethodException noPhoneProvider) {
            // no phone identity provider in this stand-in: no token can be trusted
        }
        if (phoneUser == null) {
            return authError("The authentication token is invalid.");
        }
        String email = str(phoneUser, "email");
        if (email == null || email.isEmpty()) {
            email = "phone-" + str(phoneUser, "uuid") + "@phone.example";
        }
        User u = usersByEmail.get(lower(email));
        if (u == null) {
            u = new User();
            u.uuid = UUID.randomUUID().toString();
            u.email = email;
            u.password = UUID.randomUUID().toString();
            u.confirmed = true;
            usersByEmail.put(lower(email), u);
        }
        u.firstname = str(phoneUser, "firstname");
        u.lastname = str(phoneUser, "lastname");
        u.phone = str(phoneUser, "phone");
        return ok(issueTokens(u));
    }

    /**
     * Facebook's sign-in, which is not rebuilt: a plain page whose form sends the code that the
     * person types back to the redirect address.
     */
    private StandInCloud.Response facebookPage(StandInCloud.Request r) {
        String redirect = r.query.get("redirect_uri");
        if (redirect == null) {
            return invalid("redirect_uri", "is missing");
        }
        String page = "<html><body><h1>Sign in with Facebook</h1><form method=\"get\" action=\""
                + StandInCloud.escapeHtml(redirect)
                + "\"><input name=\"code\"><button type=\"submit\">Continue</button></form></body></html>";
        return new StandInCloud.Response(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    /** Sign-in with an OAuth code of a provider (Google, WeChat, Facebook): the code names a user. */
    private StandInCloud.Response providerAuth(StandInCloud.Request r) {
        JsonObject body = r.json();
        Map<String, String> codes = providerCodes.get(str(body, "provider"));
        String email = codes == null ? null : codes.get(str(body, "code"));
        User u = email == null ? null : usersByEmail.get(lower(email));
        if (u == null) {
            return authError("Could not authenticate access code");
        }
        return ok(issueTokens(u));
    }

    private StandInCloud.Response signOut(StandInCloud.Request r) {
        String token = str(obj(r.json(), "user"), "access_token");
        if (token == null) {
            token = tokenOf(r);
        }
        User u = token == null ? null : accessTokens.remove(token);
        if (u == null) {
            return authError("Authorization Required");
        }
        return ok(new JsonObject());
    }

    private StandInCloud.Response signUp(StandInCloud.Request r) {
        JsonObject body = r.json();
        JsonObject user = obj(body, "user");
        String email = str(user, "email");
        String password = str(user, "password");
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return invalid("email", "is invalid");
        }
        if (usersByEmail.containsKey(lower(email))) {
            return invalid("email", "has already been taken");
        }
        // Only the length is checked here. The number, special-character and letter-case rules
        // named in the message are not enforced, and the same holds in resetPassword and
        // updatePassword.
        if (password == null || password.length() < 8 || password.length() > 128) {
            return invalid("password", "must be between 8 and 128 characters long, have at least one number or "
                    + "special character, one upper case letter, and one lower case letter");
        }
        User u = new User();
        u.uuid = UUID.randomUUID().toString();
        u.email = email;
        u.password = password;
        u.firstname = str(user, "firstname");
        u.lastname = str(user, "lastname");
        u.phone = str(user, "phone");
        u.company = str(user, "company");
        u.confirmationToken = token(16);
        usersByEmail.put(lower(email), u);
        mail(u.email, "confirmation", u.confirmationToken, str(body, "email_template_id"));
        return json(201, userJson(u));
    }

    private StandInCloud.Response confirm(StandInCloud.Request r) {
        String token = str(r.json(), "confirmation_token");
        for (User u : usersByEmail.values()) {
            if (token != null && token.equals(u.confirmationToken)) {
                u.confirmed = true;
                u.confirmationToken = null;
                return ok(userJson(u));
            }
        }
        return invalid("confirmation_token", "is invalid");
    }

    private StandInCloud.Response resendConfirmation(StandInCloud.Request r) {
        JsonObject body = r.json();
        User u = usersByEmail.get(lower(str(obj(body, "user"), "email")));
        if (u == null) {
            return invalid("email", "not found");
        }
        if (u.confirmed) {
            return invalid("email", "was already confirmed, please try signing in");
        }
        u.confirmationToken = token(16);
        mail(u.email, "confirmation", u.confirmationToken, str(body, "email_template_id"));
        return ok(new JsonObject());
    }

    private StandInCloud.Response requestPasswordReset(StandInCloud.Request r) {
        JsonObject body = r.json();
        User u = usersByEmail.get(lower(str(obj(body, "user"), "email")));
        if (u == null) {
            return json(404, errors("email", "not found"));
        }
        if (!u.confirmed) {
            return invalid("base", "You have to confirm your account before continuing.");
        }
        u.resetToken = token(16);
        mail(u.email, "reset_password", u.resetToken, str(body, "email_template_id"));
        return json(201, new JsonObject());
    }

    private StandInCloud.Response resetPassword(StandInCloud.Request r) {
        JsonObject user = obj(r.json(), "user");
        String token = str(user, "reset_password_token");
        String password = str(user, "password");
        for (User u : usersByEmail.values()) {
            if (token != null && token.equals(u.resetToken)) {
                if (password == null || password.length() < 8 || password.length() > 128) {
                    return invalid("password", "must be between 8 and 128 characters long, have at least one number or "
                            + "special character, one upper case letter, and one lower case letter");
                }
                if (has(user, "password_confirmation") && !password.equals(str(user, "password_confirmation"))) {
                    return invalid("password_confirmation", "doesn't match Password");
                }
                u.password = password;
                u.resetToken = null;
                return ok(new JsonObject());
            }
        }
        return invalid("reset_password_token", "is invalid");
    }

    private StandInCloud.Response updateProfile(StandInCloud.Request r, User u) {
        JsonObject user = obj(r.json(), "user");
        if (has(user, "firstname")) {
            u.firstname = str(user, "firstname");
        }
        if (has(user, "lastname")) {
            u.lastname = str(user, "lastname");
        }
        if (has(user, "phone")) {
            u.phone = str(user, "phone");
        }
        if (has(user, "company")) {
            u.company = str(user, "company");
        }
        return ok(userJson(u));
    }

    private StandInCloud.Response updatePassword(StandInCloud.Request r, User u) {
        JsonObject user = obj(r.json(), "user");
        if (!u.password.equals(str(user, "current_password"))) {
            return invalid("current_password", "is invalid");
        }
        String password = str(user, "password");
        if (password == null || password.length() < 8 || password.length() > 128) {
            return invalid("password", "must be between 8 and 128 characters long, have at least one number or "
                    + "special character, one upper case letter, and one lower case letter");
        }
        u.password = password;
        return ok(new JsonObject());
    }

    private StandInCloud.Response deleteUser(StandInCloud.Request r, User u) {
        usersByEmail.remove(lower(u.email));
        accessTokens.values().removeIf(x -> x == u);
        refreshTokens.values().removeIf(x -> x == u);
        for (Device d : devices.values()) {
            if (u.uuid.equals(d.owner)) {
                releaseDevice(d);
            }
        }
        shares.values().removeIf(s -> u.uuid.equals(str(s, "owner_id")) || u.uuid.equals(str(s, "user_id")));
        groups.values().removeIf(g -> u.uuid.equals(g.owner));
        rules.values().removeIf(x -> u.uuid.equals(str(x, "owner_id")));
        actions.values().removeIf(x -> u.uuid.equals(str(x, "owner_id")));
        return ok(new JsonObject());
    }

    // ---- datum (users and devices)

    private StandInCloud.Response createDatum(StandInCloud.Request r, Map<String, JsonObject> data) {
        JsonObject datum = obj(r.json(), "datum");
        String key = str(datum, "key");
        if (key == null || key.isEmpty()) {
            return invalid("key", "can't be blank");
        }
        if (data.containsKey(key)) {
            return invalid("key", "has already been taken");
        }
        JsonObject d = datumJson(key, str(datum, "value"), now());
        data.put(key, d);
        return json(201, wrap("datum", d));
    }

    private StandInCloud.Response datum(StandInCloud.Request r, Map<String, JsonObject> data, String key) {
        JsonObject d = data.get(key);
        if (d == null) {
            return notFound("datum");
        }
        switch (r.method) {
            case "GET":
                return ok(wrap("datum", d));
            case "PUT":
                d.addProperty("value", str(obj(r.json(), "datum"), "value"));
                d.addProperty("updated_at", now());
                return ok(wrap("datum", d));
            case "DELETE":
                data.remove(key);
                return ok(new JsonObject());
            default:
                return json(405, "{\"error\":\"method not allowed\"}");
        }
    }

    // ---- shares

    private StandInCloud.Response listShares(User u, boolean owned) {
        JsonArray list = new JsonArray();
        for (JsonObject s : shares.values()) {
            if (u.uuid.equals(str(s, owned ? "owner_id" : "user_id"))) {
                list.add(wrap("share", s));
            }
        }
        return ok(list);
    }

    private StandInCloud.Response createShare(StandInCloud.Request r, User u) {
        JsonObject share = obj(r.json(), "share");
        String dsn = str(share, "resource_id");
        Device d = dsn == null ? null : devices.get(dsn);
        if (d == null || !u.uuid.equals(d.owner)) {
            return notFound("resource");
        }
        User to = usersByEmail.get(lower(str(share, "user_email")));
        if (to == null) {
            return invalid("user_email", "doesn't exist for the current OEM");
        }
        if (to == u) {
            return invalid("user_id", "can't be the same as owner");
        }
        for (JsonObject s : shares.values()) {
            if (dsn.equals(str(s, "resource_id")) && to.uuid.equals(str(s, "user_id"))) {
                return invalid("user_id", "User ID is already granted for that resource");
            }
        }
        JsonObject s = new JsonObject();
        long id = nextKey++;
        s.addProperty("id", String.valueOf(id));
        s.addProperty("resource_name", has(share, "resource_name") ? str(share, "resource_name") : "device");
        s.addProperty("resource_id", dsn);
        s.addProperty("owner_id", u.uuid);
        s.addProperty("user_id", to.uuid);
        s.addProperty("user_email", to.email);
        s.addProperty("operation", has(share, "operation") ? str(share, "operation") : "read");
        s.addProperty("role", str(share, "role"));
        s.addProperty("start_date_at", str(share, "start_date_at"));
        s.addProperty("end_date_at", str(share, "end_date_at"));
        s.addProperty("created_at", now());
        shares.put(id, s);
        return json(201, wrap("share", s));
    }

    private StandInCloud.Response deleteShare(StandInCloud.Request r, User u) {
        JsonObject s = shares.get(Long.parseLong(r.group(1)));
        if (s == null || !(u.uuid.equals(str(s, "owner_id")) || u.uuid.equals(str(s, "user_id")))) {
            return notFound("share");
        }
        shares.remove(Long.parseLong(r.group(1)));
        return ok(new JsonObject());
    }

    // ---------------------------------------------------------------- device service

    /** The share that gives this user access to the device, or null. */
    private JsonObject grantOf(Device d, User u) {
        for (JsonObject s : shares.values()) {
            if (d.dsn.equals(str(s, "resource_id")) && u.uuid.equals(str(s, "user_id"))) {
                return s;
            }
        }
        return null;
    }

    private boolean canRead(Device d, User u) {
        return u.uuid.equals(d.owner) || (d.owner != null && grantOf(d, u) != null);
    }

    private boolean canWrite(Device d, User u) {
        if (u.uuid.equals(d.owner)) {
            return true;
        }
        JsonObject g = d.owner == null ? null : grantOf(d, u);
        return g != null && "write".equalsIgnoreCase(str(g, "operation"));
    }

    private interface DeviceHandler {
        StandInCloud.Response handle(Device d) throws Exception;
    }

    /** Runs h on the device that the first path group names (dsn), if the user may use it. */
    private StandInCloud.Response withDevice(StandInCloud.Request r, User u, boolean write, DeviceHandler h) throws Exception {
        Device d = devices.get(r.group(1));
        if (d == null || !canRead(d, u)) {
            return notFound("device");
        }
        if ((write || !"GET".equals(r.method)) && !canWrite(d, u)) {
            return json(403, "{\"error\":\"You are forbidden to perform this operation\"}");
        }
        return h.handle(d);
    }

    private Device deviceByKey(String key) {
        long k = Long.parseLong(key);
        for (Device d : devices.values()) {
            if (d.key == k) {
                return d;
            }
        }
        return null;
    }

    private JsonObject deviceJson(Device d, User u) {
        JsonObject o = d.info.deepCopy();
        o.addProperty("key", d.key);
        o.addProperty("dsn", d.dsn);
        o.addProperty("connection_status", d.connectionStatus);
        o.addProperty("connected_at", d.connectedAt);
        o.addProperty("has_properties", !d.props.isEmpty());
        // Fixed false for every device, whatever the device is. ack_enabled in propertyJson is
        // likewise fixed false.
        o.addProperty("lan_enabled", false);
        o.addProperty("registration_type", registrationType(d));
        User owner = userByUuid(d.owner);
        if (owner != null) {
            // The numeric user id is not stored. It is derived from the owner's uuid hash, masked
            // to a non-negative int, so it stays the same for a user across calls.
            o.addProperty("user_id", owner.uuid.hashCode() & 0x7fffffff);
        }
        JsonObject grant = u == null || u.uuid.equals(d.owner) ? null : grantOf(d, u);
        if (grant != null) {
            JsonObject g = new JsonObject();
            g.addProperty("operation", str(grant, "operation"));
            g.addProperty("role", str(grant, "role"));
            g.addProperty("start_date_at", str(grant, "start_date_at"));
            g.addProperty("end_date_at", str(grant, "end_date_at"));
            o.add("grant", g);
        }
        return o;
    }

    private static String registrationType(Device d) {
        if ("Node".equalsIgnoreCase(str(d.info, "device_type"))) {
            return "Node";
        }
        if (d.bleAddress != null || d.apSsid != null) {
            return "AP-Mode";
        }
        return "Dsn";
    }

    private JsonObject propertyJson(Prop p) {
        JsonObject o = new JsonObject();
        o.addProperty("key", p.key);
        o.addProperty("name", p.name);
        o.addProperty("base_type", p.baseType);
        o.addProperty("direction", p.direction);
        o.addProperty("display_name", p.displayName);
        o.addProperty("type", "Property");
        o.addProperty("read_only", "output".equals(p.direction));
        o.addProperty("ack_enabled", false);
        o.add("value", p.value == null ? JsonNull.INSTANCE : p.value);
        o.addProperty("data_updated_at", p.updatedAt);
        return o;
    }

    private StandInCloud.Response listDevices(StandInCloud.Request r, User u) {
        JsonArray list = new JsonArray();
        for (Device d : devices.values()) {
            if (canRead(d, u)) {
                list.add(wrap("device", deviceJson(d, u)));
            }
        }
        return ok(list);
    }

    /** Registers a candidate to the user: a node of the user's gateway, or a device that came online with the setup token. */
    private StandInCloud.Response registerDevice(StandInCloud.Request r, User u) {
        JsonObject body = obj(r.json(), "device");
        Device d = devices.get(str(body, "dsn"));
        if (d == null) {
            return notFound("device");
        }
        if (d.owner != null) {
            return invalid("base", u.uuid.equals(d.owner) ? "Device is already registered to this user"
                    : "Device is registered to another user");
        }
        String gateway = str(d.info, "gateway_dsn");
        if (gateway != null) {
            Device gw = devices.get(gateway);
            if (gw == null || !u.uuid.equals(gw.owner)) {
                return invalid("base", "The gateway of this node is not registered to this user");
            }
        } else {
            if (!"Online".equals(d.connectionStatus)) {
                return invalid("base", "Device is not connected to the service");
            }
            String token = str(body, "setup_token");
            if (d.setupToken != null && token != null && !token.equals(d.setupToken)) {
                return invalid("setup_token", "is invalid");
            }
        }
        d.owner = u.uuid;
        if (has(body, "lat") && has(body, "lng")) {
            d.info.addProperty("lat", str(body, "lat"));
            d.info.addProperty("lng", str(body, "lng"));
        }
        return json(201, wrap("device", deviceJson(d, u)));
    }

    /** Unregistered nodes joined to the user's gateway; 404 when there is none. */
    private StandInCloud.Response candidates(StandInCloud.Request r, User u) {
        String gatewayDsn = r.query.get("dsn");
        Device gw = gatewayDsn == null ? null : devices.get(gatewayDsn);
        if (gw == null || !u.uuid.equals(gw.owner)) {
            return notFound("gateway");
        }
        JsonArray list = new JsonArray();
        for (Device d : devices.values()) {
            if (d.owner == null && gatewayDsn.equals(str(d.info, "gateway_dsn"))) {
                JsonObject c = new JsonObject();
                c.addProperty("dsn", d.dsn);
                c.addProperty("registration_type", "Node");
                c.addProperty("product_name", str(d.info, "product_name"));
                c.addProperty("model", str(d.info, "model"));
                c.addProperty("oem_model", str(d.info, "oem_model"));
                list.add(wrap("device", c));
            }
        }
        if (list.size() == 0) {
            return json(404, "{\"error\":\"No registration candidates found\"}");
        }
        return ok(list);
    }

    /** Whether the device reached the service after setup with that token. */
    private StandInCloud.Response connected(StandInCloud.Request r, User u) {
        Device d = devices.get(r.query.get("dsn"));
        String token = r.query.get("setup_token");
        if (d == null || !"Online".equals(d.connectionStatus) || d.setupToken == null || !d.setupToken.equals(token)) {
            return notFound("device");
        }
        JsonObject o = new JsonObject();
        o.addProperty("dsn", d.dsn);
        o.addProperty("registration_type", registrationType(d));
        o.addProperty("model", str(d.info, "model"));
        o.addProperty("lan_ip", str(d.info, "lan_ip"));
        return ok(wrap("device", o));
    }

    private StandInCloud.Response updateDevice(StandInCloud.Request r, User u) {
        Device d = deviceByKey(r.group(1));
        if (d == null || !canRead(d, u)) {
            return notFound("device");
        }
        if (!canWrite(d, u)) {
            return json(403, "{\"error\":\"You are forbidden to perform this operation\"}");
        }
        JsonObject body = obj(r.json(), "device");
        for (String f : new String[]{"product_name", "lat", "lng"}) {
            if (has(body, f)) {
                d.info.addProperty(f, str(body, f));
            }
        }
        return ok(wrap("device", deviceJson(d, u)));
    }

    private StandInCloud.Response unregister(StandInCloud.Request r, User u) {
        Device d = deviceByKey(r.group(1));
        if (d == null || !canRead(d, u)) {
            return notFound("device");
        }
        if (!u.uuid.equals(d.owner)) {
            // a user with a share drops the share
            shares.values().removeIf(s -> d.dsn.equals(str(s, "resource_id")) && u.uuid.equals(str(s, "user_id")));
            return ok(new JsonObject());
        }
        releaseDevice(d);
        return ok(new JsonObject());
    }

    /** The device leaves its owner: shares, groups, schedules and data go; nodes of a gateway stay joined. */
    private void releaseDevice(Device d) {
        d.owner = null;
        shares.values().removeIf(s -> d.dsn.equals(str(s, "resource_id")));
        for (Group g : groups.values()) {
            g.dsns.remove(d.dsn);
        }
        removeSchedules(d);
        for (Device n : devices.values()) {
            if (d.dsn.equals(str(n.info, "gateway_dsn")) && n.owner != null) {
                releaseDevice(n);
            }
        }
    }

    private void removeSchedules(Device d) {
        Iterator<Map.Entry<Long, JsonObject>> it = schedules.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Long, JsonObject> e = it.next();
            if (d.key == e.getValue().get("device_key").getAsLong()) {
                scheduleActions.values().removeIf(a -> a.get("schedule_key").getAsLong() == e.getKey());
                it.remove();
            }
        }
    }

    /** Back to the state of the seed: property values, no datapoints, schedules or device data. */
    private StandInCloud.Response factoryReset(StandInCloud.Request r, User u) {
        Device d = deviceByKey(r.group(1));
        if (d == null || !u.uuid.equals(d.owner)) {
            return notFound("device");
        }
        for (Prop p : d.props.values()) {
            p.value = p.initial;
            p.updatedAt = now();
            p.datapoints.clear();
        }
        d.data.clear();
        removeSchedules(d);
        return ok(new JsonObject());
    }

    private StandInCloud.Response timeZone(StandInCloud.Request r, User u) {
        Device d = deviceByKey(r.group(1));
        if (d == null || !canWrite(d, u)) {
            return notFound("device");
        }
        String tzId = str(r.json(), "tz_id");
        TimeZone tz = tzId == null ? null : TimeZone.getTimeZone(tzId);
        if (tz == null || (!"GMT".equals(tzId) && "GMT".equals(tz.getID()))) {
            return invalid("tz_id", "is invalid");
        }
        int offsetMin = tz.getRawOffset() / 60000;
        JsonObject o = new JsonObject();
        o.addProperty("tz_id", tz.getID());
        o.addProperty("utc_offset", String.format(Locale.US, "%s%02d:%02d", offsetMin < 0 ? "-" : "+",
                Math.abs(offsetMin) / 60, Math.abs(offsetMin) % 60));
        o.addProperty("dst", tz.useDaylightTime());
        o.addProperty("dst_active", tz.inDaylightTime(new Date()));
        d.timeZone = o;
        return ok(wrap("time_zone", o));
    }

    private StandInCloud.Response properties(StandInCloud.Request r, User u) throws Exception {
        return withDevice(r, u, false, d -> {
            String names = r.query.get("names");
            List<String> wanted = names == null || names.isEmpty() ? null : java.util.Arrays.asList(names.split(","));
            JsonArray list = new JsonArray();
            for (Prop p : d.props.values()) {
                if (wanted == null || wanted.contains(p.name)) {
                    list.add(wrap("property", propertyJson(p)));
                }
            }
            return ok(list);
        });
    }

    private StandInCloud.Response datapoints(StandInCloud.Request r, User u) throws Exception {
        return withDevice(r, u, "POST".equals(r.method), d -> {
            Prop p = d.props.get(r.group(2));
            if (p == null) {
                return notFound("property");
            }
            if ("POST".equals(r.method)) {
                JsonObject dp = obj(r.json(), "datapoint");
                JsonElement value = coerce(p.baseType, dp.get("value"));
                if (value == null) {
                    return invalid("value", "is invalid");
                }
                JsonObject created = write(d, p, value, dp.get("metadata"));
                return json(201, wrap("datapoint", created));
            }
            if ("true".equals(r.query.get("paginated"))) {
                return datapointPage(r, p);
            }
            Date since = parseDate(r.query.get("filter[created_at_since_date]"));
            Date end = parseDate(r.query.get("filter[created_at_end_date]"));
            int limit = r.query.containsKey("limit") ? Integer.parseInt(r.query.get("limit")) : 100;
            JsonArray list = new JsonArray();
            for (int i = p.datapoints.size() - 1; i >= 0 && list.size() < limit; i--) {
                JsonObject dp = p.datapoints.get(i);
                Date at = parseDate(str(dp, "created_at"));
                if ((since == null || !at.before(since)) && (end == null || !at.after(end))) {
                    list.add(wrap("datapoint", dp));
                }
            }
            return ok(list);
        });
    }

    /** One page of datapoints, oldest first; "next" is the index of the first datapoint of the page. */
    private StandInCloud.Response datapointPage(StandInCloud.Request r, Prop p) {
        int perPage = r.query.containsKey("per_page") ? Integer.parseInt(r.query.get("per_page")) : 20;
        String next = r.query.get("next");
        int from = next == null || next.isEmpty() ? 0 : Integer.parseInt(next);
        List<JsonObject> ordered = new ArrayList<>(p.datapoints);
        if ("desc".equalsIgnoreCase(r.query.get("[filter][order]"))) {
            Collections.reverse(ordered);
        }
        JsonArray list = new JsonArray();
        int i = from;
        for (; i < ordered.size() && list.size() < perPage; i++) {
            list.add(wrap("datapoint", ordered.get(i)));
        }
        JsonObject meta = new JsonObject();
        meta.addProperty("next_page", i < ordered.size() ? String.valueOf(i) : null);
        meta.addProperty("previous_page", from > 0 ? String.valueOf(Math.max(0, from - perPage)) : null);
        JsonObject page = new JsonObject();
        page.add("datapoints", list);
        page.add("meta", meta);
        return ok(page);
    }

    /** A datapoint arrives at the device: the property takes it, answers follow, rules are checked. */
    private JsonObject write(Device d, Prop p, JsonElement value, JsonElement metadata) {
        String at = now();
        JsonObject dp = new JsonObject();
        dp.add("value", value);
        dp.addProperty("created_at", at);
        dp.addProperty("updated_at", at);
        // Always false here, whether the datapoint came from the app, from an answer or from a
        // rule action.
        dp.addProperty("echo", false);
        if (metadata != null && metadata.isJsonObject()) {
            dp.add("metadata", metadata);
        }
        p.value = value;
        p.updatedAt = at;
        p.datapoints.add(dp);
        if ("zb_join_enable".equals(p.name) && value.isJsonPrimitive() && value.getAsDouble() > 0) {
            // the gateway opens for joining: nodes in pairing mode join it
            for (Device n : devices.values()) {
                if (n.zigbeePairing && n.owner == null) {
                    n.zigbeePairing = false;
                    n.info.addProperty("gateway_dsn", d.dsn);
                }
            }
        }
        String answer = d.answers.get(p.name);
        Prop answering = answer == null ? null : d.props.get(answer);
        if (answering != null && answering != p) {
            JsonElement v = coerce(answering.baseType, value);
            if (v != null) {
                write(d, answering, v, null);
            }
        }
        checkRules(d);
        return dp;
    }

    private StandInCloud.Response batchDatapoints(StandInCloud.Request r, User u) {
        JsonArray answers = new JsonArray();
        for (JsonElement e : arr(r.json(), "batch_datapoints")) {
            JsonObject entry = e.getAsJsonObject();
            JsonObject a = new JsonObject();
            a.addProperty("dsn", str(entry, "dsn"));
            a.addProperty("name", str(entry, "name"));
            Device d = devices.get(str(entry, "dsn"));
            Prop p = d == null ? null : d.props.get(str(entry, "name"));
            JsonElement value = p == null ? null : coerce(p.baseType, obj(entry, "datapoint").get("value"));
            if (d == null || p == null || !canRead(d, u)) {
                a.addProperty("status", 404);
            } else if (!canWrite(d, u)) {
                a.addProperty("status", 403);
            } else if (value == null) {
                a.addProperty("status", 422);
            } else {
                a.addProperty("status", 201);
                a.add("datapoint", write(d, p, value, null));
            }
            answers.add(a);
        }
        return ok(answers);
    }

    private StandInCloud.Response updateProperty(StandInCloud.Request r, User u) {
        long key = Long.parseLong(r.group(1));
        for (Device d : devices.values()) {
            for (Prop p : d.props.values()) {
                if (p.key == key) {
                    if (!canWrite(d, u)) {
                        return notFound("property");
                    }
                    JsonObject body = obj(r.json(), "property");
                    if (has(body, "display_name")) {
                        p.displayName = str(body, "display_name");
                    }
                    return ok(wrap("property", propertyJson(p)));
                }
            }
        }
        return notFound("property");
    }

    // ---- schedules

    private StandInCloud.Response deviceSchedules(StandInCloud.Request r, User u) {
        Device d = deviceByKey(r.group(1));
        if (d == null || !canRead(d, u)) {
            return notFound("device");
        }
        if ("GET".equals(r.method)) {
            JsonArray list = new JsonArray();
            for (JsonObject s : schedules.values()) {
                if (s.get("device_key").getAsLong() == d.key) {
                    list.add(wrap("schedule", s));
                }
            }
            return ok(list);
        }
        if (!"POST".equals(r.method)) {
            return json(405, "{\"error\":\"method not allowed\"}");
        }
        if (!canWrite(d, u)) {
            return json(403, "{\"error\":\"You are forbidden to perform this operation\"}");
        }
        JsonObject s = obj(r.json(), "schedule").deepCopy();
        String name = str(s, "name");
        if (name == null || name.isEmpty()) {
            return invalid("name", "can't be blank");
        }
        for (JsonObject other : schedules.values()) {
            if (other.get("device_key").getAsLong() == d.key && name.equals(str(other, "name"))) {
                return invalid("name", "has already been taken");
            }
        }
        // Schedules and their actions are only stored, listed and removed. Nothing here runs a
        // schedule at its time.
        long key = nextKey++;
        s.addProperty("key", key);
        s.addProperty("device_key", d.key);
        schedules.put(key, s);
        return json(201, wrap("schedule", s));
    }

    private JsonObject ownSchedule(String key, User u, boolean write) {
        JsonObject s = schedules.get(Long.parseLong(key));
        if (s == null) {
            return null;
        }
        Device d = deviceByKey(s.get("device_key").getAsString());
        return d != null && (write ? canWrite(d, u) : canRead(d, u)) ? s : null;
    }

    private StandInCloud.Response schedule(StandInCloud.Request r, User u) {
        JsonObject s = ownSchedule(r.group(1), u, !"GET".equals(r.method));
        if (s == null) {
            return notFound("schedule");
        }
        switch (r.method) {
            case "GET":
                return ok(wrap("schedule", s));
            case "PUT":
                for (Map.Entry<String, JsonElement> e : obj(r.json(), "schedule").entrySet()) {
                    if (!"key".equals(e.getKey()) && !"device_key".equals(e.getKey())) {
                        s.add(e.getKey(), e.getValue());
                    }
                }
                return ok(wrap("schedule", s));
            case "DELETE":
                long key = s.get("key").getAsLong();
                schedules.remove(key);
                scheduleActions.values().removeIf(a -> a.get("schedule_key").getAsLong() == key);
                return ok(new JsonObject());
            default:
                return json(405, "{\"error\":\"method not allowed\"}");
        }
    }

    private StandInCloud.Response scheduleActions(StandInCloud.Request r, User u) {
        JsonObject s = ownSchedule(r.group(1), u, !"GET".equals(r.method));
        if (s == null) {
            return notFound("schedule");
        }
        long scheduleKey = s.get("key").getAsLong();
        switch (r.method) {
            case "GET": {
                JsonArray list = new JsonArray();
                for (JsonObject a : scheduleActions.values()) {
                    if (a.get("schedule_key").getAsLong() == scheduleKey) {
                        list.add(wrap("schedule_action", a));
                    }
                }
                return ok(list);
            }
            case "POST": {
                JsonObject a = obj(r.json(), "schedule_action").deepCopy();
                Device d = deviceByKey(s.get("device_key").getAsString());
                if (d == null || !d.props.containsKey(str(a, "name"))) {
                    return invalid("name", "is not a property of the device");
                }
                long key = nextKey++;
                a.addProperty("key", key);
                a.addProperty("schedule_key", scheduleKey);
                scheduleActions.put(key, a);
                return json(201, wrap("schedule_action", a));
            }
            case "DELETE":
                scheduleActions.values().removeIf(a -> a.get("schedule_key").getAsLong() == scheduleKey);
                return ok(new JsonObject());
            default:
                return json(405, "{\"error\":\"method not allowed\"}");
        }
    }

    // ---- triggers

    private StandInCloud.Response propertyTriggers(StandInCloud.Request r, User u) throws Exception {
        return withDevice(r, u, false, d -> {
            Prop p = d.props.get(r.group(2));
            if (p == null) {
                return notFound("property");
            }
            if ("GET".equals(r.method)) {
                JsonArray list = new JsonArray();
                for (JsonObject t : triggers.values()) {
                    if (t.get("property_key").getAsLong() == p.key) {
                        list.add(wrap("trigger", t));
                    }
                }
                return ok(list);
            }
            JsonObject t = obj(r.json(), "trigger").deepCopy();
            if (str(t, "trigger_type") == null) {
                return invalid("trigger_type", "can't be blank");
            }
            // Triggers and their apps are only stored and listed. No property change here fires a
            // trigger or sends a notification; write() only evaluates rules.
            long key = nextKey++;
            t.addProperty("key", key);
            t.addProperty("property_key", p.key);
            t.addProperty("owner_id", u.uuid);
            triggers.put(key, t);
            return json(201, wrap("trigger", t));
        });
    }

    private StandInCloud.Response triggerApps(StandInCloud.Request r, User u) {
        JsonObject t = triggers.get(Long.parseLong(r.group(1)));
        if (t == null || !u.uuid.equals(str(t, "owner_id"))) {
            return notFound("trigger");
        }
        long triggerKey = t.get("key").getAsLong();
        if ("GET".equals(r.method)) {
            JsonArray list = new JsonArray();
            for (JsonObject a : triggerApps.values()) {
                if (a.get("trigger_key").getAsLong() == triggerKey) {
                    list.add(wrap("trigger_app", a));
                }
            }
            return ok(list);
        }
        JsonObject a = obj(r.json(), "trigger_app").deepCopy();
        if ("sms".equals(str(a, "name")) && (str(a, "phone_number") == null || str(a, "country_code") == null)) {
            return invalid("phone_number", "can't be blank");
        }
        long key = nextKey++;
        a.addProperty("key", key);
        a.addProperty("trigger_key", triggerKey);
        triggerApps.put(key, a);
        return json(201, wrap("trigger_app", a));
    }

    private StandInCloud.Response deleteTriggerApp(StandInCloud.Request r, User u) {
        JsonObject a = triggerApps.get(Long.parseLong(r.group(1)));
        JsonObject t = a == null ? null : triggers.get(a.get("trigger_key").getAsLong());
        if (t == null || !u.uuid.equals(str(t, "owner_id"))) {
            return notFound("trigger_app");
        }
        triggerApps.remove(Long.parseLong(r.group(1)));
        return ok(new JsonObject());
    }

    // ---- groups

    private JsonObject groupJson(Group g) {
        JsonObject o = new JsonObject();
        o.addProperty("key", g.key);
        o.addProperty("name", g.name);
        o.addProperty("device_count", g.dsns.size());
        JsonArray list = new JsonArray();
        for (String dsn : g.dsns) {
            Device d = devices.get(dsn);
            JsonObject dj = new JsonObject();
            dj.addProperty("dsn", dsn);
            dj.addProperty("key", d.key);
            dj.addProperty("product_name", str(d.info, "product_name"));
            dj.addProperty("connection_status", d.connectionStatus);
            dj.addProperty("oem_model", str(d.info, "oem_model"));
            dj.addProperty("product_class", str(d.info, "product_class"));
            list.add(dj);
        }
        o.add("devices", list);
        return o;
    }

    private StandInCloud.Response groups(StandInCloud.Request r, User u) {
        if ("GET".equals(r.method)) {
            JsonArray list = new JsonArray();
            for (Group g : groups.values()) {
                if (u.uuid.equals(g.owner)) {
                    list.add(wrap("group", groupJson(g)));
                }
            }
            return ok(list);
        }
        if (!"POST".equals(r.method)) {
            return json(405, "{\"error\":\"method not allowed\"}");
        }
        JsonObject body = obj(r.json(), "group");
        String name = str(body, "name");
        if (name == null || name.isEmpty()) {
            return invalid("name", "can't be blank");
        }
        Group g = new Group();
        g.key = nextKey++;
        g.owner = u.uuid;
        g.name = name;
        for (JsonElement id : arr(obj(body, "devices"), "device_id")) {
            Device d = deviceByKey(id.getAsString());
            if (d == null || !canRead(d, u)) {
                return invalid("device_id", "is invalid");
            }
            if (!g.dsns.contains(d.dsn)) {
                g.dsns.add(d.dsn);
            }
        }
        groups.put(g.key, g);
        return json(201, wrap("group", groupJson(g)));
    }

    private Group ownGroup(String key, User u) {
        Group g = groups.get(Long.parseLong(key));
        return g != null && u.uuid.equals(g.owner) ? g : null;
    }

    private StandInCloud.Response group(StandInCloud.Request r, User u) {
        Group g = ownGroup(r.group(1), u);
        if (g == null) {
            return notFound("group");
        }
        switch (r.method) {
            case "GET":
                return ok(wrap("group", groupJson(g)));
            case "PUT":
                String name = str(obj(r.json(), "group"), "name");
                if (name == null || name.isEmpty()) {
                    return invalid("name", "can't be blank");
                }
                g.name = name;
                return ok(wrap("group", groupJson(g)));
            case "DELETE":
                groups.remove(g.key);
                return ok(new JsonObject());
            default:
                return json(405, "{\"error\":\"method not allowed\"}");
        }
    }

    private StandInCloud.Response groupAddDevice(StandInCloud.Request r, User u) {
        Group g = ownGroup(r.group(1), u);
        if (g == null) {
            return notFound("group");
        }
        Device d = deviceByKey(str(r.json(), "device_id"));
        if (d == null || !canRead(d, u)) {
            return invalid("device_id", "is invalid");
        }
        if (!g.dsns.contains(d.dsn)) {
            g.dsns.add(d.dsn);
        }
        return ok(wrap("group", groupJson(g)));
    }

    private StandInCloud.Response groupRemoveDevice(StandInCloud.Request r, User u) {
        Group g = ownGroup(r.group(1), u);
        Device d = deviceByKey(r.group(2));
        if (g == null || d == null || !g.dsns.remove(d.dsn)) {
            return notFound("group device");
        }
        return ok(wrap("group", groupJson(g)));
    }

    /** {"devices":{"device":[{"device_id":k,"properties":{"property":[{"prop_id":p,"prop_value":"v"}]}}]}} */
    private StandInCloud.Response groupDatapoints(StandInCloud.Request r, User u) {
        Group g = ownGroup(r.group(1), u);
        if (g == null) {
            return notFound("group");
        }
        JsonArray results = new JsonArray();
        for (JsonElement e : arr(obj(r.json(), "devices"), "device")) {
            JsonObject entry = e.getAsJsonObject();
            Device d = deviceByKey(str(entry, "device_id"));
            if (d == null || !g.dsns.contains(d.dsn) || !canWrite(d, u)) {
                return invalid("device_id", "is invalid");
            }
            for (JsonElement pe : arr(obj(entry, "properties"), "property")) {
                JsonObject po = pe.getAsJsonObject();
                Prop p = null;
                for (Prop x : d.props.values()) {
                    if (String.valueOf(x.key).equals(str(po, "prop_id"))) {
                        p = x;
                    }
                }
                JsonElement value = p == null ? null : coerce(p.baseType, po.get("prop_value"));
                if (value == null) {
                    return invalid("prop_value", "is invalid");
                }
                JsonObject res = new JsonObject();
                res.addProperty("dsn", d.dsn);
                res.addProperty("name", p.name);
                res.add("datapoint", write(d, p, value, null));
                results.add(res);
            }
        }
        return ok(results);
    }

    // ---------------------------------------------------------------- rules service

    private StandInCloud.Response rules(StandInCloud.Request r, User u) {
        if ("GET".equals(r.method)) {
            JsonArray list = new JsonArray();
            for (JsonObject rule : rules.values()) {
                if (u.uuid.equals(str(rule, "owner_id"))
                        && (r.query.get("rule_uuid") == null || r.query.get("rule_uuid").equals(str(rule, "rule_uuid")))
                        && (r.query.get("rule_type") == null || r.query.get("rule_type").equals(str(rule, "rule_type")))) {
                    list.add(publicRule(rule));
                }
            }
            return ok(wrap("rules", list));
        }
        if (!"POST".equals(r.method)) {
            return json(405, "{\"error\":\"method not allowed\"}");
        }
        JsonObject body = obj(r.json(), "rule");
        StandInCloud.Response bad = checkRule(body, u);
        if (bad != null) {
            return bad;
        }
        JsonObject rule = new JsonObject();
        String uuid = UUID.randomUUID().toString();
        rule.addProperty("rule_uuid", uuid);
        rule.addProperty("owner_id", u.uuid);
        rule.addProperty("rule_type", has(body, "rule_type") ? str(body, "rule_type") : "AylaRule");
        rule.addProperty("created_at", now());
        applyRule(rule, body);
        rules.put(uuid, rule);
        return json(201, wrap("rule", publicRule(rule)));
    }

    private StandInCloud.Response checkRule(JsonObject body, User u) {
        if (str(body, "name") == null || str(body, "name").isEmpty()) {
            return invalid("name", "can't be blank");
        }
        if (str(body, "expression") == null || str(body, "expression").isEmpty()) {
            return invalid("expression", "can't be blank");
        }
        try {
            new Expr(str(body, "expression"), null).parse();
        } catch (IllegalArgumentException e) {
            return invalid("expression", "is invalid");
        }
        for (JsonElement id : arr(body, "action_ids")) {
            JsonObject a = actions.get(id.getAsString());
            if (a == null || !u.uuid.equals(str(a, "owner_id"))) {
                return invalid("action_ids", "contains an unknown action");
            }
        }
        return null;
    }

    private void applyRule(JsonObject rule, JsonObject body) {
        rule.addProperty("name", str(body, "name"));
        rule.addProperty("description", str(body, "description"));
        rule.addProperty("expression", str(body, "expression"));
        rule.addProperty("enabled", has(body, "enabled") && body.get("enabled").getAsBoolean());
        rule.add("action_ids", has(body, "action_ids") ? body.get("action_ids").deepCopy() : new JsonArray());
        rule.addProperty("updated_at", now());
        ruleState.remove(str(rule, "rule_uuid"));
    }

    private static JsonObject publicRule(JsonObject rule) {
        JsonObject o = rule.deepCopy();
        o.remove("owner_id");
        return o;
    }

    private StandInCloud.Response rule(StandInCloud.Request r, User u) {
        JsonObject rule = rules.get(r.group(1));
        if (rule == null || !u.uuid.equals(str(rule, "owner_id"))) {
            return notFound("rule");
        }
        switch (r.method) {
            case "GET":
                return ok(wrap("rule", publicRule(rule)));
            case "POST":
            case "PUT":
                JsonObject body = obj(r.json(), "rule");
                StandInCloud.Response bad = checkRule(body, u);
                if (bad != null) {
                    return bad;
                }
                applyRule(rule, body);
                return ok(wrap("rule", publicRule(rule)));
            case "DELETE":
                rules.remove(r.group(1));
                ruleState.remove(r.group(1));
                return ok(new JsonObject());
            default:
                return json(405, "{\"error\":\"method not allowed\"}");
        }
    }

    private StandInCloud.Response enableRule(StandInCloud.Request r, User u) {
        JsonObject rule = rules.get(r.group(1));
        if (rule == null || !u.uuid.equals(str(rule, "owner_id"))) {
            return notFound("rule");
        }
        rule.addProperty("enabled", "enable".equals(r.group(2)));
        rule.addProperty("updated_at", now());
        ruleState.remove(r.group(1));
        return ok(wrap("rule", publicRule(rule)));
    }

    private StandInCloud.Response ruleActions(StandInCloud.Request r, User u) {
        JsonObject rule = rules.get(r.group(1));
        if (rule == null || !u.uuid.equals(str(rule, "owner_id"))) {
            return notFound("rule");
        }
        JsonArray list = new JsonArray();
        for (JsonElement id : arr(rule, "action_ids")) {
            JsonObject a = actions.get(id.getAsString());
            if (a != null) {
                list.add(publicRule(a));
            }
        }
        return ok(wrap("actions", list));
    }

    private StandInCloud.Response createAction(StandInCloud.Request r, User u) {
        JsonObject body = obj(r.json(), "action");
        if (str(body, "type") == null) {
            return invalid("type", "can't be blank");
        }
        if ("DATAPOINT".equals(str(body, "type")) && parseAction(str(obj(body, "parameters"), "datapoint")) == null) {
            return invalid("parameters", "datapoint is invalid");
        }
        JsonObject a = body.deepCopy();
        String uuid = UUID.randomUUID().toString();
        a.addProperty("action_uuid", uuid);
        a.addProperty("owner_id", u.uuid);
        a.addProperty("created_at", now());
        actions.put(uuid, a);
        return json(201, wrap("action", publicRule(a)));
    }

    private StandInCloud.Response deleteAction(StandInCloud.Request r, User u) {
        JsonObject a = actions.get(r.group(1));
        if (a == null || !u.uuid.equals(str(a, "owner_id"))) {
            return notFound("action");
        }
        actions.remove(r.group(1));
        return ok(new JsonObject());
    }

    private static final Pattern ACTION = Pattern.compile("\\s*DATAPOINT\\(\\s*([^,\\s]+)\\s*,\\s*([^)\\s]+)\\s*\\)\\s*=\\s*(.*?)\\s*");

    /** {dsn, property, value} of "DATAPOINT(dsn,prop)=value", or null. */
    private static String[] parseAction(String s) {
        Matcher m = s == null ? null : ACTION.matcher(s);
        if (m == null || !m.matches()) {
            return null;
        }
        String v = m.group(3);
        if (v.length() >= 2 && v.startsWith("'") && v.endsWith("'")) {
            v = v.substring(1, v.length() - 1);
        }
        return new String[]{m.group(1), m.group(2), v};
    }

    /** Enabled rules of the device's owner that became true run their datapoint actions. */
    private void checkRules(Device changed) {
        if (changed.owner == null) {
            return;
        }
        for (JsonObject rule : new ArrayList<>(rules.values())) {
            if (!changed.owner.equals(str(rule, "owner_id")) || !rule.get("enabled").getAsBoolean()
                    || !str(rule, "expression").contains(changed.dsn)) {
                continue;
            }
            boolean holds;
            try {
                holds = new Expr(str(rule, "expression"), this).parse();
            } catch (IllegalArgumentException e) {
                continue;
            }
            Boolean before = ruleState.put(str(rule, "rule_uuid"), holds);
            if (holds && !Boolean.TRUE.equals(before)) {
                for (JsonElement id : arr(rule, "action_ids")) {
                    JsonObject a = actions.get(id.getAsString());
                    String[] act = a == null ? null : parseAction(str(obj(a, "parameters"), "datapoint"));
                    Device d = act == null ? null : devices.get(act[0]);
                    Prop p = d == null ? null : d.props.get(act[1]);
                    JsonElement v = p == null ? null : coerce(p.baseType, new JsonPrimitive(act[2]));
                    if (v != null && !v.equals(p.value)) {
                        write(d, p, v, null);
                    }
                }
            }
        }
    }

    /**
     * A rule expression: comparisons "DATAPOINT(dsn,prop) op value" (op one of == != > < >= <=,
     * strings in single quotes) joined by && and ||, with parentheses. Without a cloud it only
     * checks the syntax.
     */
    static final class Expr {
        private static final Pattern TOKEN = Pattern.compile(
                "\\s*(DATAPOINT\\([^)]*\\)|&&|\\|\\||==|!=|>=|<=|>|<|\\(|\\)|'[^']*'|-?[0-9.]+|[A-Za-z_]+)");
        private final List<String> tokens = new ArrayList<>();
        private final AylaCloud cloud;
        private int pos;

        Expr(String text, AylaCloud cloud) {
            this.cloud = cloud;
            Matcher m = TOKEN.matcher(text);
            int at = 0;
            while (at < text.length()) {
                if (!m.find(at) || m.start() != at) {
                    if (text.substring(at).trim().isEmpty()) {
                        break;
                    }
                    throw new IllegalArgumentException("bad expression at " + at);
                }
                tokens.add(m.group(1));
                at = m.end();
            }
        }

        boolean parse() {
            boolean v = or();
            if (pos != tokens.size()) {
                throw new IllegalArgumentException("trailing tokens");
            }
            return v;
        }

        private String next() {
            if (pos >= tokens.size()) {
                throw new IllegalArgumentException("unexpected end");
            }
            return tokens.get(pos++);
        }

        private boolean peek(String t) {
            return pos < tokens.size() && tokens.get(pos).equals(t);
        }

        private boolean or() {
            boolean v = and();
            while (peek("||")) {
                pos++;
                v = and() | v;
            }
            return v;
        }

        private boolean and() {
            boolean v = term();
            while (peek("&&")) {
                pos++;
                v = term() & v;
            }
            return v;
        }

        private boolean term() {
            if (peek("(")) {
                pos++;
                boolean v = or();
                if (!next().equals(")")) {
                    throw new IllegalArgumentException("missing )");
                }
                return v;
            }
            String left = next();
            if (!left.startsWith("DATAPOINT(")) {
                throw new IllegalArgumentException("expected DATAPOINT");
            }
            String op = next();
            String right = next();
            if (right.startsWith("'")) {
                right = right.substring(1, right.length() - 1);
            }
            String[] ref = left.substring(10, left.length() - 1).split(",");
            if (ref.length != 2 || !op.matches("==|!=|>=|<=|>|<")) {
                throw new IllegalArgumentException("bad comparison");
            }
            if (cloud == null) {
                return false;
            }
            Device d = cloud.devices.get(ref[0].trim());
            Prop p = d == null ? null : d.props.get(ref[1].trim());
            if (p == null || p.value == null || p.value.isJsonNull()) {
                return false;
            }
            int c;
            if ("string".equals(p.baseType)) {
                c = p.value.getAsString().compareTo(right);
            } else {
                try {
                    c = Double.compare(p.value.getAsDouble(), Double.parseDouble(right));
                } catch (NumberFormatException e) {
                    return false;
                }
            }
            switch (op) {
                case "==":
                    return c == 0;
                case "!=":
                    return c != 0;
                case ">":
                    return c > 0;
                case "<":
                    return c < 0;
                case ">=":
                    return c >= 0;
                default:
                    return c <= 0;
            }
        }
    }

    // ---------------------------------------------------------------- the device in setup mode

    private Device setupDeviceByAp(String ssid) {
        for (Device d : devices.values()) {
            if (ssid != null && ssid.equals(d.apSsid)) {
                return d;
            }
        }
        return null;
    }

    private Device setupDeviceByBle(String address) {
        for (Device d : devices.values()) {
            if (address != null && address.equalsIgnoreCase(d.bleAddress)) {
                return d;
            }
        }
        return null;
    }

    /** Devices in setup mode: not registered and not on a home Wi-Fi. */
    private static boolean inSetupMode(Device d) {
        return d.owner == null && d.connectedSsid == null;
    }

    private StandInCloud.Response accessPoints(StandInCloud.Request r) {
        JsonArray list = new JsonArray();
        for (Device d : devices.values()) {
            if (d.apSsid != null && inSetupMode(d)) {
                JsonObject ap = new JsonObject();
                ap.addProperty("ssid", d.apSsid);
                ap.addProperty("bssid", str(d.info, "mac"));
                // Security and signal strength are fixed values, the same for every listed access
                // point.
                ap.addProperty("security", "[ESS]");
                ap.addProperty("rssi", -40);
                list.add(ap);
            }
        }
        return ok(list);
    }

    private StandInCloud.Response setupStatus(StandInCloud.Request r) {
        Device d = setupDeviceByAp(r.query.get("ap"));
        if (d == null || !inSetupMode(d)) {
            return notFound("device");
        }
        JsonObject o = new JsonObject();
        o.addProperty("dsn", d.dsn);
        o.addProperty("model", str(d.info, "model"));
        o.addProperty("mac", str(d.info, "mac"));
        o.addProperty("api_version", "1.0");
        o.addProperty("registration_type", "AP-Mode");
        return ok(o);
    }

    /** The device joins the home Wi-Fi and comes online at the service with the setup token. */
    private void joinWifi(Device d, String ssid, String setupToken, String location) {
        d.connectedSsid = ssid;
        d.setupToken = setupToken;
        d.connectionStatus = "Online";
        d.connectedAt = now();
        d.info.addProperty("ssid", ssid);
        if (location != null && location.contains(",")) {
            String[] ll = location.split(",", 2);
            d.info.addProperty("lat", ll[0].trim());
            d.info.addProperty("lng", ll[1].trim());
        }
    }

    private StandInCloud.Response setupWifiConnect(StandInCloud.Request r) {
        Device d = setupDeviceByAp(r.query.get("ap"));
        if (d == null || !inSetupMode(d)) {
            return notFound("device");
        }
        String ssid = r.query.get("ssid");
        if (ssid == null || ssid.isEmpty()) {
            return json(400, "{\"error\":\"ssid missing\"}");
        }
        joinWifi(d, ssid, r.query.get("setup_token"), r.query.get("location"));
        return ok(new JsonObject());
    }

    private JsonObject wifiStatus(Device d) {
        JsonObject o = new JsonObject();
        o.addProperty("dsn", d.dsn);
        o.addProperty("mac", str(d.info, "mac"));
        o.addProperty("connected_ssid", d.connectedSsid);
        o.addProperty("state", d.connectedSsid == null ? "down" : "up");
        JsonArray history = new JsonArray();
        if (d.connectedSsid != null) {
            // At most one history entry is reported, with fixed error, message and last values.
            JsonObject h = new JsonObject();
            h.addProperty("ssid_info", d.connectedSsid);
            h.addProperty("error", 0);
            h.addProperty("msg", "none");
            h.addProperty("last", 1);
            history.add(h);
        }
        o.add("connect_history", history);
        return o;
    }

    private StandInCloud.Response setupWifiStatus(StandInCloud.Request r) {
        Device d = setupDeviceByAp(r.query.get("ap"));
        if (d == null || d.owner != null) {
            return notFound("device");
        }
        return ok(wrap("wifi_status", wifiStatus(d)));
    }

    /**
     * A smart-config (AirKiss) broadcast of the home Wi-Fi and a setup token, as the device side of
     * the phone's sender hears it: the first such device in setup mode joins and answers its DSN
     * ({@code {"dsn":..}}), 404 when none listens.
     */
    private StandInCloud.Response smartConfig(StandInCloud.Request r) {
        String ssid = r.query.get("ssid");
        if (ssid == null || ssid.isEmpty()) {
            return json(400, "{\"error\":\"ssid missing\"}");
        }
        for (Device d : devices.values()) {
            if (d.smartConfig && inSetupMode(d)) {
                joinWifi(d, ssid, r.query.get("setup_token"), null);
                JsonObject o = new JsonObject();
                o.addProperty("dsn", d.dsn);
                return ok(o);
            }
        }
        return notFound("device");
    }

    private StandInCloud.Response bleScan(StandInCloud.Request r) {
        JsonArray list = new JsonArray();
        for (Device d : devices.values()) {
            if (d.bleAddress != null && inSetupMode(d)) {
                JsonObject o = new JsonObject();
                o.addProperty("address", d.bleAddress);
                o.addProperty("name", d.bleName);
                o.addProperty("dsn", d.dsn);
                list.add(o);
            }
        }
        return ok(list);
    }

    private StandInCloud.Response bleConnect(StandInCloud.Request r) {
        Device d = setupDeviceByBle(r.query.get("address"));
        if (d == null || !inSetupMode(d)) {
            return notFound("device");
        }
        JsonObject o = new JsonObject();
        o.addProperty("dsn", d.dsn);
        return ok(o);
    }

    private StandInCloud.Response bleSetupToken(StandInCloud.Request r) {
        Device d = setupDeviceByBle(r.query.get("address"));
        if (d == null || !inSetupMode(d)) {
            return notFound("device");
        }
        d.setupToken = r.query.get("setup_token");
        return ok(new JsonObject());
    }

    private StandInCloud.Response bleWifiConnect(StandInCloud.Request r) {
        Device d = setupDeviceByBle(r.query.get("address"));
        if (d == null || !inSetupMode(d)) {
            return notFound("device");
        }
        String ssid = r.query.get("ssid");
        if (ssid == null || ssid.isEmpty()) {
            return json(400, "{\"error\":\"ssid missing\"}");
        }
        joinWifi(d, ssid, d.setupToken, null);
        return ok(new JsonObject());
    }

    private StandInCloud.Response bleWifiStatus(StandInCloud.Request r) {
        Device d = setupDeviceByBle(r.query.get("address"));
        if (d == null) {
            return notFound("device");
        }
        JsonObject o = new JsonObject();
        o.addProperty("ssid", d.connectedSsid);
        o.addProperty("state", d.connectedSsid == null ? "Idle" : "Connected");
        return ok(o);
    }

    // ---------------------------------------------------------------- helpers

    private StandInCloud.Response withUser(StandInCloud.Request r, UserHandler h) throws Exception {
        String token = tokenOf(r);
        User u = token == null ? null : accessTokens.get(token);
        if (u == null) {
            return authError("Authorization Required");
        }
        return h.handle(r, u);
    }

    private static String tokenOf(StandInCloud.Request r) {
        String auth = r.header("Authorization");
        if (auth == null || !auth.startsWith("auth_token ")) {
            return null;
        }
        return auth.substring("auth_token ".length()).trim();
    }

    private JsonObject issueTokens(User u) {
        String access = token(32);
        String refresh = token(32);
        accessTokens.put(access, u);
        refreshTokens.put(refresh, u);
        JsonObject o = new JsonObject();
        o.addProperty("access_token", access);
        o.addProperty("refresh_token", refresh);
        // A fixed lifetime is reported, but nothing here expires a token. An access token stays
        // valid until sign-out or user deletion, and a refresh token until it is used once. The
        // role is always EndUser.
        o.addProperty("expires_in", 86400);
        o.addProperty("role", "EndUser");
        return o;
    }

    private User userByUuid(String uuid) {
        for (User u : usersByEmail.values()) {
            if (u.uuid.equals(uuid)) {
                return u;
            }
        }
        return null;
    }

    private static JsonObject userJson(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("uuid", u.uuid);
        o.addProperty("email", u.email);
        o.addProperty("firstname", u.firstname);
        o.addProperty("lastname", u.lastname);
        o.addProperty("phone", u.phone);
        o.addProperty("company", u.company);
        o.addProperty("approved", u.confirmed);
        return o;
    }

    private void mail(String email, String type, String token, String templateId) {
        JsonObject m = new JsonObject();
        m.addProperty("type", type);
        m.addProperty("token", token);
        m.addProperty("email_template_id", templateId);
        m.addProperty("sent_at", now());
        mailbox.computeIfAbsent(lower(email), k -> new ArrayList<>()).add(m);
    }

    private static JsonObject datumJson(String key, String value, String at) {
        JsonObject d = new JsonObject();
        d.addProperty("key", key);
        d.addProperty("value", value);
        d.addProperty("created_at", at);
        d.addProperty("updated_at", at);
        return d;
    }

    /** The value as the base type holds it, or null if it does not fit. */
    static JsonElement coerce(String baseType, JsonElement v) {
        if (v == null || v.isJsonNull()) {
            return null;
        }
        if (!v.isJsonPrimitive()) {
            return "string".equals(baseType) ? new JsonPrimitive(v.toString()) : null;
        }
        JsonPrimitive p = v.getAsJsonPrimitive();
        try {
            switch (baseType == null ? "string" : baseType) {
                case "boolean":
                    if (p.isBoolean()) {
                        return new JsonPrimitive(p.getAsBoolean() ? 1 : 0);
                    }
                    double b = Double.parseDouble(p.getAsString());
                    return b == 0 || b == 1 ? new JsonPrimitive((int) b) : null;
                case "integer":
                    double i = Double.parseDouble(p.getAsString());
                    return i == Math.rint(i) ? new JsonPrimitive((long) i) : null;
                case "decimal":
                case "float":
                    return new JsonPrimitive(Double.parseDouble(p.getAsString()));
                default:
                    return new JsonPrimitive(p.getAsString());
            }
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String now() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date());
    }

    private static Date parseDate(String s) {
        if (s == null || s.isEmpty()) {
            return null;
        }
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return f.parse(s);
        } catch (java.text.ParseException e) {
            return null;
        }
    }

    private static String token(int length) {
        String chars = "abcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder sb = new StringBuilder();
        java.util.concurrent.ThreadLocalRandom rnd = java.util.concurrent.ThreadLocalRandom.current();
        for (int i = 0; i < length; i++) {
            sb.append(chars.charAt(rnd.nextInt(chars.length())));
        }
        return sb.toString();
    }

    private static JsonObject wrap(String name, JsonElement e) {
        JsonObject o = new JsonObject();
        o.add(name, e);
        return o;
    }

    private static JsonObject errors(String field, String message) {
        JsonArray msgs = new JsonArray();
        msgs.add(message);
        JsonObject errors = new JsonObject();
        errors.add(field, msgs);
        return wrap("errors", errors);
    }

    private static StandInCloud.Response invalid(String field, String message) {
        return json(422, errors(field, message));
    }

    private static StandInCloud.Response notFound(String what) {
        JsonObject o = new JsonObject();
        o.addProperty("error", what + " not found");
        return json(404, o);
    }

    private static StandInCloud.Response authError(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", message);
        return json(401, o);
    }

    private static StandInCloud.Response ok(JsonElement body) {
        return json(200, body);
    }

    /** JSON without HTML escaping: callers match raw fragments such as "doesn't exist". */
    private static StandInCloud.Response json(int status, JsonElement body) {
        return StandInCloud.Response.json(status, body.toString());
    }

    private static StandInCloud.Response json(int status, String body) {
        return StandInCloud.Response.json(status, body);
    }

    private static String lower(String s) {
        return s == null ? null : s.toLowerCase(Locale.US);
    }

    private static boolean has(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull();
    }

    private static String str(JsonObject o, String key) {
        return has(o, key) ? (o.get(key).isJsonPrimitive() ? o.get(key).getAsString() : o.get(key).toString()) : null;
    }

    private static JsonObject obj(JsonObject o, String key) {
        return has(o, key) && o.get(key).isJsonObject() ? o.getAsJsonObject(key) : new JsonObject();
    }

    private static JsonArray arr(JsonObject o, String key) {
        return has(o, key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
    }
}

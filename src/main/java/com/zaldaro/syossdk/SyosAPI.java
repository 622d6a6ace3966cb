/*
 * Gives callers one static factory per remote REST operation, each returning an ApiMethod whose
 * doExecute fills a query or a JSON body and whose constructResult turns the reply into model
 * objects, maps, strings or flags. Every factory sends through makeCall. makeCall builds the URL
 * from the current singleton's endpoint, an API token and the dotted method path, runs it through
 * ApiHttpConnection with a shared error parser, and can retry once after a token error. The
 * singleton holds the chosen endpoint: getInstance builds it lazily from the stored environment
 * name, and replaceInstance swaps it and saves the new name. Login and logout run on a one-thread
 * executor, and every other call runs on a shared five-thread pool.
 */
package com.zaldaro.syossdk;

import com.zaldaro.syossdk.objects.Alarm;
import com.zaldaro.syossdk.objects.AlarmDisableReason;
import com.zaldaro.syossdk.objects.ClientModuleType;
import com.zaldaro.syossdk.objects.Company;
import com.zaldaro.syossdk.objects.DefrostWeeklyStats;
import com.zaldaro.syossdk.objects.EquipmentCoordinates;
import com.zaldaro.syossdk.objects.Fridge;
import com.zaldaro.syossdk.objects.MentionUser;
import com.zaldaro.syossdk.objects.Occurrence;
import com.zaldaro.syossdk.objects.OpenDoorAlarm;
import com.zaldaro.syossdk.objects.StoreData;
import com.zaldaro.syossdk.objects.StoreEquipmentData;
import com.zaldaro.syossdk.objects.StoreMap;
import com.zaldaro.syossdk.objects.TemperatureHistory;
import com.zaldaro.syossdk.objects.ThingData;
import com.zaldaro.syossdk.objects.ThingFavorite;
import com.zaldaro.syossdk.objects.ThingTemperatureHistory;
import com.zaldaro.syossdk.objects.TicketReason;
import com.zaldaro.syossdk.objects.TicketStatus;
import com.zaldaro.syossdk.objects.UserNotification;
import com.zaldaro.syossdk.objects.UserNotificationSettings;
import com.zaldaro.syossdk.objects.UserSurvey;
import com.zaldaro.syossdk.restapi.API;
import com.zaldaro.syossdk.restapi.ApiEndPoint;
import com.zaldaro.syossdk.restapi.ApiException;
import com.zaldaro.syossdk.restapi.ApiHttpConnection;
import com.zaldaro.syossdk.restapi.ApiMethod;
import com.zaldaro.syossdk.restapi.HttpMethod;
import com.zaldaro.syossdk.restapi.HttpResult;
import com.zaldaro.syossdk.restapi.JsonValue;
import com.zaldaro.syossdk.restapi.QueryDictionary;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wrapper to access Syos REST API
 */
@SuppressWarnings({"WeakerAccess", "unused", "SpellCheckingInspection"})
public class SyosAPI extends API {
    // DataStore key for the chosen environment. replaceInstance writes the environment's type name
    // under it and loadCurrentEnvironment reads it back, so the next lazily built instance starts
    // on the same endpoint.
    private static final String CURRENT_ENVIRONMENT_KEY = "current_environment";
    // Built-in endpoints that loadCurrentEnvironment matches by EndPointType; the first entry is
    // the fallback when nothing usable is stored. Each SyosApiEndPoint builds its base URL from
    // scheme, host, TCP port and path, so the second port argument, not the first, is the one that
    // appears in request URLs.
    public static final SyosApiEndPoint[] environments =
            {
                    new SyosApiEndPoint(ApiEndPoint.EndPointType.PROD, "https", "prod.api.example", "/restapi", 7777, 443, "raw.api.example"),
                    new SyosApiEndPoint(ApiEndPoint.EndPointType.DEV, "https", "test.api.example", "/restapi", 7777, 443, "raw.api.example"),
                    new SyosApiEndPoint(ApiEndPoint.EndPointType.STAGE, "https", "demo.api.example", "/restapi", 7777, 443, "raw.api.example")
            };

    // Shared pool for every ordinary call, so at most five requests run at once and the rest wait
    // in its queue. Each ApiMethod receives the executor when it is created, so assigning a new
    // pool to this public field affects only methods built afterwards.
    public static Executor executor = Executors.newFixedThreadPool(5);
    // A single thread for login and logout, so those two never overlap and run in the order they
    // were submitted.
    public static Executor loginExecutor = Executors.newFixedThreadPool(1);

    // Typed as the base API and declared volatile, so the unlocked null check in getInstance sees
    // either null or a fully built object; getInstance casts it back to SyosAPI on return.
    private static volatile API instance = null;

    protected static final Logger log = Logger.getLogger(SyosAPI.class);
    // Maps an HTTP status code and response text to the exception ApiHttpConnection should raise,
    // or to null when the call succeeded.
    private static ApiHttpConnection.ExceptionParser exceptionParser = (code, content) -> {
        // Any status from 200 to 299 counts as success, so a 204 reply also yields null and no
        // exception.
        if (code >= 200 && code <= 299) {
            return null;
        }
        // Error bodies are read as JSON with message and subject fields; optString returns an
        // empty string for a missing field instead of failing, so a JSON error without a message
        // still gives an ApiException.
        try {
            JSONObject obj = new JSONObject(content);
            return new ApiException(obj.optString("message"), obj.optString("subject"), content);
        } catch (Exception e) {
            // When the error body is not JSON, such as a plain-text error page, the whole body
            // becomes the message with the class name as subject, so every non-2xx reply still
            // produces an exception.
            return new ApiException(content, "SyosAPI", content);
        }
    };

    // Double-checked lazy creation. The outer check skips locking once an instance exists; the
    // inner check, under the same API.class lock that replaceInstance takes, keeps two threads
    // from both building one.
    public static SyosAPI getInstance() {
        if (instance == null) {
            synchronized (API.class) {
                if (instance == null) {
                    // The persisted environment is read only when the first instance is built;
                    // later switches go through replaceInstance.
                    SyosApiEndPoint env = loadCurrentEnvironment();
                    instance = new SyosAPI(env);
                }
            }
        }
        return (SyosAPI) instance;
    }

    private static SyosApiEndPoint loadCurrentEnvironment() {
        // A null result means no environment was ever saved, so the first built-in entry is used.
        JSONObject data = DataStore.getInstance().loadData(CURRENT_ENVIRONMENT_KEY);
        if (data != null) {
            String envName = data.optString("name");
            // optString returns an empty string when the name field is missing, which also leads
            // to the default entry.
            if (!envName.isEmpty()) {
                // valueOf throws IllegalArgumentException for a stored name that matches no
                // EndPointType constant; nothing here catches it, so the exception leaves
                // getInstance.
                ApiEndPoint.EndPointType envType = ApiEndPoint.EndPointType.valueOf(envName);
                // CUSTOM has no entry in the built-in array, so its settings come from
                // Utils.loadCustomEnvironment instead.
                if (envType == ApiEndPoint.EndPointType.CUSTOM) {
                    return Utils.loadCustomEnvironment();
                }
                // Enum constants are compared by identity, and the first entry with the stored
                // type is returned.
                for (SyosApiEndPoint ep : environments) {
                    if (ep.getName() == envType) {
                        return ep;
                    }
                }
            }
        }
        // Reached when nothing is stored, the name is empty, or no built-in entry has the stored
        // type.
        return environments[0];
    }

    // Returns the endpoint given at construction; makeCall reads it from whichever instance
    // getInstance returns at call time.
    public SyosApiEndPoint getEnvironment() {
        return env;
    }

    // Arrays.asList gives a fixed-size view, so the entries are copied into an ArrayList before
    // the custom endpoint is appended. With three built-in entries the result has four, and the
    // custom one is last.
    public static SyosApiEndPoint[] getAllEnvironments() {
        SyosApiEndPoint customEndpoint = Utils.loadCustomEnvironment();
        // A fresh list on each call, so adding to it never changes the shared environments array.
        List<SyosApiEndPoint> predefinedEnvironments = new ArrayList<>(Arrays.asList(environments));
        predefinedEnvironments.add(customEndpoint);
        return predefinedEnvironments.toArray(new SyosApiEndPoint[0]);
    }

    // Sets only the endpoint. makeCall always goes through getInstance, so an instance created
    // here is used for requests only after replaceInstance installs it.
    public SyosAPI(SyosApiEndPoint env) {
        this.env = env;
    }

    // Endpoint whose base URL is assembled from parts, which it also keeps for callers that need
    // the raw host, ports, scheme or time server.
    public static class SyosApiEndPoint extends ApiEndPoint {
        public SyosApiEndPoint(EndPointType name, String scheme, String rawHost, String endpoint, long udpPort, long tcpPort, String timeServer) {
            super(name, scheme + "://" + rawHost + ":" + tcpPort + endpoint);
            this.rawHost = rawHost;
            this.scheme = scheme;
            // Both ports are passed as long and narrowed to int here by a cast.
            this.udpPort = (int) udpPort;
            this.tcpPort = (int) tcpPort;
            this.timeServer = timeServer;
        }
        /**
         * JsonValue gives JSON key names to rawHost, udpPort and tcpPort; scheme and timeServer
         * carry no such annotation.
         */
        @JsonValue(jsonName = "rawHost")
        private String rawHost;
        @JsonValue(jsonName = "udpPort")
        private int udpPort;
        @JsonValue(jsonName = "tcpPort")
        private int tcpPort;
        private String scheme;
        private String timeServer;

        public String getRawHost() {
            return rawHost;
        }

        public int getUdpPort() {
            return udpPort;
        }

        public int getTcpPort() {
            return tcpPort;
        }

        public String getScheme() {
            return scheme;
        }

        public String getTimeServer() {
            return timeServer;
        }
    }

    // Endpoint of this instance, fixed at construction; switching environments builds a new
    // instance instead of changing this field.
    private SyosApiEndPoint env;

    /**
     * Replaces the current instance with one for the specified environment and stores the choice
     * @param env environment to set
     * @return new instance
     */
    public static SyosAPI replaceInstance(SyosApiEndPoint env) {
        // The new instance is built outside the lock; only the swap below is synchronized, on
        // API.class, the same lock getInstance uses.
        SyosAPI newInstance = new SyosAPI(env);
        synchronized (API.class) {
            // Callbacks of the old instance are copied before API.removeInstance drops it, so
            // listeners set on the old instance also get the new one's callbacks.
            if (instance != null) {
                newInstance.setCallbacks(instance.getCallbacks());
                API.removeInstance(SyosAPI.instance);
            }
            // From here on, every getInstance call, and so every makeCall, uses the new endpoint.
            SyosAPI.instance = newInstance;
        }
        // Saves only the type name, such as DEV. loadCurrentEnvironment later maps it back to the
        // built-in entry, or for CUSTOM reloads the settings from Utils.loadCustomEnvironment.
        DataStore.getInstance().saveData(CURRENT_ENVIRONMENT_KEY, new JSONObject() {{
            // JSONObject.put declares the checked JSONException, and replaceInstance declares no
            // throws, so the initializer of this anonymous subclass has to catch it here.
            try {
                put("name", env.getName().name());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }});
        // Returned through getInstance, which yields the instance just stored unless another
        // thread replaced it again in between.
        return getInstance();
    }

    // Transport shared by every factory: builds the URL, sends the request and, for a recoverable
    // token error, retries once while holding a class-wide lock.
    protected static HttpResult makeCall(ApiMethod method) throws Exception {
        // AuthManager supplies the current token here and decides later whether a failure may be
        // retried.
        AuthManager auth = AuthManager.getInstance();
        // A token override, as logout sets, takes the place of the logged-in token in the URL
        // path.
        String token = method.getTokenOverride() == null ? auth.getApiToken() : method.getTokenOverride();
        // The URL path is base, token and method path, with dots in the method turned into
        // slashes: base E, token T and method user.login give E/T/user/login.
        String parentUrl = String.format("%s/%s/%s", getInstance().getEnvironment().getEndpoint(), token, method.getPath().replace(".", "/"));
        StringBuilder url = new StringBuilder();
        // Each query pair is URL-encoded as UTF-8 and followed by an ampersand; the trailing one
        // is removed by shortening the builder by one character. With an empty or null query
        // nothing is appended.
        if (method.getQuery() != null && method.getQuery().size() > 0) {
            for (String key : method.getQuery().keySet()) {
                // Values go through String.valueOf, so a null value is sent as the text null, and
                // URLEncoder turns spaces into plus signs.
                url.append(URLEncoder.encode(key, "UTF-8")).append("=")
                        .append(URLEncoder.encode(String.valueOf(method.getQuery().get(key)), "UTF-8"));
                url.append("&");
            }
            url.setLength(url.length() - 1);
        }
        // The query is built first and the base plus a question mark is put in front of it, giving
        // E/T/user/login?login=a&password=b; when there is no query only the base is used.
        if (url.length() != 0) {
            url.insert(0, parentUrl + "?");
        } else {
            url.append(parentUrl);
        }
        try {
            // Non-2xx replies come back as the ApiException that exceptionParser builds.
            return ApiHttpConnection.run(url.toString(), method, exceptionParser);
        } catch (Exception e) {
            // Methods that turned recovery off, like login and logout, rethrow the first failure
            // without a retry.
            if (!method.isShouldRecoverToken()) {
                throw e;
            }
            // AuthManager decides what counts as a token error; any other failure is rethrown
            // unchanged.
            if (!AuthManager.isRecoverableTokenError(e)) {
                throw e;
            }
            // Retry the call once with the current token
            String failedToken = auth.getApiToken();
            // Every retry takes the SyosAPI.class lock, so concurrent calls that failed retry one
            // after another instead of all at once.
            synchronized (SyosAPI.class) {
                try {
                    if (failedToken.equals(auth.getApiToken()) && !method.isShouldRecoverToken()) {
                        auth.recoverToken(e);
                    }
                    // The token is read again after the lock is taken, so a call that waited picks
                    // up whatever token AuthManager holds now, unless the method carries an
                    // override.
                    String newToken = method.getTokenOverride() == null ? auth.getApiToken() : method.getTokenOverride();
                    // The URL is rebuilt exactly as for the first attempt; only the token part can
                    // differ.
                    parentUrl = String.format("%s/%s/%s", getInstance().getEnvironment().getEndpoint(), newToken, method.getPath().replace(".", "/"));
                    // A new builder is needed, since the first one already holds the full URL of
                    // the failed attempt.
                    url = new StringBuilder();
                    if (method.getQuery() != null && method.getQuery().size() > 0) {
                        for (String key : method.getQuery().keySet()) {
                            url.append(URLEncoder.encode(key, "UTF-8")).append("=")
                                    .append(URLEncoder.encode(String.valueOf(method.getQuery().get(key)), "UTF-8"));
                            url.append("&");
                        }
                        url.setLength(url.length() - 1);
                    }
                    if (url.length() != 0) {
                        url.insert(0, parentUrl + "?");
                    } else {
                        url.append(parentUrl);
                    }
                    // The retry's reply is returned as is, and a failure of this second attempt is
                    // not retried again.
                    return ApiHttpConnection.run(url.toString(), method, exceptionParser);
                } catch (Exception ex) {
                    // auth.logout runs only when the retry fails with an exception equal to the
                    // first one; any other failure is rethrown without logging out.
                    if (e.equals(ex)) {
                        auth.logout();
                    }
                    throw ex;
                }
            }
        }
    }

    /**
     * User login
     *
     * @param login      User login
     * @param password   User password
     * @param appVersion App version
     * @return logged in user
     */
    public static ApiMethod<AppUser> login(String login, String password, String appVersion) {
        // Runs on the single login thread, and the credentials and app version travel as query
        // parameters, so they become part of the URL instead of a body.
        return new ApiMethod<AppUser>(loginExecutor, "user.login", log) {
            {
                QueryDictionary dictionary = new QueryDictionary();
                dictionary.put("app_version", appVersion);
                dictionary.put("login", login);
                dictionary.put("password", password);
                setQuery(dictionary);
                // Turns off the recovery retry in makeCall, so a failed login is reported once and
                // never retried.
                setShouldRecoverToken(false);
            }

            @Override
            protected HttpResult doExecute() throws Exception {
                return makeCall(this);
            }

            @Override
            public AppUser constructResult(HttpResult result) throws Exception {
                // The whole reply body is loaded into a new AppUser.
                return new AppUser().load(result.getBody());
            }
        };
    }

    /**
     * Retrieve information about the logged in user.
     *
     * @return current user
     */
    public static ApiMethod<AppUser> getCurrentUser() {
        // Leaves the HTTP method at ApiMethod's default and sends only an app_version query
        // parameter, which has a fixed value here instead of the caller's.
        return new ApiMethod<AppUser>(executor, "user.getCurrent", log) {
            {
                QueryDictionary dictionary = new QueryDictionary();
                dictionary.put("app_version", "iOS Test");
                setQuery(dictionary);
            }

            @Override
            protected HttpResult doExecute() throws Exception {
                return makeCall(this);
            }

            @Override
            public AppUser constructResult(HttpResult result) throws Exception {
                // As in login, the reply body becomes a new AppUser.
                return new AppUser().load(result.getBody());
            }
        };
    }

    /**
     * Change the password of the currently logged in user.
     *
     * @param oldPassword the old password.
     * @param newPassword the new password to be set.
     * @return the "result" flag of the response
     */
    public static ApiMethod<Boolean> changePassword(String oldPassword, String newPassword) {
        // The passwords go into a POST body, not the query, unlike login.
        return new ApiMethod<Boolean>(executor, "user.changePassword", log) {
            {
                setHttpMethod(HttpMethod.POST);
            }

            @Override
            protected HttpResult doExecute() throws Exception {
                // The body is set inside doExecute, so it is rebuilt on every execution instead of
                // once at construction; most POST factories below follow this pattern.
                setBody(new JSONObject() {{
                    put("oldPassword", oldPassword);
                    put("password", newPassword);
                    put("_t_son", "both");
                }});
                return makeCall(this);
            }

            @Override
            public Boolean constructResult(HttpResult result) throws Exception {
                // getBoolean accepts a JSON boolean or the strings true and false, and throws when
                // result is missing, so a reply without it fails the call instead of returning
                // false.
                return result.getBody().getBoolean("result");
            }
        };
    }

    /**
     * Get the client list of the currently logged in user.
     *
     * @return clients
     */
    public static ApiMethod<Client[]> getClients() {
        // Sends showInactive as false, so only active clients are asked for.
        return new ApiMethod<Client[]>(executor, "client.getAll", log) {
            {
                setHttpMethod(HttpMethod.POST);
            }

            @Override
            protected HttpResult doExecute() throws Exception {
                setBody(new JSONObject() {{
                    put("showInactive", false);
                }});
                return makeCall(this);
            }

            @Override
            public Client[] constructResult(HttpResult result) throws Exception {
                // Each element of the data array is loaded into its own Client, in the array's
                // order; a missing data field throws.
                JSONArray apiResult = result.getBody().getJSONArray("data");
                List<Object> list = new ArrayList<>();
                for (int i = 0; i < apiResult.length(); i++) {
                    list.add(new Client().load(apiResult.getJSONObject(i)));
                }
                // toArray with a zero-length array returns a Client array sized to the list, empty
                // when data is empty.
                return list.toArray(new Client[0]);
            }
        };
    }

    /**
     * User logout.
     *
     * @param token API token to log out
     * @return nothing
     */
    public static ApiMethod<Void> logout(String token) {
        // Runs on the login thread and puts the given token in the URL instead of the current one,
        // so the session ended is the one passed in, whatever AuthManager holds.
        return new ApiMethod<Void>(loginExecutor, "user.logout", log) {
            {
                // No recovery retry, so a token error on logout fails at once.
                setShouldRecoverToken(false);
                this.setTokenOverride(token);
            }

            @Override
            protected HttpResult doExecute() throws Exception {
                return makeCall(this);
            }

            @Override
            public Void constructResult(HttpResult result) throws Exception {
                // The reply body is not read; success is simply the absence of an exception.
                return null;
            }
        };
    }

    /**
     * Starts a verification; continue with finishVerification and, for new users, signup.
     *
     * @param phoneNumber User phone number, skipped when empty
     * @param email       User email address
     * @param isNewUser   Flag shows if user is a new one or not
     * @return session ID to be used in further calls
     */
    public static ApiMethod<String> beginVerification(String phoneNumber, String email, Boolean isNewUser) {
        // First step of the verification flow; the session id it returns is then passed to
        // finishVerification, signup or resetPassword.
        return new ApiMethod<String>(executor, "user.beginVerification", log) {
            {
                setHttpMethod(HttpMethod.POST);
            }

            @Override
            protected HttpResult doExecute() throws Exception {
                setBody(new JSONObject() {{
                    // phoneNumber must not be null because isEmpty is called on it; an empty
                    // string leaves the phone field out of the body.
                    if (!phoneNumber.isEmpty()) {
                        put("phone", phoneNumber);
                    }
                    put("email", email);
                    put("new_user", isNewUser);
                    put("_t_son", "both");
                }});
                return makeCall(this);
            }

            @Override
            public String constructResult(HttpResult result) throws Exception {
                // getString throws when session is missing, so a reply without a session id fails
                // the call instead of returning null.
                return result.getBody().getString("session");
            }
        };
    }

    /**
     * Finishes the verification started by beginVerification.
     *
     * @param session session ID, provided by beginVerification
     * @param code    verification code
     * @return result true|false
     */
    public static ApiMethod<Boolean> finishVerification(String session, String code) {
        // Sends the session id from beginVerification together with the code.
        return new ApiMethod<Boolean>(executor, "user.finishVerification", log) {
            {
                setHttpMethod(HttpMethod.POST);
            }

            @Override
            protected HttpResult doExecute() throws Exception {
                setBody(new JSONObject() {{
                    put("session", session);
                    put("code", code);
                    put("_t_son", "both");
                }});
                return makeCall(this);
            }

            @Override
            public Boolean constructResult(HttpResult result) throws Exception {
                // The result flag is read strictly; a missing flag throws instead of counting as
                // false.
                return result.getBody().getBoolean("result");
            }
        };
    }

    /**
     * Registration of new user.
     *
     * @param session    session ID, provided by beginVerification
     * @param name       New user's name
     * @param userName   New user's login
     * @param password   New user's password
     * @param occupation New user's occupation
     * @return result true|false
     */
    public static ApiMethod<Boolean> signup(String session, String name, String userName, String password, String occupation) {
        // Uses the session from a completed verification; the userName argument is sent under the
        // key login.
        return new ApiMethod<Boolean>(executor, "user.signup", log) {
            {
                setHttpMethod(HttpMethod.POST);
            }

            @Override
            protected HttpResult doExecute() throws Exception {
                setBody(new JSONObject() {{
                    // All five values go into one POST body with the session first.
                    put("session", session);
                    put("name", name);
                    put("login", userName);
                    put("password", password);
                    put("occupation", occupation);
                    put("_t_son", "both");
                }});
                return makeCall(this);
            }

            @Override
            public Boolean constructResult(HttpResult result) throws Exception {
                return result.getBody().getBoolean("result");
            }
        };
    }

    /**
     * Reset the password of a verified user.
     *
     * @param session  session ID, provided by beginVerification
     * @param password new user's password
     * @return nothing
     */
    public static ApiMethod<Void> resetPassword(String password, String session) {
        // The parameters come in the order password then session, the reverse of the body's key
        // order and of signup's session-first signature, so callers must pass them in that order.
        return new ApiMethod<Void>(executor, "user.resetPassword", log) {
            {
                setHttpMethod(HttpMethod.POST);
            }

            @Override
            protected HttpResult doExecute() throws Exception {
                setBody(new JSONObject() {{
                    put("session", session);
                    put("password", password);
                    put("_t_son", "both");
                }});
                return makeCall(this);
            }

            @Override
            public Void constructResult(HttpResult result) throws Exception {
                // Nothing is read from the reply; success is the absence of an exception.
                return null;
            }
        };
    }

    /**
     * Associates a FCM token with a client.
     *
     * @param fcmToken   the client's token at the FCM platform
     * @param appVersion app version
     * @param clientId   the client who this app version will be associated
     * @return response fields as strings
     */
    public static ApiMethod<Map<String, String>> saveRegistrationToken(String fcmToken, String appVersion, long clientId) {
        // Links an FCM token and app version to one client id in a POST body.
        return new ApiMethod<Map<String, String>>(executor, "user.saveRegistrationToken", log) {
            {
                setHttpMethod(HttpMethod.POST);
            }

            @Override
            protected HttpResult doExecute() throws Exception {
                setBody(new JSONObject() {{
                    put("fcm_token", fcmToken);
                    put("app_version", appVersion);
                    put("client_id", clientId);
                    put("_t_son", "both");
                }});
                return makeCall(this);
            }

            @Override
            public Map<String, String> constructResult(HttpResult result) throws Exception {
                // Each top-level field is read with getString and stored in a LinkedHashMap, which
                // keeps the order in which keys() returned them.
                JSONObject apiResult = result.getBody();
                Iterator<String> keys = apiResult.keys();
                Map<String, String> clientsWithStatuses = new LinkedHashMap<>();
                while (keys.hasNext()) {
                    String key = keys.next();
                    clientsWithStatuses.put(key, apiResult.getString(key));
                }
                return clientsWithStatuses;
            }
        };
    }

    /**
     * Returns the push "disabled" value for the given FCM token.
     *
     * @param fcmToken the client's token at the FCM platform
     * @return the "disabled" value, or -1 when the result is false
     */
    public static ApiMethod<Integer> getUserPushStatus(String fcmToken) {
        // Looks up the push setting for one FCM token.
        return new ApiMethod<Integer>(executor, "user.getUserPushStatus", log) {
            {
                setHttpMethod(HttpMethod.POST);
            }

            @Override
            protected HttpResult doExecute() throws Exception {
                setBody(new JSONObject() {{
                    put("fcm_token", fcmToken);
                    put("_t_son", "both");
                }});
                return makeCall(this);
            }

            @Override
            public Integer constructResult(HttpResult result) throws Exception {
                JSONObject apiResult = result.getBody();
                boolean res = apiResult.getBoolean("result");
                // A false result gives -1 even when disabled is present; otherwise disabled must
                // be an integer, so result true with disabled 1 gives 1.
                return res ? apiResult.getInt("disabled") : -1;
            }
        };
    }

    /**
     * Alters the value of the disabled field, which is related to a given fcmToken
     *
     * @param fcmToken the client's token at the FCM platform
     * @param disabled sent as "1" when true, "0" otherwise
     * @return the "result" flag of the response
     */
    public static ApiMethod<Boolean> setUserPushStatus(String fcmToken, Boolean disabled) {
        // Writes the push setting for one FCM token.
        return new ApiMethod<Boolean>(executor, "user.setUserPushStatus", log) {
            {
                setHttpMethod(HttpMethod.POST);
            }

            @Override
            protected HttpResult doExecute() throws Exception {
                setBody(new JSONObject() {{
                    put("fcm_token", fcmToken);
                    // disabled is unboxed here, so it must not be null; true is sent as the string
                    // 1 and false as the string 0, not as JSON booleans.
                    put("disabled", disabled ? "1" : "0");
                    put("_t_son", "both");
                }});
                return makeCall(this);
            }

            @Override
            public Boolean constructResult(HttpResult result) throws Exception {
                JSONObject apiResult = result.getBody();
                // The result flag of the reply is returned; a missing flag throws.
                return apiResult.getBoolean("result");
            }
        };
    }

    /**
     * Get the notification settings of the user.
     *
     * @return settings from the "app" field, or empty settings when it is missing
     */
    public static ApiMethod<UserNotificationSettings> getNotificationsEnabled() {
        // Reads the user's notification settings with a body holding only the shared flag.
        return new ApiMethod<UserNotificationSettings>(executor, "user.getNotificationsEnabled", log) {
            {
                setHttpMethod(HttpMethod.POST);
            }

            @Override
            protected HttpResult doExecute() throws Exception {
                setBody(new JSONObject() {{
                    put("_t_son", "both");
                }});
                return makeCall(this);
            }

            @Override
            public UserNotificationSettings constructResult(HttpResult result) throws Exception {
                JSONObject apiResult = result.getBody();
                // A reply without an app object yields default settings instead of an error.
                if (!apiResult.has("app")) {
                    return new UserNotificationSettings();
                }
                // Only the app object is loaded; other fields of the reply are ignored.
                return new UserNotificationSettings().load(apiResult.getJSONObject("app"));
            }
        };
    }

    /**
     * Update the notification settings of the user.
     *
     * @param settingsArray collection of settings, described as an array of objects.
     * @return the "result" flag of the response
     */
    public static ApiMethod<Boolean> setNotificationsEnabled(JSONArray settingsArray) {
        // The array is sent unchanged under settings, so the caller decides the layout of its
        // objects.
        return new ApiMethod<Boolean>(executor, "user.setNotificationsEnabled", log) {
            {
                setHttpMethod(HttpMethod.POST);
            }

            @Override
            protected HttpResult doExecute() throws Exception {
                setBody(new JSONObject() {{
                    put("settings", settingsArray);
                    put("_t_son", "both");
                }});
                return makeCall(this);
            }

            @Override
            public Boolean constructResult(HttpResult result) throws Exception {
                JSONObject apiResult = result.getBody();
                return apiResult.getBoolean("result");
            }
        };
    }

    /**
     * Check current user's permissions by list of rules id.
     *
     * @return map of known permissions to their "global" flag
     */
    public static ApiMethod<HashMap<Permission, Boolean>> getPermissions(Permission... actionsToCheck) {
        // Sends a list of rules and reads back a flag for each permission the reply names.
        return new ApiMethod<HashMap<Permission, Boolean>>(executor, "obac.getPermissions", log) {
            {
                setHttpMethod(HttpMethod.POST);
            }

            @Override
            protected HttpResult doExecute() throws Exception {
                // Each requested permission becomes an object holding only its action value, so
                // two permissions a and b give rules [{action:a},{action:b}].
                setBody(new JSONObject() {{
                    JSONArray rules = new JSONArray();
                    // With no arguments the rules array is sent empty.
                    for (Permission item : actionsToCheck) {
                        rules.put(new JSONObject() {{
                            put("action", item.getValue());
                        }});
                    }
                    put("rules", rules);
                }});
                return makeCall(this);
            }

            @Override
            public HashMap<Permission, Boolean> constructResult(HttpResult result) throws Exception {
                JSONObject apiResult = result.getBody();
                Iterator<String> iterator = apiResult.keys();
                // A LinkedHashMap behind the HashMap type keeps entries in the order keys()
                // returned them.
                HashMap<Permission, Boolean> map = new LinkedHashMap<>();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    // Keys that fromValue cannot map are skipped, so the map can be smaller than
                    // the reply, and a requested permission missing from the reply is absent
                    // rather than false.
                    Permission permission = Permission.fromValue(key);
                    if (permission == null) {
                        continue;
                    }
                    // The value is the global flag of that key's object; a missing global throws
                    // and fails the whole call.
                    map.put(permission, apiResult.getJSONObject(key).getBoolean("global"));
                }

                return map;
            }
        };
    }

    /**
     * Get the features of a client
     *
     * @param clientId Client id
     * @return list of client features
     */
    public static ApiMethod<ClientFeature[]> getClientFeatures(long clientId) {
        // Asks for the features of one client id.
        return new ApiMethod<ClientFeature[]>(executor, "client.getFeatures", log) {
            {
                setHttpMethod(HttpMethod.POST);
            }

            @Override
            protected HttpResult doExecute() throws Exception {
                setBody(new JSONObject() {{
                    put("client_id", clientId);
                    put("_t_son", "both");
                }});
                return makeCall(this);
            }

            @Override
            public ClientFeature[] constructResult(HttpResult result) throws Exception {
                // Each element of data becomes a ClientFeature, keeping the reply's order.
                JSONArray apiResult = result.getBody().getJSONArray("data");
                List<Object> list = new ArrayList<>();
                for (int i = 0; i < apiResult.length(); i++) {
                    list.add(new ClientFeature().load(apiResult.getJSONObject(i)));
                }
                return list.toArray(new ClientFeature[0]);
            }
        };
    }

    /**
     * Return list of all stores allowed to current user.
     *
     * @return store data
     */
    public static ApiMethod<StoreData[]> getAllStores() {
        // Sets no body; the request carries only the URL built by makeCall.
        return new ApiMethod<StoreData[]>(executor, "store.getAll", log) {
            {
                setHttpMethod(HttpMethod.POST);
            }

            @Override
            protected HttpResult doExecute() throws Exception {
                return makeCall(this);
            }

            @Override
            public StoreData[] constructResult(HttpResult result) throws Exception {
                // Each element of data becomes a StoreData, in array order.
                JSONArray apiResult = result.getBody().getJSONArray("data");
                List<Object> list = new ArrayList<>();
                for (int i = 0; i < apiResult.length(); i++) {
                    list.add(new StoreData().load(apiResult.getJSONObject(i)));
                }
                return list.toArray(new StoreData[0]);
            }
        };
    }

    /**
     * Get store data and store map data; modules without a location are skipped.
     *
     * @param storeId store id
     * @return store map with modules locations
     */
    public static ApiMethod<StoreMap> getStoreList(int storeId) {
        // Loads the store map and then sets each module's outline from its location, skipping
        // modules that have none.
        return new ApiMethod<StoreMap>(executor, "report.getStoreList", log) {
            {
                setHttpMethod(HttpMethod.POST);
            }

            @Override
            protected HttpResult doExecute() throws Exception {
                setBody(new JSONObject() {{
                    put("store_id", storeId);
                    put("_t_son", "both");
                }});
                return makeCall(this);
            }

            @Override
            public StoreMap constructResult(HttpResult result) throws Exception {
                // The StoreMap is first loaded from the whole body, and the outlines are then set
                // by index from the raw modules array.
                StoreMap map = new StoreMap().load(result.getBody());
                JSONArray modules = result.getBody().getJSONArray("modules");
                // i is the module's position in the reply, so a skipped module does not shift
                // later modules to other indices.
                for (int i = 0; i < modules.length(); ++i) {
                    // optJSONArray returns null for a missing or non-array location, which the
                    // next check skips.
                    JSONArray jsonModuleLocation =  modules.getJSONObject(i).optJSONArray("location");
                    // Ignore null module locations
                    if (jsonModuleLocation == null) {
                        continue;
                    }
                    // Only the first inner array of location is read as the list of points.
                    JSONArray jsonPoints = jsonModuleLocation.getJSONArray(0);
                    // Four slots are allocated for every module; any slot not filled below stays
                    // null.
                    StoreMap.Point[] points = new StoreMap.Point[4];

                    // The last point of jsonPoints is not loaded
                    for (int j = 0; j < jsonPoints.length() - 1; ++j) {
                        // A five-point list fills slots 0 to 3; a three-point list fills only 0
                        // and 1, leaving 2 and 3 null.
                        JSONObject jsonPoint =  jsonPoints.getJSONObject(j);
                        StoreMap.Point pointObj = new StoreMap.Point().load(jsonPoint);
                        points[j] = pointObj;
                    }
                    // The four-slot array goes to the module at index i.
                    map.updateModuleLocation(i, points);
                }
                return map;
            }
        };
    }

    /**
     * Return list of all companies allowed to the current user.
     *
     * @return list of company data
     */
    public static ApiMethod<Company[]> getAllCompanies() {
        // Sets no body, and maps each element of data to a Company in order.
        return new ApiMethod<Company[]>(executor, "company.getAll", log) {
            {
                setHttpMethod(HttpMethod.POST);
            }

            @Override
            protected HttpResult doExecute() throws Exception {
                return makeCall(this);
            }

            @Override
            public Company[] constructResult(HttpResult result) throws Exception {
                JSONArray apiResult = result.getBody().getJSONArray("data");
                List<Object> list = new ArrayList<>();
                for (int i = 0; i < apiResult.length(); i++) {
                    list.add(new Company().load(apiResult.getJSONObject(i)));
                }
                return list.toArray(new Company[0]);
            }
        };
    }

    /**
     * Get store data and store map data.
     *
     * @param storeId store id
     * @return store map with modules locations
     */
    public static ApiMethod<StoreMap> getStoreMap(int storeId) {
        // Same parsing as getStoreList, but against report.getStoreMap.
        return new ApiMethod<StoreMap>(executor, "report.getStoreMap", log) {
            {
                setHttpMethod(HttpMethod.POST);
            }

            @Override
            protected HttpResult doExecute() throws Exception {
                setBody(new JSONObject() {{
                    put("store_id", storeId);
                    put("_t_son", "both");
                }});
                return makeCall(this);
            }

            @Override
            public StoreMap constructResult(HttpResult result) throws Exception {
                StoreMap map = new StoreMap().load(result.getBody());
                JSONArray modules = result.getBody().getJSONArray("modules");
                for (int i = 0; i < modules.length(); ++i) {
                    // Unlike getStoreList, this reads location with getJSONArray, so a module
                    // without a location throws and fails the whole call.
                    JSONArray jsonPoints = modules.getJSONObject(i).getJSONArray("location").getJSONArray(0);
                    StoreMap.Point[] points = new StoreMap.Point[4];

                    // The last point of jsonPoints is not loaded
                    for (int j = 0; j < jsonPoints.length() - 1; ++j) {
                        JSONObject jsonPoint =  jsonPoints.getJSONObject(j);
                        StoreMap.Point pointObj = new StoreMap.Point().load(jsonPoint);
                        points[j] = pointObj;
                    }
                    map.updateModuleLocation(i, points);
                }
                return map;
            }
        };
    }

    /**
     * Get store data and store map data as a raw JSON string.
     *
     * @param storeId store id
     * @return response body as string
     */
    public static ApiMethod<String> reportGetStoreMap(int storeId) {
        // Sends the same request as getStoreList, to report.getStoreList, and returns the body as
        // JSON text.
        return new ApiMethod<String>(executor, "report.getStoreList", log) {
            {
                setHttpMethod(HttpMethod.POST);
            }

            @Override
            protected HttpResult doExecute() throws Exception {
                setBody(new JSONObject() {{
                    put("store_id", storeId);
                    put("_t_son", "both");
                }});
                return makeCall(this);
            }

            @Override
            public String constructResult(HttpResult result) throws Exception {
                // toString serializes the parsed body again, so key order and spacing can differ
                // from the text that was received.
                return result.getBody().toString();
            }
        };
    }

    /**
     * Get store data and store map data for a module and thing.
     *
     * @param storeId  store id
     * @param moduleId module id
     * @param thingId  thing id
     * @return store map with modules locations
     */
    public static ApiMethod<StoreMap> getStoreMap(int storeId, int moduleId, int thingId) {
        // Adds module, thing and no_tools to the store request for report.getStoreMap.
        return new ApiMethod<StoreMap>(executor, "report.getStoreMap", log) {
            {
                setHttpMethod(HttpMethod.POST);
            }

            @Override
            protected HttpResult doExecute() throws Exception {
                setBody(new JSONObject() {{
                    put("store_id", storeId);
                    put("module_id", moduleId);
                    put("thing_id", thingId);
                    // no_tools is always sent as true by this overload.
                    put("no_tools", true);
                    put("_t_son", "both");
                }});
                return makeCall(this);
            }

            @Override
            public StoreMap constructResult(HttpResult result) throws Exception {
                // Parsed like the one-argument getStoreMap, including the failure on a module
                // without location.
                StoreMap map = new StoreMap().load(result.getBody());
                JSONArray modules = result.getBody().getJSONArray("modules");
                for (int i = 0; i < modules.length(); ++i) {
                    JSONArray jsonPoints = modules.getJSONObject(i).getJSONArray("location").getJSONArray(0);
                    StoreMap.Point[] points = new StoreMap.Point[4];

                    // The last point of jsonPoints is not loaded
                    for (int j = 0; j < jsonPoints.length() - 1; ++j) {
                        JSONObject jsonPoint =  jsonPoints.getJSONObject(j);
                        StoreMap.Point pointObj = new StoreMap.Point().load(jsonPoint);
                        points[j] = pointObj;
                    }
                    map.updateModuleLocation(i, points);
                }
                return map;
            }
        };
    }


    /**
     * Retrieve device data.
     *
     * @param thingId thing id
     * @return response body as string
     */
    public static ApiMethod<String> thingGet(int thingId) {
        // Same request as getThingData(int), but the body comes back as JSON text.
        return new ApiMethod<String>(executor, "thing.get", log) {
            {
                setHttpMethod(HttpMethod.POST);
            }

            @Override
            protected HttpResult doExecute() throws Exception {
                setBody(new JSONObject() {{
                    put("thing_id", thingId);
                    // check_neighbor is always true here, as in getThingData.
                    put("check_neighbor", true);
                    put("_t_son", "both");
                }});
                return makeCall(this);
            }

            @Override
            public String constructResult(HttpResult result) throws Exception {
                return result.getBody().toString();
            }
        };
    }

    /**
     * Get alarm details.
     *
     * @param alarmId alarm id
     * @return alarm details as string
     */
    public static ApiMethod<String> getAlarmString(int alarmId) {
        // Same request as getAlarm2 and getAlarm; only the return type differs.
        return new ApiMethod<String>(executor, "report.getAlarm2", log) {
            {
                setHttpMethod(HttpMethod.POST);
            }

            @Override
            protected HttpResult doExecute() throws Exception {
                setBody(new JSONObject() {{
                    put("alarm_id", alarmId);
                    put("_t_son", "both");
                }});
                return makeCall(this);
            }

            @Override
            public String constructResult(HttpResult result) throws Exception {
                // The whole reply body is returned as JSON text.
                return result.getBody().toString();
            }
        };
    }

    /**
     * Get alarm details.
     *
     * @param alarmId alarm id
     * @return alarm details
     */
    public static ApiMethod<Alarm> getAlarm2(int alarmId) {
        // Same endpoint, body and parsing as getAlarm below.
        return new ApiMethod<Alarm>(executor, "report.getAlarm2", log) {
            {
                setHttpMethod(HttpMethod.POST);
            }

            @Override
            protected HttpResult doExecute() throws Exception {
                setBody(new JSONObject() {{
                    put("alarm_id", alarmId);
                    put("_t_son", "both");
                }});
                return makeCall(this);
            }

            @Override
            public Alarm constructResult(HttpResult result) throws Exception {
                // The whole reply body is loaded into one Alarm.
                return new Alarm().load(result.getBody());
            }
        };
    }

    /**
     * Get active alarms of the given stores.
     *
     * @param storeIds filter by store id
     * @return alarm list as string
     */
    public static ApiMethod<String> getAlarms(int[] storeIds) {
        // Asks for the alarms of the given stores, with inactive alarms excluded.
        return new ApiMethod<String>(executor, "report.getAlarms2", log) {
            {
                setHttpMethod(HttpMethod.POST);
            }

            @Override
            protected HttpResult doExecute() throws Exception {
                setBody(new JSONObject() {{
                    // new JSONArray with an int array gives a JSON array of numbers, so ids 3 and
                    // 7 give [3,7].
                    put("store_id", new JSONArray(storeIds));
                    put("showInactive", false);
                    put("_t_son", "both");
                }});
                return makeCall(this);
            }

            @Override
            public String constructResult(HttpResult result) throws Exception {
                // The data field is returned via getString, so the caller gets text instead of
                // parsed alarms.
                return result.getBody().getString("data");
            }
        };
    }

    /**
     * Get all alarms for filtered devices.
     *
     * @param storeIds filter by store id
     * @param thingIds filter by array of thing id, ignored when empty
     * @return alarm list
     */
    public static ApiMethod<Alarm[]> getAlarms2(int[] storeIds, int[] thingIds) {
        // Posts to the same endpoint as getAlarms but includes inactive alarms and activity data,
        // and parses each element into an Alarm.
        return new ApiMethod<Alarm[]>(executor, "report.getAlarms2", log) {
            {
                setHttpMethod(HttpMethod.POST);
            }

            @Override
            protected HttpResult doExecute() throws Exception {
                setBody(new JSONObject() {{
                    put("store_id", new JSONArray(storeIds));
                    put("showInactive", true);
                    // An empty thingIds array leaves out the thing filter; thingIds must not be
                    // null because its length is read.
                    if (thingIds.length > 0) {
                        put("thing_id", new JSONArray(thingIds));
                    }
                    put("getActivityData", true);
                    put("_t_son", "both");
                }});
                return makeCall(this);
            }

            @Override
            public Alarm[] constructResult(HttpResult result) throws Exception {
                // Each element of data becomes an Alarm, in the reply's order.
                JSONArray apiResult = result.getBody().getJSONArray("data");
                List<Object> list = new ArrayList<>();
                for (int i = 0; i < apiResult.length(); i++) {
                    list.add(new Alarm().load(apiResult.getJSONObject(i)));
                }
                return list.toArray(new Alarm[0]);
            }
        };
    }

    /**
     * Get alarm details.
     *
     * @param alarmId alarm id
     * @return alarm details
     */
    public static ApiMethod<Alarm> getAlarm(int alarmId) {
        // Identical in endpoint, body and parsing to getAlarm2.
        return new ApiMethod<Alarm>(executor, "report.getAlarm2", log) {
            {
                setHttpMethod(HttpMethod.POST);
            }

            @Override
            protected HttpResult doExecute() throws Exception {
                setBody(new JSONObject() {{
                    put("alarm_id", alarmId);
                    put("_t_son", "both");
                }});
                return makeCall(this);
            }

            @Override
            public Alarm constructResult(HttpResult result) throws Exception {
                return new Alarm().load(result.getBody());
            }
        };
    }

    /**
     * Update ticket status.
     *
     * @param ticketId               ticket id
     * @param status                 new status id
     * @param thingReason            alarm reason
     * @param thingReasonObservation observations
     * @param reasonType             reason type
     * @return status result
     */
    public static ApiMethod<Boolean> setAlarmStatus(int ticketId, int status, String thingReason,
                                                    String thingReasonObservation, String reasonType) {
        // Moves a ticket to a new status id and attaches the feedback.
        return new ApiMethod<Boolean>(executor, "ticket.changeStatus", log) {
            {
                setHttpMethod(HttpMethod.POST);
            }

            @Override
            protected HttpResult doExecute() throws Exception {
                // This body carries no _t_son field, unlike most other bodies here.
                setBody(new JSONObject() {{
                    put("ticket_id", ticketId);
                    put("new_status_id", status);
                    // Reason, observations and reason type sit in a nested feedback object, not at
                    // the top level.
                    put("feedback", new JSONObject() {{
                        put("alarm_reason", thingReason);
                        put("observations", thingReasonObservation);
                        put("reason_type", reasonType);
                    }});
                }});
                return makeCall(this);
            }

            @Override
            public Boolean constructResult(HttpResult result) throws Exception {
                // The result flag is returned; a missing flag throws.
                return result.getBody().getBoolean("result");
            }
        };
    }

    /**
     * Get ticket reason list.
     *
     * @param ticketId ticket id
     * @param skipSgm  sent as the "skipSgm" flag
     * @return reason list as string
     */
    public static ApiMethod<String> getAllTicketReasons(int ticketId, Boolean skipSgm) {
        // Same request as getTicketReasons, returning the data field as text.
        return new ApiMethod<String>(executor, "ticket.getAllTicketReasons", log) {
            {
                setHttpMethod(HttpMethod.POST);
            }

            @Override
            protected HttpResult doExecute() throws Exception {
                setBody(new JSONObject() {{
                    put("ticket_id", ticketId);
                    // skipSgm is sent as given.
                    put("skipSgm", skipSgm);
                }});
                return makeCall(this);
            }

            @Override
            public String constructResult(HttpResult result) throws Exception {
                return result.getBody().getString("data");
            }
        };
    }

    /**
     * Get ticket reason list.
     *
     * @param ticketId ticket id
     * @param skipSgm  sent as the "skipSgm" flag
     * @return reason list
     */
    public static ApiMethod<TicketReason[]> getTicketReasons(int ticketId, Boolean skipSgm) {
        // Same request as getAllTicketReasons, but each element of data is loaded into a
        // TicketReason.
        return new ApiMethod<TicketReason[]>(executor, "ticket.getAllTicketReasons", log) {
            {
                setHttpMethod(HttpMethod.POST);
            }

            @Override
            protected HttpResult doExecute() throws Exception {
                setBody(new JSONObject() {{
                    put("ticket_id", ticketId);
                    put("skipSgm", skipSgm);
                }});
                return makeCall(this);
            }

            @Override
            public TicketReason[] constructResult(HttpResult result) throws Exception {
                JSONArray apiResult = result.getBody().getJSONArray("data");
                List<Object> list = new ArrayList<>();
                for (int i = 0; i < apiResult.length(); i++) {
                    list.add(new TicketReason().load(apiResult.getJSONObject(i)));
                }
                return list.toArray(new TicketReason[0]);
            }
        };
    }

    /**
     * Get roles of user
     *
     * @param userId user id
     * @return user role ids
     */
    public static ApiMethod<int[]> getUserRoles(long userId) {
        // Asks for one user's roles by user id.
        return new ApiMethod<int[]>(executor, "user.roleInfo", log) {
            {
                setHttpMethod(HttpMethod.POST);
            }

            @Override
            protected HttpResult doExecute() throws Exception {
                setBody(new JSONObject() {{
                    put("user_id", userId);
                }});
                return makeCall(this);
            }

            @Override
            public int[] constructResult(HttpResult result) throws Exception {
                JSONArray apiResult = result.getBody().getJSONArray("roles");
                // The array is sized to the roles list, and each entry's role_id is copied in
                // order; a missing role_id throws.
                int[] roleIds = new int[apiResult.length()];
                for (int i = 0; i < apiResult.length(); ++i) {
                    roleIds[i] = apiResult.getJSONObject(i).getInt("role_id");
                }
                return roleIds;
            }
        };
    }

    /**
     * Return all possible reasons for local service orders
     *
     * @return ticket reason list
     */
    public static ApiMethod<TicketReason[]> getLocalServiceOrderReasons() {
        // Sets no body and maps each element of data to a TicketReason.
        return new ApiMethod<TicketReason[]>(executor, "ticket.getLocalServiceOrderReasons", log) {
            {
                setHttpMethod(HttpMethod.POST);
            }

            @Override
            protected HttpResult doExecute() throws Exception {
                return makeCall(this);
            }

            @Override
            public TicketReason[] constructResult(HttpResult result) throws Exception {
                JSONArray apiResult = result.getBody().getJSONArray("data");
                List<Object> list = new ArrayList<>();
                for (int i = 0; i < apiResult.length(); i++) {
                    list.add(new TicketReason().load(apiResult.getJSONObject(i)));
                }
                return list.toArray(new TicketReason[0]);
            }
        };
    }

    /**
     * Return users to mention in ticket comments
     *
     * @return user list to mention
     */
    public static ApiMethod<MentionUser[]> getMentionUsers(int alarmId, int ticketId) {
        // Sends both the alarm id and the ticket id in the body.
        return new ApiMethod<MentionUser[]>(executor, "ticket.usersForMention", log) {
            {
                setHttpMethod(HttpMethod.POST);
            }

            @Override
            protected HttpResult doExecute() throws Exception {
                setBody(new JSONObject() {{
                    put("alarm_id", alarmId);
                    put("ticket_id", ticketId);
                }});
                return makeCall(this);
            }

            @Override
            public MentionUser[] constructResult(HttpResult result) throws Exception {
                // Each element of data becomes a MentionUser, in order.
                JSONArray apiResult = result.getBody().getJSONArray("data");
                List<Object> list = new ArrayList<>();
                for (int i = 0; i < apiResult.length(); i++) {
                    list.add(new MentionUser().load(apiResult.getJSONObject(i)));
                }
                return list.toArray(new MentionUser[0]);
            }
        };
    }


    /**
     * Update token given client locale .
     *
     * @param locale locale
     */
    public static ApiMethod<Void> updateTokenLocale(String locale) {
        // Sends the locale in a body; nothing is read from the reply.
        return new ApiMethod<Void>(executor, "user.updateTokenLocale", log) {
            {
                setHttpMethod(HttpMethod.POST);
            }

            @Override
            protected HttpResult doExecute() throws Exception {
                setBody(new JSONObject() {{
                    put("locale", locale);
                    put("_t_son", "both");
                }});
                return makeCall(this);
            }

            @Override
            public Void constructResult(HttpResult result) throws Exception {
                return null;
            }
        };
    }

    /**
     * Retrieve device data.
     *
     * @param thingId thing id
     * @return thing data
     */
    public static ApiMethod<ThingData> getThingData(int thingId) {
        // Asks for one thing by numeric id, with check_neighbor set.
        return new ApiMethod<ThingData>(executor, "thing.get", log) {
            {
                setHttpMethod(HttpMethod.POST);
            }

            @Override
            protected HttpResult doExecute() throws Exception {
                setBody(new JSONObject() {{
                    put("thing_id", thingId);
                    put("check_neighbor", true);
                    put("_t_son", "both");
                }});
                return makeCall(this);
            }

            @Override
            public ThingData constructResult(HttpResult result) throws Exception {
                // The whole reply body is loaded into one ThingData.
                return new ThingData().load(result.getBody());
            }
        };
    }

    /**
     * Retrieve device data.
     *
     * @param namespaceId namespace id
     * @param instanceId instance id
     * @param fromDevice when true, uses a GET call to device.get
     * @return thing data
     */
    public static ApiMethod<ThingData> getThingData(String namespaceId, String instanceId, Boolean fromDevice) {
        // A null fromDevice is treated as false, which selects thing.get.
        if (fromDevice == null) {
            fromDevice = false;
        }
        // The method name and the request shape both depend on fromDevice.
        String method = fromDevice ? "device.get" : "thing.get";
        if (fromDevice) {
            // device.get sends the two ids as query parameters with the GET method.
            return new ApiMethod<ThingData>(executor, method, log) {
                {
                    setHttpMethod(HttpMethod.GET);
                }

                @Override
                protected HttpResult doExecute() throws Exception {
                    // The query is built again on every execution, as POST bodies are elsewhere.
                    QueryDictionary dictionary = new QueryDictionary();
                    dictionary.put("namespace_id", namespaceId);
                    dictionary.put("instance_id", instanceId);
                    setQuery(dictionary);
                    return makeCall(this);
                }

                @Override
                public ThingData constructResult(HttpResult result) throws Exception {
                    return new ThingData().load(result.getBody());
                }
            };
        } else {
            // thing.get posts the two ids in a body together with check_neighbor.
            return new ApiMethod<ThingData>(executor, method, log) {
                {
                    setHttpMethod(HttpMethod.POST);
                }

                @Override
                protected HttpResult doExecute() throws Exception {
                    setBody(new JSONObject() {{
                        put("namespace_id", namespaceId);
                        put("instance_id", instanceId);
                        put("check_neighbor", true);
                        put("_t_son", "both");
                    }});
                    return makeCall(this);
                }

                @Override
                public ThingData constructResult(HttpResult result) throws Exception {
                    return new ThingData().load(result.getBody());
                }
            };
        }
    }

    /**
     * Retrieve module data.
     *
     * @param namespaceId namespace id
     * @param instanceId instance id
     * @return module data
     */
    public static ApiMethod<Fridge> getModuleData(String namespaceId, String instanceId) {
        // Asks for a module by namespace and instance id and loads the reply into a Fridge.
        return new ApiMethod<Fridge>(executor, "module.get", log) {
            {
                setHttpMethod(HttpMethod.POST);
            }

            @Override
            protected HttpResult doExecute() throws Exception {
                setBody(new JSONObject() {{
                    put("namespace_id", namespaceId);
                    put("instance_id", instanceId);
                    put("_t_son", "both");
                }});
                return makeCall(this);
            }

            @Override
            public Fridge constructResult(HttpResult result) throws Exception {
                return new Fridge().load(result.getBody());
            }
        };
    }

    /**
     * Get modules names of the store
     *
     * @param storeId store id
     * @return list of modules
     */
    public static ApiMethod<List<StoreMap.SMModule>> getModulesNames(String storeId) {
        // Asks for the module names of one store id.
        return new ApiMethod<List<StoreMap.SMModule>>(executor, "module.getNames", log) {
            {
                setHttpMethod(HttpMethod.POST);
            }

            @Override
            protected HttpResult doExecute() throws Exception {
                setBody(new JSONObject() {{
                    // store_id is sent as the given string, not as a number like the int store ids
                    // elsewhere.
                    put("store_id", storeId);
                    put("_t_son", "both");
                }});
                return makeCall(this);
            }

            @Override
            public List<StoreMap.SMModule> constructResult(HttpResult result) throws Exception {
                JSONArray apiResult = result.getBody().getJSONArray("data");
                List<StoreMap.SMModule> list = new ArrayList<>();
                for (int i = 0; i < apiResult.length(); i++) {
                    list.add(new StoreMap.SMModule().load(apiResult.getJSONObject(i)));
                }
                // Returns the list itself, not an array as most other factories do.
                return list;
            }
        };
    }

    /**
     * Returns weekly defrost stats
     *
     * @param thingIds thing ids
     * @return stats by response key
     */
    public static ApiMethod<Map<String, DefrostWeeklyStats>> getDefrostWeeklyStats(int[] thingIds) {
        // Asks for weekly defrost stats of the given thing ids.
        return new ApiMethod<Map<String, DefrostWeeklyStats>>(executor, "report.getDefrostWeeklyStats", log) {
            {
                setHttpMethod(HttpMethod.POST);
            }

            @Override
            protected HttpResult doExecute() throws Exception {
                setBody(new JSONObject() {{
                    put("thing_ids", new JSONArray(thingIds));
                    put("_t_son", "both");
                }});
                return makeCall(this);
            }

            @Override
            public Map<String, DefrostWeeklyStats> constructResult(HttpResult result) throws Exception {
                JSONObject apiResult = result.getBody();
                Iterator<String> iterator = apiResult.keys();
                Map<String, DefrostWeeklyStats> map = new LinkedHashMap<>();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    // Each top-level key maps to its own stats object; a value that is not an
                    // object throws and fails the call.
                    map.put(key, new DefrostWeeklyStats().load(apiResult.getJSONObject(key)));
                }

                return map;
            }
        };
    }

    /**
     * Get list of occurrences for a thing in a certain interval.
     *
     * @param thing_id      thing id
     * @param startDateStr  start date
     * @param endDateStr    end date
     * @return occurrences, latest start time first
     */
    public static ApiMethod<com.zaldaro.syossdk.objects.Occurrence[]> getOccurrencesDetailed(int thing_id, String startDateStr, String endDateStr) {
        // Asks for the occurrences of one thing between two date strings.
        return new ApiMethod<com.zaldaro.syossdk.objects.Occurrence[]>(executor, "report.occurrencesDetailed", log) {
            {
                setHttpMethod(HttpMethod.POST);
            }

            @Override
            protected HttpResult doExecute() throws Exception {
                setBody(new JSONObject() {{
                    put("thing_id", thing_id);
                    put("startDateStr", startDateStr);
                    put("endDateStr", endDateStr);
                    put("_t_son", "both");
                }});
                return makeCall(this);
            }

            @Override
            public com.zaldaro.syossdk.objects.Occurrence[] constructResult(HttpResult result) throws Exception {
                // Each element of data becomes an Occurrence before sorting.
                JSONArray apiResult = result.getBody().getJSONArray("data");
                List<Object> list = new ArrayList<>();
                for (int i = 0; i < apiResult.length(); i++) {
                    list.add(new com.zaldaro.syossdk.objects.Occurrence().load(apiResult.getJSONObject(i)));
                }
                com.zaldaro.syossdk.objects.Occurrence[] occurrences = list.toArray(new com.zaldaro.syossdk.objects.Occurrence[0]);
                // Sorted by start timestamp, newest first: timestamps 100 and 250 put the 250 one
                // at index 0; the timestamp difference is cast to int to form the comparison
                // result.
                Arrays.sort(occurrences, (o1, o2) -> (int)(o2.getStartTime().getTimestamp() - o1.getStartTime().getTimestamp()));

                return occurrences;
            }
        };
    }

    /**
     * Get list of alarms of a thing
     *
     * @param thingId       thing id
     * @return open door alarms
     */
    public static ApiMethod<com.zaldaro.syossdk.objects.OpenDoorAlarm[]> getAlarmList(int thingId) {
        // Asks for the open-door alarms of one thing.
        return new ApiMethod<com.zaldaro.syossdk.objects.OpenDoorAlarm[]>(executor, "report.alarmList", log) {
            {
                setHttpMethod(HttpMethod.POST);
            }

            @Override
            protected HttpResult doExecute() throws Exception {
                // The single id is wrapped in a list so that thing_ids is sent as a one-element
                // JSON array.
                List<Integer> things = new ArrayList<>();
                things.add(thingId);
                setBody(new JSONObject() {{
                    put("thing_ids", new JSONArray(things));
                    put("_t_son", "both");
                }});
                return makeCall(this);
            }

            @Override
            public com.zaldaro.syossdk.objects.OpenDoorAlarm[] constructResult(HttpResult result) throws Exception {
                // The reply is keyed by thing id as text, so thingId 42 reads the array under 42;
                // a missing key throws.
                JSONArray apiResult = result.getBody().getJSONArray(String.valueOf(thingId));
                List<Object> list = new ArrayList<>();
                for (int i = 0; i < apiResult.length(); i++) {
                    list.add(new com.zaldaro.syossdk.objects.OpenDoorAlarm().load(apiResult.getJSONObject(i)));
                }
                return list.toArray(new com.zaldaro.syossdk.objects.OpenDoorAlarm[0]);
            }
        };
    }



    /**
     * Get temperature history of a group of things.
     *
     * @param thingIds      thing ids
     * @param startDate     start date
     * @param endDate       end date
     * @param includeLast   flag to include last temperature
     * @param groupInterval interval to group records
     * @return history per thing, or null when there is no data
     */
    public static ApiMethod<ThingTemperatureHistory[]> getTemperatureHistory(int[] thingIds, String startDate, String endDate, Boolean includeLast, int groupInterval) {
        // Asks for temperature history of several things and groups the records by thing.
        return new ApiMethod<ThingTemperatureHistory[]>(executor, "report.getTemperatureHistory", log) {
            {
                setHttpMethod(HttpMethod.POST);
            }

            @Override
            protected HttpResult doExecute() throws Exception {
                setBody(new JSONObject() {{
                    // Thing ids go as a numeric JSON array under thing_id.
                    put("thing_id", new JSONArray(thingIds));
                    put("startDate", startDate);
                    put("endDate", endDate);
                    // includeLast and groupInterval are sent as strings, such as true and 15, not
                    // as JSON boolean and number; a null includeLast becomes the text null.
                    put("includeLast", String.valueOf(includeLast));
                    put("groupInterval", String.valueOf(groupInterval));
                    put("_t_son", "both");
                }});
                return makeCall(this);
            }

            @Override
            public ThingTemperatureHistory[] constructResult(HttpResult result) throws Exception {
                JSONObject apiResult = result.getBody();
                // Every top-level value is read with getString into a map; data holds JSON text
                // that is parsed again below.
                Iterator<String> iterator = apiResult.keys();
                Map<String, String> map = new LinkedHashMap<>();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    map.put(key, apiResult.getString(key));
                }

                // Without data the method returns null, not an empty array.
                if (map.get("data") == null) {
                    return null;
                }

                // The data text is parsed into an object keyed by thing id.
                JSONObject dataObject = new JSONObject(Objects.requireNonNull(map.get("data")));
                List<Object> list = new ArrayList<>();
                // Walks the requested ids, not the reply's keys, so the output follows request
                // order and holds only ids found in data: asking for 1, 2 and 3 with data holding
                // 3 and 1 gives two entries, 1 then 3.
                for (int thingId : thingIds) {
                    String key = Integer.toString(thingId);
                    if (dataObject.has(key)) {
                        JSONArray thingHistoryArray = dataObject.getJSONArray(key);
                        List<Object> thingHistoryList = new ArrayList<>();
                        for (int i = 0; i < thingHistoryArray.length(); i++) {
                            // A record that fails to load is printed and dropped, so one bad
                            // record does not fail the whole thing.
                            try {
                                thingHistoryList.add(
                                        new TemperatureHistory().load(
                                                thingHistoryArray.getJSONObject(i))
                                );
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Each entry pairs the id as text with the records that loaded.
                        list.add(new ThingTemperatureHistory(key, thingHistoryList.toArray(new TemperatureHistory[0])));
                    }
                }

                return list.toArray(new ThingTemperatureHistory[0]);
            }
        };
    }

    /**
     * Get temperature history of one device.
     * When the data holds several series, missing temperatures of the first one are filled from the others.
     */
    public static ApiMethod<TemperatureHistory[]> getTemperatureHistory(int deviceId, String startDate, String endDate, Boolean includeLast, int groupInterval) {
        // Asks for one device's history and returns a single list of records.
        return new ApiMethod<TemperatureHistory[]>(executor, "report.getTemperatureHistory", log) {
            {
                setHttpMethod(HttpMethod.POST);
            }

            @Override
            protected HttpResult doExecute() throws Exception {
                setBody(new JSONObject() {{
                    // device_id is sent as a string, unlike the numeric thing ids of the other
                    // overload.
                    put("device_id", String.valueOf(deviceId));
                    put("startDate", startDate);
                    put("endDate", endDate);
                    put("includeLast", String.valueOf(includeLast));
                    put("groupInterval", String.valueOf(groupInterval));
                    put("_t_son", "both");
                }});
                return makeCall(this);
            }

            @Override
            public TemperatureHistory[] constructResult(HttpResult result) throws Exception {
                JSONObject apiResult = result.getBody();
                Iterator<String> iterator = apiResult.keys();
                Map<String, String> map = new LinkedHashMap<>();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    map.put(key, apiResult.getString(key));
                }

                // Missing data yields an empty array here, while the multi-thing overload returns
                // null.
                if (map.get("data") == null) {
                    return new TemperatureHistory[0];
                }

                JSONObject dataObject = new JSONObject(Objects.requireNonNull(map.get("data")));
                JSONArray thingHistoryArray = new JSONArray();

                // With more than one series, the first non-empty array becomes the base and the
                // later ones only fill its gaps.
                if(dataObject.length()>1){
                    // Which series counts as first depends on the order keys() yields, not on any
                    // key's value.
                    Iterator<String> keys = dataObject.keys();
                    while(keys.hasNext() ){
                        String firstKey = keys.next();
                        // An empty array counts as no base yet, so the next key's array takes its
                        // place.
                        if (thingHistoryArray.length()==0) {
                            thingHistoryArray = dataObject.getJSONArray(firstKey);
                            continue;
                        }
                        JSONArray dataArray = dataObject.getJSONArray(firstKey);

                        // Walks the later array by index: where the base entry's temperature
                        // string is null and the later one is not, the base slot is replaced, so
                        // base [null, 5.0] with later [3.0, 4.0] gives [3.0, 5.0].
                        for (int i = 0;i<dataArray.length();i++){
                            if(thingHistoryArray.getJSONObject(i).getString("temperature").equals("null")) {
                                JSONObject dataElem = dataArray.getJSONObject(i);
                                if(!dataElem.getString("temperature").equals("null")) {
                                    thingHistoryArray.put(i,dataElem);
                                }
                            }
                        }
                    }
                }
                else {
                    // With zero or one series, the series is used only when its key is the device
                    // id; anything else gives an empty result.
                    if (!dataObject.has(String.valueOf(deviceId))) {
                        return new TemperatureHistory[0];
                    }
                    thingHistoryArray = dataObject.getJSONArray(String.valueOf(deviceId));
                }
                // Records load one by one, and failures are printed and skipped as in the
                // multi-thing overload.
                List<Object> thingHistoryList = new ArrayList<>();
                for (int i = 0; i < thingHistoryArray.length(); i++) {
                    try {
                        thingHistoryList.add(
                                new TemperatureHistory().load(
                                        thingHistoryArray.getJSONObject(i))
                        );
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return thingHistoryList.toArray(new TemperatureHistory[0]);
            }
        };
    }

    /**
     * Get user surveys
     **/
    public static ApiMethod<UserSurvey[]> getUserSurveysObjects() {
        // No HTTP method is set, so ApiMethod's default applies, unlike the POST factories around
        // it.
        return new ApiMethod<UserSurvey[]>(executor, "survey.getUserSurveys", log) {
            @Override
            protected HttpResult doExecute() throws Exception {
                setBody(new JSONObject() {{
                    put("_t_son", "both");
                }});
                return makeCall(this);
            }

            @Override
            public UserSurvey[] constructResult(HttpResult result) throws Exception {
                // Each element of data becomes a UserSurvey, in order.
                JSONArray apiResult = result.getBody().getJSONArray("data");
                List<Object> list = new ArrayList<>();
                for (int i = 0; i < apiResult.length(); i++) {
                    list.add(new UserSurvey().load(apiResult.getJSONObject(i)));
                }
                return list.toArray(new UserSurvey[0]);
            }
        };
    }

    /**
     * Answer survey
     *
     * @param surveyId user_survey_id
     * @param response response object
     * @return result boolean
     */
    public static ApiMethod<Boolean> surveyRespond(int surveyId, JSONObject response) {
        // The caller's response object is nested unchanged under response, next to the survey id.
        return new ApiMethod<Boolean>(executor, "survey.respond", log) {
            {
                setHttpMethod(HttpMethod.POST);
            }

            @Override
            protected HttpResult doExecute() throws Exception {
                setBody(new JSONObject() {{
                    put("user_survey_id", surveyId);
                    put("response", response);
                    put("_t_son", "both");
                }});
                return makeCall(this);
            }

            @Override
            public Boolean constructResult(HttpResult result) throws Exception {
                return result.getBody().getBoolean("result");
            }
        };
    }

    /**
     * Get list of all tickets of a thing
     *
     * @param thingId       thing id
     * @return tickets as string
     */
    public static ApiMethod<String> getAllTickets(int thingId) {
        // Asks for all tickets of one thing and returns data as text.
        return new ApiMethod<String>(executor, "ticket.getAll", log) {
            {
                setHttpMethod(HttpMethod.POST);
            }

            @Override
            protected HttpResult doExecute() throws Exception {
                // The single id is sent as a one-element array under thing_id.
                int[] thingIds = {thingId};
                setBody(new JSONObject() {{
                    put("thing_id", new JSONArray(thingIds));
                    put("_t_son", "both");
                }});
                return makeCall(this);
            }

            @Override
            public String constructResult(HttpResult result) throws Exception {
                return result.getBody().getString("data");
            }
        };
    }

    /**
     * Get data of notifications
     *
     * @param startDate      start date, skipped when null
     * @param startTicketIds start ids, skipped when null
     * @return user notifications
     */
    public static ApiMethod<com.zaldaro.syossdk.objects.UserNotification[]> getUserNotifications(String startDate, JSONObject startTicketIds) {
        // Asks for the user's notifications, optionally from a start date and start ids.
        return new ApiMethod<com.zaldaro.syossdk.objects.UserNotification[]>(executor, "report.getUserNotifications", log) {
            {
                setHttpMethod(HttpMethod.POST);
            }

            @Override
            protected HttpResult doExecute() throws Exception {
                setBody(new JSONObject() {{
                    // A null start date or null start ids leaves that key out of the body instead
                    // of sending JSON null.
                    if (startDate != null) {
                        put("start_date", startDate);
                    }
                    if (startTicketIds != null) {
                        put("start_ids", startTicketIds);
                    }
                    put("_t_son", "both");
                }});
                return makeCall(this);
            }

            @Override
            public com.zaldaro.syossdk.objects.UserNotification[] constructResult(HttpResult result) throws Exception {
                // Each element of data becomes a UserNotification, in order.
                JSONArray apiResult = result.getBody().getJSONArray("data");
                List<Object> list = new ArrayList<>();
                for (int i = 0; i < apiResult.length(); i++) {
                    list.add(new com.zaldaro.syossdk.objects.UserNotification().load(apiResult.getJSONObject(i)));
                }
                return list.toArray(new UserNotification[0]);
            }
        };
    }

    /**
     * Get list of ticket statuses
     *
     * @return ticket statuses
     */
    public static ApiMethod<TicketStatus[]> getStatuses() {
        // ticket_type is fixed to break, so only that type's statuses are asked for.
        return new ApiMethod<TicketStatus[]>(executor, "ticket.getStatuses", log) {
            {
                setHttpMethod(HttpMethod.POST);
            }

            @Override
            protected HttpResult doExecute() throws Exception {
                setBody(new JSONObject() {{
                    put("ticket_type", "break");
                    put("_t_son", "both");
                }});
                return makeCall(this);
            }

            @Override
            public TicketStatus[] constructResult(HttpResult result) throws Exception {
                // Each element of data becomes a TicketStatus.
                JSONArray apiResult = result.getBody().getJSONArray("data");
                List<Object> list = new ArrayList<>();
                for (int i = 0; i < apiResult.length(); i++) {
                    list.add(new TicketStatus().load(apiResult.getJSONObject(i)));
                }
                return list.toArray(new TicketStatus[0]);
            }
        };
    }


    /**
     * Update Module nickname.
     *
     * @param moduleId module id
     * @param nickName new nickname to set.
     * @return result true|false
     */
    public static ApiMethod<Boolean> editNickname(int moduleId, String nickName) {
        // Delegates with a null thingId, which selects module.editNickname and leaves thing_id out
        // of the body.
        return editNickname(moduleId, null, nickName);
    }

    /**
     * Update Thing nickname.
     *
     * @param moduleId module id
     * @param thingId thing id
     * @param nickName new nickname to set.
     * @return result true|false
     */
    public static ApiMethod<Boolean> editThingNickname(int moduleId, int thingId, String nickName) {
        // Passes the thing id, which selects module.editThingNickname and adds thing_id.
        return editNickname(moduleId, thingId, nickName);
    }

    // Integer parameters let null stand for the module-only case; the public int overloads autobox
    // their arguments.
    private static ApiMethod<Boolean> editNickname(Integer moduleId, Integer thingId, String nickName) {
        // The endpoint is chosen once, when the method is created, from whether thingId is null.
        String method = thingId == null ? "module.editNickname" : "module.editThingNickname";
        return new ApiMethod<Boolean>(executor, method, log) {
            {
                setHttpMethod(HttpMethod.POST);
            }

            @Override
            protected HttpResult doExecute() throws Exception {
                setBody(new JSONObject() {{
                    put("module_id", moduleId);
                    // thing_id is added only for the thing variant, so both endpoints share one
                    // body builder.
                    if (thingId != null) {
                        put("thing_id", thingId);
                    }
                    put("nickname", nickName);
                }});
                return makeCall(this);
            }

            @Override
            public Boolean constructResult(HttpResult result) throws Exception {
                // The result flag is returned; a missing flag throws.
                return result.getBody().getBoolean("result");
            }
        };
    }

    /**
     * Get deactivation request message.
     *
     * @return message associated with the deactivation
     */
    public static ApiMethod<String> beginDeactivation() {
        // Sets no body; the reply's message text is returned, and a missing message throws.
        return new ApiMethod<String>(executor, "user.beginDeactivation", log) {
            {
                setHttpMethod(HttpMethod.POST);
            }

            @Override
            protected HttpResult doExecute() throws Exception {
                return makeCall(this);
            }

            @Override
            public String constructResult(HttpResult result) throws Exception {
                return result.getBody().getString("message");
            }
        };
    }


    /**
     * Get things stats
     * @param storeIds store ids
     * @return stat values by key
     */
    public static ApiMethod<Map<String, Integer>> getThingsStat(int[] storeIds) {
        // Asks for thing statistics of the given stores.
        return new ApiMethod<Map<String, Integer>>(executor, "report.getThingsStat", log) {
            {
                setHttpMethod(HttpMethod.POST);
            }

            @Override
            protected HttpResult doExecute() throws Exception {
                setBody(new JSONObject() {{
                    put("store_id", new JSONArray(storeIds));
                    put("_t_son", "both");
                }});
                return makeCall(this);
            }

            @Override
            public Map<String, Integer> constructResult(HttpResult result) throws Exception {
                JSONObject apiResult = result.getBody();
                Iterator<String> iterator = apiResult.keys();
                Map<String, Integer> map = new LinkedHashMap<>();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    // optInt yields 0 for a missing or non-numeric value instead of failing, so a
                    // text value is stored as 0.
                    map.put(key, apiResult.optInt(key));
                }

                return map;
            }
        };
    }

    /**
     * getAlarmsCount
     * @param storeIds store ids
     * @return counts by key, "oee" as a rounded percentage
     */
    public static ApiMethod<Map<String, Integer>> getAlarmsCount(int[] storeIds) {
        // Asks for alarm counts of the given stores and turns oee into a percentage.
        return new ApiMethod<Map<String, Integer>>(executor, "report.getAlarmsCount", log) {
            {
                setHttpMethod(HttpMethod.POST);
            }

            @Override
            protected HttpResult doExecute() throws Exception {
                setBody(new JSONObject() {{
                    put("store_id", new JSONArray(storeIds));
                    put("_t_son", "both");
                }});
                return makeCall(this);
            }

            @Override
            public Map<String, Integer> constructResult(HttpResult result) throws Exception {
                JSONObject apiResult = result.getBody();
                Iterator<String> iterator = apiResult.keys();
                Map<String, Integer> map = new LinkedHashMap<>();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    // oee is taken as a fraction and turned into a rounded percentage, so 0.734
                    // gives 73 and 0.5 gives 50; a non-numeric oee reads as NaN, which Math.round
                    // turns into 0.
                    if (key.equals("oee")) {
                        map.put(key, (int) Math.round(apiResult.optDouble(key) * 100));

                    }
                    else {
                        // Other keys use optInt, so a non-numeric value is stored as 0.
                        map.put(key, apiResult.optInt(key));
                    }
                }

                return map;
            }
        };
    }


    /**
     * get Favorites
     * @param storeIds store ids
     * @return favorite things
     */
    public static ApiMethod<ThingFavorite[]> getFavorites(int[] storeIds) {
        // Asks for the favorite things of the given stores.
        return new ApiMethod<ThingFavorite[]>(executor, "report.getFavorites", log) {
            {
                setHttpMethod(HttpMethod.POST);
            }

            @Override
            protected HttpResult doExecute() throws Exception {
                setBody(new JSONObject() {{
                    put("store_id", new JSONArray(storeIds));
                    put("_t_son", "both");
                }});
                return makeCall(this);
            }

            @Override
            public ThingFavorite[] constructResult(HttpResult result) throws Exception {
                // Each element of data becomes a ThingFavorite, in order.
                JSONArray apiResult = result.getBody().getJSONArray("data");
                List<Object> list = new ArrayList<>();
                for (int i = 0; i < apiResult.length(); i++) {
                    list.add((new ThingFavorite()).load(apiResult.getJSONObject(i)));
                }
                return list.toArray(new ThingFavorite[0]);
            }
        };
    }


    /**
     * get status of favorite asset
     * @param thingId thing id
     * @return boolean
     */
    public static ApiMethod<Boolean> getFavoriteStatus(int thingId) {
        // Asks whether one thing is a favorite; the answer is the result flag.
        return new ApiMethod<Boolean>(executor, "favorite.get", log) {
            {
                setHttpMethod(HttpMethod.POST);
            }

            @Override
            protected HttpResult doExecute() throws Exception {
                setBody(new JSONObject() {{
                    put("thing_id", thingId);
                    put("_t_son", "both");
                }});
                return makeCall(this);
            }

            @Override
            public Boolean constructResult(HttpResult result) throws Exception {
                return result.getBody().getBoolean("result");
            }
        };
    }


    /**
     * set status of favorite asset
     * @param thingId thing id
     * @param status favorite status
     * @return boolean
     */
    public static ApiMethod<Boolean> setFavoriteStatus(int thingId, Boolean status) {
        // status is put as a Boolean, so true and false are sent as JSON booleans.
        return new ApiMethod<Boolean>(executor, "favorite.set", log) {
            {
                setHttpMethod(HttpMethod.POST);
            }

            @Override
            protected HttpResult doExecute() throws Exception {
                setBody(new JSONObject() {{
                    put("thing_id", thingId);
                    put("status", status);
                    put("_t_son", "both");
                }});
                return makeCall(this);
            }

            @Override
            public Boolean constructResult(HttpResult result) throws Exception {
                return result.getBody().getBoolean("result");
            }
        };
    }


    /**
     * Get Module Client Types
     * @return client module types
     */
    public static ApiMethod<ClientModuleType[]> getClientModuleTypes() {
        // Sends showInactive as false, so only active module types are asked for.
        return new ApiMethod<ClientModuleType[]>(executor, "module.getClientModuleTypes", log) {
            {
                setHttpMethod(HttpMethod.POST);
            }

            @Override
            protected HttpResult doExecute() throws Exception {
                setBody(new JSONObject() {{
                    put("showInactive", false);
                    put("_t_son", "both");
                }});
                return makeCall(this);
            }

            @Override
            public ClientModuleType[] constructResult(HttpResult result) throws Exception {
                // Each element of data becomes a ClientModuleType.
                JSONArray apiResult = result.getBody().getJSONArray("data");
                List<Object> list = new ArrayList<>();
                for (int i = 0; i < apiResult.length(); i++) {
                    list.add(new ClientModuleType().load(apiResult.getJSONObject(i)));
                }
                return list.toArray(new ClientModuleType[0]);
            }
        };
    }


    /**
     * get getEquipmentsHealthData
     * @param storeIds store ids
     * @param alarmType alarm type, skipped when null
     * @return equipment data, empty when the response cannot be read
     */
    public static ApiMethod<StoreEquipmentData[]> getEquipmentsHealthData(int[] storeIds, String alarmType, boolean deviceOnly) {
        // Asks for equipment health data of the given stores, optionally filtered by alarm type.
        return new ApiMethod<StoreEquipmentData[]>(executor, "report.getEquipmentsHealthData", log) {
            {
                setHttpMethod(HttpMethod.POST);
            }

            @Override
            protected HttpResult doExecute() throws Exception {
                setBody(new JSONObject() {{
                    put("store_id", new JSONArray(storeIds));
                    // A null alarmType leaves the key out; device_only is always sent.
                    if (alarmType != null) {
                        put("alarm_type", alarmType);
                    }
                    put("device_only", deviceOnly);
                    put("_t_son", "both");
                }});
                return makeCall(this);
            }

            @Override
            public StoreEquipmentData[] constructResult(HttpResult result) throws Exception {
                // Any failure while reading data, such as a missing field or an element that fails
                // to load, yields an empty array instead of an error, so callers see the same
                // result as a store without equipment.
                try {
                    JSONArray apiResult = result.getBody().getJSONArray("data");
                    List<Object> list = new ArrayList<>();
                    for (int i = 0; i < apiResult.length(); i++) {
                        list.add((new StoreEquipmentData()).load(apiResult.getJSONObject(i)));
                    }
                    return list.toArray(new StoreEquipmentData[0]);
                }
                catch  (Exception e) {
                    return new StoreEquipmentData[0];
                }
            }
        };
    }


    /**
     * get getEquipmentPath
     * @param thingId thing id
     * @return EquipmentCoordinates
     */
    public static ApiMethod<EquipmentCoordinates[]> getEquipmentPath(int thingId, String start, String end) {
        // Asks for the coordinates of one thing between the start and end strings.
        return new ApiMethod<EquipmentCoordinates[]>(executor, "report.getEquipmentPath", log) {
            {
                setHttpMethod(HttpMethod.POST);
            }

            @Override
            protected HttpResult doExecute() throws Exception {
                setBody(new JSONObject() {{
                    put("thing_id", thingId);
                    put("start_date", start);
                    put("end_date", end);
                    put("_t_son", "both");
                }});
                return makeCall(this);
            }

            @Override
            public EquipmentCoordinates[] constructResult(HttpResult result) throws Exception {
                // Each element of data becomes an EquipmentCoordinates, in order.
                JSONArray apiResult = result.getBody().getJSONArray("data");
                List<Object> list = new ArrayList<>();
                for (int i = 0; i < apiResult.length(); i++) {
                    list.add((new EquipmentCoordinates()).load(apiResult.getJSONObject(i)));
                }
                return list.toArray(new EquipmentCoordinates[0]);
            }
        };
    }


    /**
     * get getMediaTemp
     * @param thingIds thing ids
     * @return map of values, null where the value is not a number
     */
    public static ApiMethod<Map<String, Double>> getMediaTemp(int[] thingIds, String startDate, Integer interval, boolean showUndefined) {
        // Asks for a value per thing id from a start date, with an optional interval.
        return new ApiMethod<Map<String, Double>>(executor, "report.getMediaTemp", log) {
            {
                setHttpMethod(HttpMethod.POST);
            }

            @Override
            protected HttpResult doExecute() throws Exception {
                setBody(new JSONObject() {{
                    put("thing_ids", new JSONArray(thingIds));
                    put("start_date", startDate);
                    // A null interval leaves the key out of the body.
                    if (interval != null) {
                        put("interval", interval);
                    }
                    put("show_undefined", showUndefined);
                    put("_t_son", "both");
                }});
                return makeCall(this);
            }

            @Override
            public Map<String, Double> constructResult(HttpResult result) throws Exception {
                JSONObject apiResult = result.getBody();
                Iterator<String> iterator = apiResult.keys();
                Map<String, Double> map = new LinkedHashMap<>();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    // optDouble gives NaN for a missing or non-numeric value; such keys stay in
                    // the map with a null value, so a reply with a set to 1.5 and b set to text
                    // gives a mapped to 1.5 and b to null.
                    Double value = apiResult.optDouble(key);
                    if (value.isNaN()) {
                        map.put(key, null);
                        continue;
                    }
                    map.put(key, value);
                }
                return map;
            }
        };
    }


    /**
     * get getAlarmDisableReasons
     * @return alarm disable reasons
     */
    public static ApiMethod<AlarmDisableReason[]> getAlarmDisableReasons() {
        // Asks for the list of reasons an alarm can be disabled with.
        return new ApiMethod<AlarmDisableReason[]>(executor, "thing.getAlarmDisableReasons", log) {
            {
                setHttpMethod(HttpMethod.POST);
            }

            @Override
            protected HttpResult doExecute() throws Exception {
                setBody(new JSONObject() {{
                    put("_t_son", "both");
                }});
                return makeCall(this);
            }

            @Override
            public AlarmDisableReason[] constructResult(HttpResult result) throws Exception {
                // Each element of data becomes an AlarmDisableReason.
                JSONArray apiResult = result.getBody().getJSONArray("data");
                List<Object> list = new ArrayList<>();
                for (int i = 0; i < apiResult.length(); i++) {
                    list.add((new AlarmDisableReason()).load(apiResult.getJSONObject(i)));
                }
                return list.toArray(new AlarmDisableReason[0]);
            }
        };
    }


    /**
     * set mute on asset; a disabledTime of -1 sends a null disabled_time
     * @return result boolean
     */
    public static ApiMethod<Boolean> setAlarmsEnabled(int thingId, int disabledTime, String reason, String comment) {
        // Sets the alarm state of one thing, with a duration, reason and comment.
        return new ApiMethod<Boolean>(executor, "thing.setAlarmsEnabled", log) {
            {
                setHttpMethod(HttpMethod.POST);
            }

            @Override
            protected HttpResult doExecute() throws Exception {
                setBody(new JSONObject() {{
                    put("thing_id", thingId);
                    // Only -1 takes the other branch; any other value, including 0, sends the
                    // time, the reason as status, and the comment.
                    if (disabledTime != -1) {
                        put("disabled_time", disabledTime);
                        put("status", reason);
                        put("comment", comment);
                    }
                    else {
                        // JSONObject.NULL is needed because put with a plain null would remove the
                        // key instead of sending it; in this branch reason and comment are not
                        // sent.
                        put("disabled_time", JSONObject.NULL);
                    }
                    put("_t_son", "both");
                }});
                return makeCall(this);
            }

            @Override
            public Boolean constructResult(HttpResult result) throws Exception {
                // The result flag is returned; a missing flag throws.
                return result.getBody().getBoolean("result");
            }
        };
    }
}

/*
 * Client side of a remote REST service, plus a UDP channel for sending stored beacon events in
 * bulk. Each static factory returns an anonymous ApiMethod (or DownloadTask) subclass tied to one
 * of four executors. Its initializer sets the HTTP verb and the query or body, doExecute routes
 * the request through makeCall, and constructResult turns the response body into a typed value.
 * makeCall builds the URL from the current singleton's endpoint, the auth token and the dotted
 * method path, and retries once after token recovery. sendBeaconEvents packs protobuf events into
 * size-capped UDP packets, sends each through sendUDPPacket, and gathers per-beacon OTA and
 * device-command requests from the replies.
 */
package com.sellavia.beacon;

import android.util.Base64;
import android.util.Pair;

import com.google.protobuf.InvalidProtocolBufferException;
import com.zaldaro.syossdk.Client;
import com.zaldaro.syossdk.Logger;
import com.zaldaro.utils.SyosDescriptor;
import com.zaldaro.utils.firmware.OtaFirmware;
import com.sellavia.beacon.restapi.API;
import com.zaldaro.syossdk.restapi.ApiEndPoint;
import com.sellavia.beacon.restapi.ApiException;
import com.sellavia.beacon.restapi.ApiHttpConnection;
import com.sellavia.beacon.restapi.ApiMethod;
import com.sellavia.beacon.restapi.HttpMethod;
import com.sellavia.beacon.restapi.HttpResult;
import com.sellavia.beacon.restapi.JsonValue;
import com.sellavia.beacon.restapi.QueryDictionary;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the endpoint of one environment; the static singleton decides which environment every
 * factory method below talks to, because makeCall and the UDP and download paths all read
 * getInstance().getEnvironment() at call time.
 */
public class BesashiApi extends API {
    /**
     * Soft cap on the summed raw bytes of the source events in one UDP packet; the protobuf
     * envelope (sequence, token, phone state) is not counted, and the first event of a packet is
     * always admitted even when it alone exceeds the cap. Example: events of 400, 400 and 300
     * bytes give a first packet of the first two (800), because 800 + 300 = 1100 reaches the cap.
     */
    public static final int UDP_MAX_SIZE = 1024;
    private BesashiApiEndPoint env;
    public final static BesashiApiEndPoint[] environments = new BesashiApiEndPoint[]{
            new BesashiApiEndPoint(ApiEndPoint.EndPointType.PROD, "https", "api.service.example", "/restapi", 7777, 443, "data.service.example"),
            new BesashiApiEndPoint(ApiEndPoint.EndPointType.STAGE, "https", "stage.service.example", "/restapi", 7777, 443, "data.service.example"),
    };
    /**
     * These executors are handed to the ApiMethod and DownloadTask constructors below. The general
     * pool has five threads; each of the others is a single-thread pool, which runs what is
     * submitted to it one task at a time: login and logout; accelerometer, device-command and
     * push-token calls; and payload decoding.
     */
    public static Executor executor = Executors.newFixedThreadPool(5);
    public static Executor accDataExecutor = Executors.newFixedThreadPool(1);
    public static Executor beaconFastDecodeExecutor = Executors.newFixedThreadPool(1);
    public static Executor loginExecutor = Executors.newFixedThreadPool(1);

    /**
     * Sequence number for outgoing UDP packets; read and advanced only inside the synchronized
     * getNextPacketId.
     */
    private static int mPacketId = 0;

    /**
     * Typed as API and cast back in getInstance. It is volatile so the unlocked first check in
     * getInstance sees a fully built object; getInstance and replaceInstance both lock on
     * API.class.
     */
    private static volatile API instance = null;

    protected final static Logger log = Logger.getLogger(BesashiApi.class);
    /**
     * Maps any status outside 200..299 to an ApiException built from the JSON body's "message" and
     * "subject"; if the body is not JSON, the whole body becomes the message, with subject
     * "BesashiApi". Returning null for 2xx responses signals that there is no error. Example: 404
     * with body {"message":"m","subject":"s"} gives ApiException("m", "s", body).
     */
    private static ApiHttpConnection.ExceptionParser ep = (responseCode, response) -> {
        if (responseCode < 200 || responseCode > 299) {
            try {
                JSONObject err = new JSONObject(response);
                return new ApiException(err.optString("message"), err.optString("subject"), response);
            } catch (Exception e) {
                return new ApiException(response, "BesashiApi", response);
            }
        } else return null;
    };

    /**
     * The three JsonValue-annotated fields are marked for JSON mapping by jsonName; scheme and
     * timeServer carry no annotation.
     */
    public static class BesashiApiEndPoint extends ApiEndPoint {
        @JsonValue(jsonName = "rawHost")
        private String rawHost;
        @JsonValue(jsonName = "udpPort")
        private int udpPort;
        @JsonValue(jsonName = "tcpPort")
        private int tcpPort;
        private String scheme;
        private String timeServer;


        public BesashiApiEndPoint(EndPointType type, String scheme, String host, String path, long udpPort, long tcpPort, String timeServer) {
            super(type, scheme + "://" + host + ":" + tcpPort + path);
            this.rawHost = host;
            this.scheme = scheme;
            this.udpPort = (int) udpPort;
            this.tcpPort = (int) tcpPort;
            this.timeServer = timeServer;
        }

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


    /**
     * Double-checked lazy creation with the first entry of environments; once replaceInstance has
     * run, the replacement is returned instead.
     */
    public static BesashiApi getInstance() {
        if (instance == null) {
            synchronized (API.class) {
                if (instance == null) {
                    instance = new BesashiApi(environments[0]);
                }
            }
        }
        return (BesashiApi) instance;
    }

    public BesashiApiEndPoint getEnvironment() {
        return env;
    }

    public BesashiApi(BesashiApiEndPoint endPoint) {
        this.env = endPoint;
    }

    /**
     * Builds the new instance, copies the old instance's callbacks onto it, and removes the old
     * one before publishing. Everything happens under the same API.class lock as getInstance, so
     * the getInstance call at the end returns the new object, and later calls pick up its
     * endpoint.
     */
    public static BesashiApi replaceInstance(BesashiApiEndPoint endPoint) {
        synchronized (API.class) {
            BesashiApi newInstance = new BesashiApi(endPoint);
            if (instance != null) {
                newInstance.setCallbacks(instance.getCallbacks());
                removeInstance(instance);
            }
            BesashiApi.instance = newInstance;
            return getInstance();
        }
    }


    /**
     * Sends one request and, when allowed, retries once after token recovery. The URL is
     * endpoint/token/path with the method path's dots turned into slashes, followed by the query
     * pairs in the dictionary's key order. Example: "user.getCurrent" with endpoint E, token T and
     * query app_version=v gives "E/T/user/getCurrent?app_version=v". Errors come from the ep
     * parser.
     */
    protected static HttpResult makeCall(ApiMethod method) throws Exception {
        AuthManager am = AuthManager.getInstance();
        // A per-method token override wins over AuthManager's current token; logout uses this to
        // end a specific session.
        String token = method.getTokenOverride() == null ? am.getApiToken() : method.getTokenOverride();
        String endPoint = String.format("%s/%s/%s", getInstance().getEnvironment().getEndpoint(), token, method.getPath().replace(".", "/"));

        StringBuilder path = new StringBuilder();
        if (method.getQuery() != null && method.getQuery().size() > 0) {
            for (String s : method.getQuery().keySet()) {
                path.append(s);
                path.append("=");
                path.append(method.getQuery().get(s));
                path.append("&");
            }
            // Drops the trailing "&" left by the loop; this is reached only when at least one pair
            // was appended, so the length is never below one.
            path.setLength(path.length() - 1);
        }
        // The "?" separator is added only when there are query pairs; otherwise the URL is the
        // bare endpoint.
        if (path.length() != 0) {
            path.insert(0, endPoint + "?");
        } else {
            path.append(endPoint);
        }


        try {
            return ApiHttpConnection.run(path.toString(), method, ep);
        } catch (Exception e) {
            // Methods built with recovery off, such as login and logout, surface the first failure
            // unchanged.
            if (!method.isShouldRecoverToken()) {
                throw e;
            }
            //Если ошибка не связана с токеном, восстанавливать нечего
            if (!AuthManager.isRecoverableTokenError(e)) {
                throw e;
            }
            HttpResult httpResult;
            // With no override this is the token that went into the failed URL; with an override
            // it is AuthManager's current token at this moment.
            String usedToken = method.getTokenOverride() == null ? token : am.getApiToken();
            // Serializes recovery across threads. If another thread has already replaced the token
            // since this call's token was read, usedToken no longer matches, recovery is skipped,
            // and the call simply retries with the fresh token. Example: two calls fail with token
            // A; the first recovers to B, and the second sees B, skips recoverToken and retries
            // with B.
            synchronized (BesashiApi.class) {
                try {
                    if (usedToken.equals(am.getApiToken())) {
                        am.recoverToken(e);
                    }

                    // Rebuilds the URL exactly as at the top of the method, now with the possibly
                    // refreshed token.
                    token = method.getTokenOverride() == null ? am.getApiToken() : method.getTokenOverride();
                    endPoint = String.format("%s/%s/%s", getInstance().getEnvironment().getEndpoint(), token, method.getPath().replace(".", "/"));

                    path = new StringBuilder();
                    if (method.getQuery() != null && method.getQuery().size() > 0) {
                        for (String s : method.getQuery().keySet()) {
                            path.append(s);
                            path.append("=");
                            path.append(method.getQuery().get(s));
                            path.append("&");
                        }
                        path.setLength(path.length() - 1);
                    }
                    if (path.length() != 0) {
                        path.insert(0, endPoint + "?");
                    } else {
                        path.append(endPoint);
                    }

                    //TODO: теоретически нет гарантии что эксепшэн от повторного входа  == первоначальному эксепшену
                    httpResult = ApiHttpConnection.run(path.toString(), method, ep);
                } catch (Exception eInner) {
                    // Failures from recoverToken or from the retry land here. Logout happens only
                    // when the new failure is equal to the first by equals(); any other failure is
                    // just rethrown.
                    if (e.equals(eInner)) {
                        //Если обновить токен не получилось -- это значит что токен не рабочий.
                        //разлогинимся
                        am.logout();
                    }
                    throw eInner;
                }
            }
            // The retry's response is returned in place of the first failure.
            return httpResult;
        }
    }

    /**
     * Runs on loginExecutor with credentials and app version in the query. Recovery is off, so a
     * rejected login never triggers recoverToken or a logout; the URL still carries whatever token
     * getApiToken returns at that moment.
     */
    public static ApiMethod<AppUser> login(final String login, final String password) {
        return new ApiMethod<AppUser>(loginExecutor, "user.login", log) {
            {
                QueryDictionary qd = new QueryDictionary();
                qd.put("app_version", Utils.getAppVersion());
                qd.put("login", login);
                qd.put("password", password);
                setQuery(qd);
                setShouldRecoverToken(false);
            }

            @Override
            protected HttpResult doExecute() throws Exception {
                return BesashiApi.makeCall(this);
            }

            @Override
            public AppUser constructResult(HttpResult result) throws Exception {
                // AppUser is loaded from the whole response body, not from a nested field.
                return (AppUser) new AppUser().load(result.getBody());
            }
        };
    }

    /**
     * Sends only the app version as query; the HTTP verb and the recovery flag are left at
     * ApiMethod's defaults.
     */
    public static ApiMethod<AppUser> getCurrentUser() {
        return new ApiMethod<AppUser>(executor, "user.getCurrent", log) {
            {
                QueryDictionary qd = new QueryDictionary();
                qd.put("app_version", Utils.getAppVersion());
                setQuery(qd);
            }

            @Override
            protected HttpResult doExecute() throws Exception {
                return BesashiApi.makeCall(this);
            }

            @Override
            public AppUser constructResult(HttpResult result) throws Exception {
                return (AppUser) new AppUser().load(result.getBody());
            }
        };
    }

    /**
     * The body is set inside doExecute, so it is rebuilt on each execution; it always asks for
     * active clients only.
     */
    public static ApiMethod<Client[]> getClients() {
        return new ApiMethod<Client[]>(executor, "client.getAll", log) {
            {
                setHttpMethod(HttpMethod.POST);
            }

            @Override
            protected HttpResult doExecute() throws Exception {
                setBody(new JSONObject() {
                    {
                        put("showInactive", false);
                    }
                });
                return BesashiApi.makeCall(this);
            }

            @Override
            public Client[] constructResult(HttpResult result) throws Exception {
                // Each element of the "data" array is loaded into a fresh Client; an empty array
                // yields an empty Client[], and a missing "data" key throws JSONException.
                JSONArray arr = result.getBody().getJSONArray("data");
                List<Client> res = new ArrayList<>();
                for (int i = 0; i < arr.length(); i++) {
                    res.add((Client) new Client().load(arr.getJSONObject(i)));
                }
                return res.toArray(new Client[0]);
            }
        };
    }

    /**
     * The URL carries tokenOverride in place of the current token; a null override falls back to
     * AuthManager's token in makeCall. Recovery is off, so a failed logout is reported as is.
     */
    public static ApiMethod<Void> logout(String tokenOverride) {
        return new ApiMethod<Void>(loginExecutor, "user.logout", log) {
            {
                setShouldRecoverToken(false);
                setTokenOverride(tokenOverride);
            }

            @Override
            protected HttpResult doExecute() throws Exception {
                return BesashiApi.makeCall(this);
            }

            @Override
            public Void constructResult(HttpResult result) throws Exception {
                return null;
            }
        };
    }

    /**
     * Posts the caller's JSON object unchanged on the single-thread accDataExecutor; the response
     * is ignored.
     */
    public static ApiMethod<Void> sendAccEvent(JSONObject object) {
        return new ApiMethod<Void>(accDataExecutor, "device.saveAccEvent", log) {

            {
                setHttpMethod(HttpMethod.POST);
                setBody(object);
            }

            @Override
            protected HttpResult doExecute() throws Exception {
                return BesashiApi.makeCall(this);
            }

            @Override
            public Void constructResult(HttpResult result) throws Exception {
                return null;
            }
        };
    }

    /**
     * The body is built once at construction: one entry per pending request, with its namespace,
     * instance and MAC address (sent as additional_id). A JSONException on one device still adds
     * that possibly partial entry to the array.
     */
    public static ApiMethod<Collection<DeviceCommandRequest>> getDeviceCommands(final Collection<DeviceCommandRequest> pendingDeviceCommands) {
        return new ApiMethod<Collection<DeviceCommandRequest>>(accDataExecutor, "bidirectional.getDeviceCommands", log) {
            {
                JSONObject body = new JSONObject();
                try {
                    JSONArray devices = new JSONArray();
                    for (DeviceCommandRequest pendingDeviceCommand : pendingDeviceCommands) {
                        JSONObject device = new JSONObject();
                        try {
                            device.put("namespace_id", pendingDeviceCommand.getNamespaceId());
                            device.put("instance_id", pendingDeviceCommand.getInstanceId());
                            device.put("additional_id", pendingDeviceCommand.getMacAddress());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        devices.put(device);
                    }
                    body.put("devices", devices);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                setHttpMethod(HttpMethod.POST);
                setBody(body);
            }

            @Override
            protected HttpResult doExecute() throws Exception {
                return BesashiApi.makeCall(this);
            }

            // Linear scan for the first pending request with both ids equal; returns null when the
            // server answers for a device that was not in the pending list.
            private String findMacAddressIdBySyosId(String namespaceId, String instanceId) {
                for (DeviceCommandRequest response : pendingDeviceCommands) {
                    if (response.getNamespaceId().equals(namespaceId) && response.getInstanceId().equals(instanceId)) {
                        return response.getMacAddress();
                    }
                }

                return null;
            }

            @Override
            public Collection<DeviceCommandRequest> constructResult(HttpResult result) throws Exception {
                // For each command, the base64 "body" (decoded with DEFAULT flags, which accepts
                // line breaks) becomes the payload, and "head" supplies the sequence number,
                // relevance time and ids. getInt and getString throw on a missing key, which fails
                // the whole result. Every resulting request is marked encrypted.
                JSONArray jsonArray = result.getBody().getJSONArray("commands");
                Collection<DeviceCommandRequest> deviceCommandRequests = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonOrder = jsonArray.getJSONObject(i);
                    byte[] body = Base64.decode(jsonOrder.getString("body"), Base64.DEFAULT);
                    int sequenceId;
                    int relevanceLostTime;
                    String instanceId;
                    String namespaceId;
                    {
                        JSONObject header = jsonOrder.getJSONObject("head");
                        sequenceId = header.getInt("lastSequenceNumber");
                        relevanceLostTime = header.getInt("relevanceLostTime");
                        namespaceId = header.getString("namespace_id");
                        instanceId = header.getString("instance_id");

                    }

                    String macAddress = findMacAddressIdBySyosId(namespaceId, instanceId);

                    deviceCommandRequests.add(
                            new DeviceCommandRequest(namespaceId, instanceId, macAddress, sequenceId)
                                    .setPayload(body)
                                    .setIsEncrypted(true)
                                    .setRelevanceLossTime(relevanceLostTime));
                }

                return deviceCommandRequests;
            }
        };
    }

    /**
     * Each DeviceResponse's toJson goes into "responses", in the order the caller's collection
     * iterates; the reply body is ignored.
     */
    public static ApiMethod<Void> sendDeviceMessages(final Collection<DeviceResponse> responses) {
        return new ApiMethod<Void>(accDataExecutor, "bidirectional.messagesReport", log) {
            {
                JSONObject body = new JSONObject();
                try {
                    Collection<JSONObject> events = new LinkedList<>();
                    for (DeviceResponse response : responses)
                        events.add(response.toJson());
                    body.put("responses", new JSONArray(events));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                setHttpMethod(HttpMethod.POST);
                setBody(body);
            }

            @Override
            protected HttpResult doExecute() throws Exception {
                return BesashiApi.makeCall(this);
            }

            @Override
            public Void constructResult(HttpResult result) {
                return null;
            }
        };
    }

    /**
     * Registers a push token for a device; all six values go flat into the body, and a
     * JSONException is only printed, leaving a partial body.
     */
    public static ApiMethod<Boolean> sendPushPhoneNodeToken(final String namespaceId, final String instanceId,
                                                            final String tokenValue, final String additionalId,
                                                            final String phoneNodeType, final String appVersion) {
        return new ApiMethod<Boolean>(accDataExecutor, "core.savePushToken", log) {
            {
                JSONObject body = new JSONObject();
                try {
                    body.put("namespace_id", namespaceId);
                    body.put("instance_id", instanceId);
                    body.put("token", tokenValue);
                    body.put("additional_id", additionalId);
                    body.put("type", phoneNodeType);
                    body.put("app_version", appVersion);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                setHttpMethod(HttpMethod.POST);
                setBody(body);
            }

            @Override
            protected HttpResult doExecute() throws Exception {
                return BesashiApi.makeCall(this);
            }

            @Override
            public Boolean constructResult(HttpResult result) throws Exception {
                // getBoolean throws when "result" is missing or cannot be read as a boolean.
                return result.getBody().getBoolean("result");
            }
        };
    }

    /**
     * Posts the device's three ids and returns the "token" field of the reply.
     */
    public static ApiMethod<String> checkIsActivatedPhoneNode(final String namespaceId, final String instanceId, final String additionalId) {
        return new ApiMethod<String>(accDataExecutor, "core.checkIsActivatedPhoneNode", log) {
            {
                JSONObject body = new JSONObject();
                try {
                    body.put("namespace_id", namespaceId);
                    body.put("instance_id", instanceId);
                    body.put("additional_id", additionalId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                setHttpMethod(HttpMethod.POST);
                setBody(body);
            }

            @Override
            protected HttpResult doExecute() throws Exception {
                return BesashiApi.makeCall(this);
            }

            @Override
            public String constructResult(HttpResult result) throws Exception {
                // A reply without a "token" key yields null rather than throwing.
                return result.getBody().optString("token", null);
            }
        };
    }

    /**
     * The body is built in doExecute, so descriptor values and salt are read at execution time.
     * The salt is base64 with NO_WRAP, giving one line, and allowUnlinked sits at top level beside
     * "data".
     */
    public static ApiMethod<AuthResponse> signData(final SyosDescriptor descr, final byte[] salt, final boolean allowUnlinked) {
        return new ApiMethod<AuthResponse>(executor, "device.signData", log) {
            {
                setHttpMethod(HttpMethod.POST);
            }

            @Override
            protected HttpResult doExecute() throws Exception {
                setBody(new JSONObject() {{
                    put("data", new JSONObject() {{
                                put("namespace_id", descr.getNamespaceId());
                                put("instance_id", descr.getInstanceId());
                                put("fw_version", descr.getFirmwareVersion());
                                put("salt", Base64.encodeToString(salt, Base64.NO_WRAP));
                            }}
                    );
                    put("allowUnlinked", allowUnlinked);
                }});
                return BesashiApi.makeCall(this);
            }

            @Override
            public AuthResponse constructResult(HttpResult result) throws Exception {
                return (AuthResponse) new AuthResponse().load(result.getBody());
            }
        };
    }

    /**
     * Asks for a device's encryption keys by its descriptor; the body is built at execution time
     * like signData's.
     */
    public static ApiMethod<ArrayList<byte[]>> getKeys(final SyosDescriptor descr) {
        return new ApiMethod<ArrayList<byte[]>>(executor, "device.getEncryptionKeys", log) {
            {
                setHttpMethod(HttpMethod.POST);
            }

            @Override
            protected HttpResult doExecute() throws Exception {
                setBody(new JSONObject() {{
                    put("data", new JSONObject() {{
                                put("namespace_id", descr.getNamespaceId());
                                put("instance_id", descr.getInstanceId());
                                put("fw_version", descr.getFirmwareVersion());
                            }}
                    );
                }});
                return BesashiApi.makeCall(this);
            }

            @Override
            public ArrayList<byte[]> constructResult(HttpResult result) throws Exception {
                // Each array element is a NO_WRAP base64 string decoded to one key, and server
                // order is kept.
                JSONArray arr = result.getBody().getJSONArray("data");
                ArrayList<byte[]> res = new ArrayList<>();
                for (int i = 0; i < arr.length(); i++) {
                    res.add(Base64.decode(arr.getString(i), Base64.NO_WRAP));
                }

                return res;
            }
        };
    }

    /**
     * One entry per beacon, in the collection's iteration order. The protocolId property must hold
     * a Messages.ProtocolType, whose protobuf number is sent; any other type fails the cast inside
     * doExecute.
     */
    public static ApiMethod<String[]> getDevicesName(final Collection<Beacon> devices) {
        return new ApiMethod<String[]>(executor, "device.getName", log) {
            {
                setHttpMethod(HttpMethod.POST);
            }

            @Override
            protected HttpResult doExecute() throws Exception {
                setBody(new JSONObject() {{
                    JSONArray res = new JSONArray();
                    for (Beacon device : devices) {
                        res.put(new JSONObject() {{
                            put("namespaceId", device.getProperty(TelemetryProperty.namespace_id));
                            put("instanceId", device.getProperty(TelemetryProperty.instance_id));
                            put("protocol", ((Messages.ProtocolType) device.getProperty(TelemetryProperty.protocolId)).getNumber());
                        }});
                    }
                    put("beacons", res);
                }});
                return BesashiApi.makeCall(this);
            }

            @Override
            public String[] constructResult(HttpResult result) throws Exception {
                List<String> res = new ArrayList<String>();
                JSONArray arr = result.getBody().getJSONArray("result");
                for (int i = 0; i < arr.length(); i++) {
                    Object val = arr.opt(i);
                    // A JSON null becomes a Java null entry, so the array keeps the same length
                    // and positions as the server's "result" array.
                    res.add(val != JSONObject.NULL ? val.toString() : null);
                }

                return res.toArray(new String[res.size()]);
            }
        };
    }

    /**
     * Wraps the element's JSON under "history" together with the extra "_t_son" field.
     */
    public static ApiMethod<Void> sendHistory(final DBHistoryElement histElem) {
        return new ApiMethod<Void>(executor, "device.saveHistory", log) {
            {
                setHttpMethod(HttpMethod.POST);
            }

            @Override
            protected HttpResult doExecute() throws Exception {
                setBody(new JSONObject() {{
                    put("history", histElem.getJson());
                    put("_t_son", "both");
                }});
                return BesashiApi.makeCall(this);
            }

            @Override
            public Void constructResult(HttpResult result) throws Exception {
                return null;
            }
        };
    }

    /**
     * Uses the same body layout as sendHistory, including the "history" key, but holds the log
     * element's JSON and targets "device.saveLog".
     */
    public static ApiMethod<Void> sendLog(final DBLogElement logElem) {
        return new ApiMethod<Void>(executor, "device.saveLog", log) {
            {
                setHttpMethod(HttpMethod.POST);
            }

            @Override
            protected HttpResult doExecute() throws Exception {
                setBody(new JSONObject() {{
                    put("history", logElem.getJson());
                    put("_t_son", "both");
                }});
                return BesashiApi.makeCall(this);
            }

            @Override
            public Void constructResult(HttpResult result) throws Exception {
                return null;
            }
        };
    }


    /**
     * The app build version is sent in the fw_version slot. Puts happen while building the
     * JSONObject, so a JSONException is thrown here before any request exists.
     */
    public static ApiMethod<Void> shouldPerformUpdateApp(final int appBuildVersion,
                                                         final int newFwId,
                                                         final String namespace_id,
                                                         final String instance_id,
                                                         final String mac_address) throws JSONException {

        return BesashiApi.shouldPerformOta(new JSONObject() {{
            put("request", new JSONObject() {{
                        put("namespace_id", namespace_id);
                        put("instance_id", instance_id);
                        put("mac_address", mac_address);
                        put("fw_version", appBuildVersion);
                        put("new_firmware_id", newFwId);
                    }}
            );
            put("_t_son", "both");
        }});
    }

    /**
     * Same request layout as shouldPerformUpdateApp, filled from the beacon's telemetry, with
     * battery level and RSSI added at top level beside "request".
     */
    public static ApiMethod<Void> shouldPerformOta(final Beacon beacon,
                                                   final DBHelper.BeaconOtaRequest request) throws JSONException {
        return BesashiApi.shouldPerformOta(new JSONObject() {{
            put("request", new JSONObject() {{
                        put("namespace_id", beacon.getProperty(TelemetryProperty.namespace_id));
                        put("instance_id", beacon.getProperty(TelemetryProperty.instance_id));
                        put("mac_address", beacon.getProperty(TelemetryProperty.macAddress));
                        put("fw_version", beacon.getProperty(TelemetryProperty.fwVersion));
                        put("new_firmware_id", request.getNewFwId());
                    }}
            );
            put("_t_son", "both");
            put("battery", beacon.getProperty(TelemetryProperty.batteryLevel));
            put("rssi", beacon.getProperty(TelemetryProperty.rssi));
        }});
    }

    /**
     * Shared target of both overloads; the given JSON object becomes the body unchanged at
     * execution time, and the reply is ignored.
     */
    public static ApiMethod<Void> shouldPerformOta(final JSONObject params) {
        return new ApiMethod<Void>(executor, "device.shouldPerformOta", log) {
            {
                setHttpMethod(HttpMethod.POST);
            }

            @Override
            protected HttpResult doExecute() throws Exception {
                setBody(params);
                return BesashiApi.makeCall(this);
            }

            @Override
            public Void constructResult(HttpResult result) throws Exception {
                return null;
            }
        };
    }

    /**
     * Looks a beacon up by MAC address and ids and returns a two-element array: the last history
     * time, then the last log time.
     */
    public static ApiMethod<Date[]> getLastHistoryTime(final Beacon beacon) {
        return new ApiMethod<Date[]>(executor, "device.getLastHistoryTime", log) {
            {
                setHttpMethod(HttpMethod.POST);
            }

            @Override
            protected HttpResult doExecute() throws Exception {
                setBody(new JSONObject() {{
                    put("mac_address", beacon.getProperty(TelemetryProperty.macAddress));
                    put("namespace_id", beacon.getProperty(TelemetryProperty.namespace_id));
                    put("instance_id", beacon.getProperty(TelemetryProperty.instance_id));
                    put("_t_son", "both");
                }});
                return BesashiApi.makeCall(this);
            }

            @Override
            public Date[] constructResult(HttpResult result) throws Exception {
                // Both objects must exist and carry a long "v", which is read as milliseconds
                // since the epoch by the Date(long) constructor.
                JSONObject lastHistoryTime = result.getBody().getJSONObject("historyTime");
                JSONObject lastLogTime = result.getBody().getJSONObject("logTime");
                return new Date[]{
                        new Date(lastHistoryTime.getLong("v")),
                        new Date(lastLogTime.getLong("v"))};
            }
        };
    }

    /**
     * Fetches an OTA image by firmware id and wraps the reply in an OtaFirmware.
     */
    public static ApiMethod<OtaFirmware> getFirmware(final long firmwareId) {
        return new ApiMethod<OtaFirmware>(executor, "device.getOtaImage", log) {
            {
                setHttpMethod(HttpMethod.POST);
            }

            @Override
            protected HttpResult doExecute() throws Exception {
                setBody(new JSONObject() {{
                    put("firmware_id", firmwareId);
                    put("_t_son", "both");
                }});
                return BesashiApi.makeCall(this);
            }

            @Override
            public OtaFirmware constructResult(HttpResult result) throws Exception {
                // optString yields an empty string for a missing file field instead of throwing.
                return new OtaFirmware(firmwareId, result.getBody().optString("ota_app_file"), result.getBody().optString("ota_bl_file"));
            }
        };
    }

    public static DownloadTask<ApkFirmware> getApkFirmware(final long firmwareId) {
        log.i("Load firmware...");
        BesashiApiEndPoint env = BesashiApi.getInstance().getEnvironment();
        String url = String.format("%s://%s:%s/%s/firmware?firmware_id=%s", env.getScheme(), env.getRawHost(), env.getTcpPort(), AuthManager.getInstance().getApiToken(), firmwareId);
        return new DownloadTask<ApkFirmware>(executor, url) {
            ApkFirmware firmware;

            @Override
            protected boolean isNeedLoad() {
                firmware = new ApkFirmware(firmwareId);
                return !firmware.isReadyToInstall();
            }

            @Override
            protected ApkFirmware constructResult(byte[] result) throws Exception {
                // Saves the downloaded bytes only if the firmware is still not ready, then returns
                // the same object created in isNeedLoad.
                if (!firmware.isReadyToInstall()) {
                    firmware.save(result);
                }

                return firmware;
            }

            @Override
            protected Void onProgress(Long current, Long newLength) {
                return null;
            }
        };
    }

    /**
     * Runs on the dedicated single-thread decode executor and sends the raw payload as NO_WRAP
     * base64 along with the descriptor ids.
     */
    public static ApiMethod<ArrayList<byte[]>> decodePayload(final SyosDescriptor beaconDescr, final byte[] payload) {
        return new ApiMethod<ArrayList<byte[]>>(beaconFastDecodeExecutor, "device.decodePayload", log) {
            {
                setHttpMethod(HttpMethod.POST);
            }

            @Override
            protected HttpResult doExecute() throws Exception {
                setBody(new JSONObject() {{
                    put("namespace_id", beaconDescr.getNamespaceId());
                    put("instance_id", beaconDescr.getInstanceId());
                    put("fw_version", beaconDescr.getFirmwareVersion());
                    put("data", Base64.encodeToString(payload, Base64.NO_WRAP));
                    put("_t_son", "both");
                }});
                return BesashiApi.makeCall(this);
            }

            @Override
            public ArrayList<byte[]> constructResult(HttpResult result) throws Exception {
                ArrayList<byte[]> list = new ArrayList<>();
                // Each chunk is decoded from base64; optString gives "" for a missing element,
                // which decodes to an empty array.
                JSONArray chunks = result.getBody().getJSONArray("result");
                for (int i = 0; i < chunks.length(); i++) {
                    list.add(Base64.decode(chunks.optString(i), Base64.NO_WRAP));
                }

                return list;
            }
        };
    }

    /**
     * Sends one rule per requested permission, keyed by its string value.
     */
    public static ApiMethod<HashMap<Permission, Boolean>> getPermissions(final Permission... permissions) {
        return new ApiMethod<HashMap<Permission, Boolean>>(executor, "obac.getPermissions", log) {
            {
                setHttpMethod(HttpMethod.POST);
            }

            @Override
            protected HttpResult doExecute() throws Exception {
                setBody(new JSONObject() {{
                    JSONArray rules = new JSONArray();
                    for (Permission permission : permissions) {
                        rules.put(new JSONObject() {{
                            put("action", permission.getValue());
                        }});
                    }
                    put("rules", rules);
                }});
                return BesashiApi.makeCall(this);
            }

            @Override
            public HashMap<Permission, Boolean> constructResult(HttpResult result) throws Exception {
                // Walks every top-level key of the reply. Keys that Permission.fromValue does not
                // recognize are skipped, and each kept value is the "global" boolean of that key's
                // object. Permissions the server omits are absent from the map.
                Iterator<String> keys = result.getBody().keys();
                HashMap<Permission, Boolean> res = new LinkedHashMap<>();

                while (keys.hasNext()) {
                    String key = keys.next();
                    Permission permission = Permission.fromValue(key);
                    if (permission == null)
                        continue;

                    res.put(permission, result.getBody().getJSONObject(key).getBoolean("global"));
                }

                return res;
            }
        };
    }

    /**
     * Only files with content are sent, each as its name plus NO_WRAP base64 data; an entry with a
     * zero-length array is dropped, and an empty map yields an empty "files" array.
     */
    public static ApiMethod<Void> uploadMotionHistory(final Beacon beacon, final HashMap<String, byte[]> virtualFiles, final long timeDiff) {
        return new ApiMethod<Void>(executor, "device.saveMotionHistory", log) {
            {
                setHttpMethod(HttpMethod.POST);
            }

            @Override
            protected HttpResult doExecute() throws Exception {
                setBody(new JSONObject() {{
                    put("mac_address", beacon.getProperty(TelemetryProperty.macAddress));
                    put("short_ident", beacon.getID());
                    put("time_diff", timeDiff);
                    put("files", new JSONArray() {{
                        for (Map.Entry<String, byte[]> file : virtualFiles.entrySet()) {
                            if (file.getValue().length == 0) {
                                continue;
                            }

                            put(new JSONObject() {{
                                put("name", file.getKey());
                                put("data", Base64.encodeToString(file.getValue(), Base64.NO_WRAP));
                            }});
                        }
                    }});
                    put("_t_son", "both");
                }});
                return BesashiApi.makeCall(this);
            }

            @Override
            public Void constructResult(HttpResult result) throws Exception {
                return null;
            }
        };
    }


    /**
     * Posts the two ids and loads DeviceInfo from the whole reply body.
     */
    public static ApiMethod<DeviceInfo> getDeviceInfo(final String namespaceId, final String instanceId) {
        return new ApiMethod<DeviceInfo>(executor, "report.getDeviceInfo", log) {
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
                return BesashiApi.makeCall(this);
            }

            @Override
            public DeviceInfo constructResult(HttpResult result) throws Exception {
                return new DeviceInfo().load(result.getBody());
            }
        };
    }

    /**
     * Does one request and reply on a fresh socket, which the finally block closes on every path.
     * Each receive waits at most 20000 ms, and a timeout surfaces as an exception. Replies are
     * read into a 2048-byte buffer and trimmed to the received length before protobuf parsing,
     * since parsing the whole buffer would include the trailing zero bytes.
     */
    private static Messages.UdpResponse sendUDPPacket(SocketAddress address, byte[] data, long packetId) throws Exception {
        DatagramPacket packet = new DatagramPacket(data, data.length, address);
        byte[] responseData = new byte[2048];
        DatagramPacket response = new DatagramPacket(responseData, responseData.length);
        DatagramSocket socket = new DatagramSocket();
        Messages.UdpResponse resp;
        try {
            socket.setSoTimeout(20000);
            socket.send(packet);
            socket.receive(response);
            byte[] udpPacket = new byte[response.getLength()];

            System.arraycopy(responseData, 0, udpPacket, 0, response.getLength());

            resp = Messages.UdpResponse.parseFrom(udpPacket);
            // A reply whose sequence differs from the sent packet id is rejected, so a late reply
            // to an earlier packet is not taken for this one.
            if (resp.getSequence() != packetId)
                throw new ApiException("Wrong packet id: " + resp.getSequence(), "UDP");

            // On UNAUTHORIZED, the token is recovered, the original bytes are parsed again with
            // the new access token set, and the packet is sent once more on the same socket. The
            // second reply is parsed and returned as is.
            if (resp.getCode() == Messages.ServerResponse.UNAUTHORIZED) {
                //Попробуем восстановить авторизацию токена
                AuthManager.getInstance().recoverToken(new ApiException("Unknown user", "Unauthorized"));

                //Повторим последнюю попытку
                packet.setData(Messages.UdpPacket.parseFrom(data).toBuilder().setAccessToken(AuthManager.getInstance().getApiToken()).build().toByteArray());
                socket.send(packet);
                socket.receive(response);
                resp = Messages.UdpResponse.parseFrom(Arrays.copyOf(responseData, response.getLength()));
            }
        } finally {
            socket.close();
        }

        return resp;
    }

    /**
     * Synchronized and static, so concurrent senders get distinct ids. When the counter has
     * reached MAX_VALUE it restarts at 0, so MAX_VALUE itself is never handed out. Example: at
     * MAX_VALUE - 1 the call returns MAX_VALUE - 1; the next call resets and returns 0.
     */
    private static synchronized int getNextPacketId() {
        if (mPacketId == Integer.MAX_VALUE)
            mPacketId = 0;

        return mPacketId++;
    }

    /**
     * Runs synchronously on the caller's thread. A null or empty list returns an empty result
     * without touching the network. The caller's list is never modified, but each message whose
     * packet got a valid reply has setSent called on it.
     */
    public static SendBeaconEventsResult sendBeaconEvents(final List<DBHelper.Message> events, final Messages.PhoneState state) {
        SendBeaconEventsResult result = new SendBeaconEventsResult();
        if (events == null || events.isEmpty())
            return result;
        log.d("UDP >> sendBeaconEvents(" + events.size() + ")");

        long start = System.currentTimeMillis();
        BesashiApiEndPoint env = getInstance().getEnvironment();
        String host = env.getRawHost();
        int port = env.getUdpPort();

        // Resolves the host name when the address is built, once for all packets of this call.
        SocketAddress address = new InetSocketAddress(host, port);

        List<DBHelper.Message> eventsCopy = new ArrayList<>(events);
        // Both maps are keyed by namespace + instance + MAC concatenated, and they span all
        // packets of this call, so each beacon yields at most one OTA request and one command
        // request, in first-seen order.
        Map<String, DBHelper.BeaconOtaRequest> otaRequestMap = new LinkedHashMap<>();
        Map<String, DeviceCommandRequest> beaconCommandRequestMap = new LinkedHashMap<>();

        // Each outer pass builds and sends one packet; the inner loop stops when the list is empty
        // or the next event would reach the size cap.
        while (!eventsCopy.isEmpty()) {
            Messages.UdpPacket.Builder packet = Messages.UdpPacket.newBuilder();
            packet.setSequence(getNextPacketId());
            // The token is read fresh for each packet, so a recovery done while sending one packet
            // is used by the next.
            packet.setAccessToken(AuthManager.getInstance().getApiToken());
            packet.setPhoneState(state);
            List<Pair<DBHelper.Message, Messages.FrameDescriptor>> events_ids = new ArrayList<>();
            int sourceEventsBytesSize = 0;
            while (!eventsCopy.isEmpty()) {
                DBHelper.Message msg = eventsCopy.get(0);
                if (!events_ids.isEmpty() && sourceEventsBytesSize + msg.getData().length >= UDP_MAX_SIZE)
                    break;
                try {
                    // The stored event is parsed and its frame is stamped with the database
                    // message id before the event is added to the packet.
                    Messages.Event.Builder event = Messages.Event.newBuilder(Messages.Event.parseFrom(msg.getData()));
                    Messages.Frame.Builder frame = Messages.Frame.newBuilder(event.getFrame());
                    frame.setFrameID(msg.getId());
                    event.setFrame(frame.build());
                    // Online decryption is switched off for frames older than 60 000 ms. Example:
                    // a frame timestamped 90 s ago is sent with the flag false.
                    if (event.getOnlineDecrypt() && System.currentTimeMillis() - frame.getTime() > 1000 * 60)
                        event.setOnlineDecrypt(false);
                    packet.addBeaconEvent(event.build());

                    // The message leaves the work list only after it is in the packet, and its
                    // frame header is kept to pair with the reply by position.
                    eventsCopy.remove(msg);
                    events_ids.add(new Pair<>(msg, frame.getFrameHeader()));

                    sourceEventsBytesSize += msg.getData().length;
                } catch (InvalidProtocolBufferException e) {
                    // Skip the undecodable message so the loop can move on
                    eventsCopy.remove(msg);
                    log.e("decode message error");
                    log.noticeError(e);
                }
            }

            // A failed send or a mismatched reply is logged, and the loop moves on to the next
            // packet. That packet's messages are left unsent, and it adds nothing to the result.
            try {

                Messages.UdpResponse udpResponse = sendUDPPacket(address, packet.build().toByteArray(), packet.getSequence());
                result.udpResponses.add(udpResponse);
                // Per-event fields of the reply are read by the event's position in the packet:
                // fwUpdate(i) and lastDeviceCommandId(i) belong to the i-th event.
                for (int i = 0; i < events_ids.size(); i++) {
                    Pair<DBHelper.Message, Messages.FrameDescriptor> event_id = events_ids.get(i);
                    event_id.first.setSent();

                    DBHelper.BeaconOtaRequest otaRequest;
                    String beaconKey = event_id.second.getNamespaceID() + event_id.second.getInstanceID() + event_id.second.getMacAddress();
                    if (!otaRequestMap.containsKey(beaconKey)) {
                        otaRequest = new DBHelper.BeaconOtaRequest();
                        otaRequest.setNamespaceId(event_id.second.getNamespaceID()).setInstanceId(event_id.second.getInstanceID()).setMacAddress(event_id.second.getMacAddress());
                        otaRequestMap.put(beaconKey, otaRequest);
                    } else {
                        otaRequest = otaRequestMap.get(beaconKey);
                    }

                    // Later events of the same beacon overwrite the firmware version and the new
                    // firmware id, so the last event sent wins.
                    otaRequest.setCurrentFwVersion(event_id.second.getFirmwareVersion());
                    // Keeps only the low 24 bits as an unsigned long. Example: 0x01000005 gives 5,
                    // and -1 gives 16777215.
                    otaRequest.setNewFwId(udpResponse.getFwUpdate(i) & 0xffffffL);

                    // A command request is recorded only when the reply has an entry for this
                    // position and it carries a value; the first such value per beacon is kept.
                    if (udpResponse.getLastDeviceCommandIdCount() > i) {
                        if (udpResponse.getLastDeviceCommandId(i).hasValue() && !beaconCommandRequestMap.containsKey(beaconKey)) {

                            beaconCommandRequestMap.put(beaconKey, new DeviceCommandRequest(event_id.second.getNamespaceID(),
                                    event_id.second.getInstanceID(),
                                    event_id.second.getMacAddress(),
                                    udpResponse.getLastDeviceCommandId(i).getValue()));

                        }
                    }
                }

                // Overwritten by each successful packet, so the last reply decides the value.
                result.deviceFvUpdate = udpResponse.getDeviceFwUpdate();

            } catch (Exception e) {
                log.e("sendBeaconEvents Error");
                log.noticeError(e);
            }
        }
        log.d("UDP << sendBeaconEvents [" + (System.currentTimeMillis() - start) + "ms]");

        // Collected once after all packets, from whichever packets succeeded.
        result.otaRequests.addAll(otaRequestMap.values());
        result.commandRequests.addAll(beaconCommandRequestMap.values());
        return result;
    }
}

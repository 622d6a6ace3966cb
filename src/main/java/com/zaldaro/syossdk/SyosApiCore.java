/*
 * Configures the REST client: which server it uses, how request URLs are built, and how error
 * responses become exceptions. A lazily created singleton holds the active endpoint, and
 * replaceInstance swaps it while keeping the registered callbacks. Each ApiMethod, such as login,
 * sends its request through makeCall, which builds the URL from the singleton's endpoint and runs
 * it with the shared exception parser.
 */
package com.zaldaro.syossdk;

import com.zaldaro.syossdk.restapi.API;
import com.zaldaro.syossdk.restapi.ApiEndPoint;
import com.zaldaro.syossdk.restapi.ApiException;
import com.zaldaro.syossdk.restapi.ApiHttpConnection;
import com.zaldaro.syossdk.restapi.ApiMethod;
import com.zaldaro.syossdk.restapi.HttpResult;
import com.zaldaro.syossdk.restapi.JsonValue;
import com.zaldaro.syossdk.restapi.QueryDictionary;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class SyosApiCore extends API {

    /**
     * Endpoint that also carries the raw host, scheme, UDP and TCP ports and a time server
     * alongside the base URL.
     */
    public static class BesashiApiEndPoint extends ApiEndPoint {

        @JsonValue(jsonName = "rawHost")
        private String rawHost;

        private String scheme;

        @JsonValue(jsonName = "udpPort")
        private int udpPort;

        @JsonValue(jsonName = "tcpPort")
        private int tcpPort;

        private String timeServer;

        public BesashiApiEndPoint(EndPointType type, String scheme, String host, String apiPath, long udpPort, long tcpPort, String timeServer) {
            super(type, scheme + "://" + host + ":" + tcpPort + apiPath);
            this.rawHost = host;
            this.scheme = scheme;
            // Ports arrive as long and are narrowed with an int cast.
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
     * Known environments; getInstance always starts with the first entry, and other entries are
     * only used through replaceInstance.
     */
    public static final BesashiApiEndPoint environments[] = new BesashiApiEndPoint[] {
            new BesashiApiEndPoint(ApiEndPoint.EndPointType.PROD, "https", "prod.api.example", "/restapi", 7777, 443, "raw.api.example"),
            new BesashiApiEndPoint(ApiEndPoint.EndPointType.STAGE, "https", "stage.api.example", "/restapi", 7777, 443, "raw.api.example"),
    };


    /**
     * A single-thread pool, so login requests run one at a time in submission order.
     */
    public static Executor loginExecutor = Executors.newFixedThreadPool(1);

    private static volatile API instance = null;

    protected final static Logger log = Logger.getLogger(SyosApiCore.class);

    private BesashiApiEndPoint env;

    /**
     * Double-checked locking on API.class, the same lock replaceInstance uses, so the two cannot
     * race on the field.
     */
    public static SyosApiCore getInstance() {
        if (instance == null) {
            synchronized (API.class) {
                if (instance == null)
                    instance = new SyosApiCore(environments[0]);
            }
        }
        return (SyosApiCore) instance;
    }

    public BesashiApiEndPoint getEnvironment() {
        return env;
    }

    public SyosApiCore(BesashiApiEndPoint env) {
        super();
        this.env = env;
    }

    /**
     * Replace the SyosApi instance
     *
     * @param env The env to use in the new API instance
     * @return A new instance of SyosApi
     */
    public static SyosApiCore replaceInstance(BesashiApiEndPoint env) {
        // Callbacks move from the old instance to the new one before the old one is released, so
        // existing listeners keep getting events.
        SyosApiCore newInstance = new SyosApiCore(env);
        synchronized (API.class) {
            if (instance != null) {
                newInstance.setCallbacks(instance.getCallbacks());

                //  Release the current instance
                removeInstance(instance);
            }

            //  Assign to the new instance
            instance = newInstance;
        }

        // The field was just set to the new instance, so getInstance returns it without creating
        // another.
        return (SyosApiCore) getInstance();
    }

    /**
     * Status codes from 200 to 299 give null; any other code is turned into an ApiException from
     * the JSON "message" and "subjects" fields, or from the raw body when the body is not valid
     * JSON.
     */
    private static ApiHttpConnection.ExceptionParser exceptionParser = (responseCode, body) -> {
        if (responseCode < 200 || responseCode > 299) {
            try {
                JSONObject json = new JSONObject(body);
                return new ApiException(json.optString("message"), json.optString("subjects"), body);
            } catch (Exception e) {
                return new ApiException(body, "SyosApiCore", body);
            }
        }

        return null;
    };

    protected static HttpResult makeCall(ApiMethod request) throws Exception {
        String id = request.getTokenOverride();

        // The URL is endpoint/token/path, with dots in the method path turned into slashes, e.g.
        // "user.login" becomes "user/login".
        String url = String.format("%s/%s/%s", getInstance().getEnvironment().getEndpoint(), id, request.getPath().replace(".", "/"));

        StringBuilder query = new StringBuilder();
        if (request.getQuery() != null && request.getQuery().size() > 0) {
            for (String key : request.getQuery().keySet()) {
                query.append(key).append("=").append(request.getQuery().get(key)).append("&");
            }
            // Removes the trailing "&", so keys a=1 and b=2 give "a=1&b=2".
            query.setLength(query.length() - 1);
        }

        // With a query the URL is put in front followed by "?"; without one the builder holds just
        // the URL.
        if (query.length() != 0)
            query.insert(0, url + "?");
        else
            query.append(url);

        return ApiHttpConnection.run(query.toString(), request, exceptionParser);
    }

    public static ApiMethod<AppUser> login(String login, String password, String appVersion) {
        // Runs on the single-thread login executor, and passes app version, login and password as
        // query parameters.
        return new ApiMethod<AppUser>(loginExecutor, "user.login", log) {
            {
                QueryDictionary query = new QueryDictionary();
                query.put("app_version", appVersion);
                query.put("login", login);
                query.put("password", password);
                setQuery(query);
                // Token recovery is turned off for this request.
                setShouldRecoverToken(false);
            }

            @Override
            protected HttpResult doExecute() throws Exception {
                return SyosApiCore.makeCall(this);
            }

            @Override
            public AppUser constructResult(HttpResult result) throws Exception {
                // The response body is parsed into a new AppUser.
                return new AppUser().load(result.getBody());
            }
        };

    }

    public static int testApi() {
        return 13;
    }

}

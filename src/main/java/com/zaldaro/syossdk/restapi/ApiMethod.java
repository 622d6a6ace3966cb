/*
 * Describes one REST request and runs it either synchronously through execute() or as an AsyncTask
 * on the given Executor. Subclasses supply doExecute, which performs the HTTP call, and
 * constructResult, which turns the HttpResult into T. preExecute can return a result that skips
 * the network entirely. The asynchronous path runs beforeExecute on the main thread, then execute
 * and the callback's beforeSuccess in the background, and then success or error and postExecute
 * back on the main thread. Every registered API instance is told when the call begins, succeeds or
 * fails, and is done, and the shared call counter is raised before the call and lowered after it.
 */
package com.zaldaro.syossdk.restapi;

import android.os.AsyncTask;

import com.zaldaro.syossdk.Logger;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.Executor;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class ApiMethod<T> {

    /**
     * Shared by all instances. Each constructor takes the current value as its id and then
     * increments it, so the first id is "0". The class-level lock keeps concurrent constructions
     * from reading the same value.
     */
    private static int ID = 0;
    private String id;

    private boolean isFromCache;

    public String getPath() {
        return path;
    }

    private String path;

    public QueryDictionary getQuery() {
        return query;
    }

    private QueryDictionary query;

    private AsyncResult<T> cb;

    private Executor executor;

    /**
     * Held weakly so a pending request does not keep a capture alive. getPerfCapture returns null
     * when no capture was given or it has been collected.
     */
    private WeakReference<PerfCapture> perf;

    private String nameSuffix;

    private String debugName = "";

    private String tokenOverride = null;
    private boolean shouldRecoverToken = true;

    private String shortDebugName = "";

    private long netExecTime = 0;

    private boolean useHTTPS = false;

    private HttpMethod httpMethod = HttpMethod.GET;

    private boolean ignoreBasePath = false;

    private boolean requiresBasicAuth = false;

    private boolean useSiteUrl = false;

    private long netWriteTime = 0;

    /**
     * Keeps insertion order, so getAttachmentsNames lists names in the order they were added.
     * Adding an existing name replaces its content.
     */
    private LinkedHashMap<String, FileContent> attachments = new LinkedHashMap<>();

    private HTTPContentType contentType = HTTPContentType.json;

    private Object body;

    private HashMap<String, List<String>> headers;

    /**
     * Monitor a subclass can use to hold the background thread in doInBackground until it calls
     * notify on it.
     */
    private final Object lock = new Object();

    private Logger logger;

    public ApiMethod(Executor executor, String path, Logger logger) {
        this.executor = executor;
        this.path = path;
        synchronized (ApiMethod.class) {
            this.id = String.valueOf(ID);
            ApiMethod.ID++;
        }
        this.logger = logger;
    }

    private long getNetExecTime() {
        return netExecTime;
    }

    protected void setNetExecTime(long netExecTime) {
        this.netExecTime = netExecTime;
    }

    protected abstract HttpResult doExecute() throws Exception;

    public void setQuery(QueryDictionary query) {
        this.query = query;
    }

    public PerfCapture getPerfCapture() {
        return perf == null ? null : perf.get();
    }

    /**
     * The name is cached after the first lookup. If getName throws, or returns null or an empty
     * string, the name becomes "unknown".
     */
    private String getDebugName() {
        if (!debugName.isEmpty()) {
            return debugName;
        }

        try {
            this.debugName =
                    getName();

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (debugName == null || debugName.isEmpty()) {
            this.debugName = "unknown";
        }

        return debugName;
    }

    /**
     * Cuts everything from " (" onward and appends the suffix, so "items (page 2)" with suffix "a"
     * becomes "items [a]". The result is cached, so a suffix set after the first call is never
     * picked up.
     */
    private String getShortDebugName() {

        if (!shortDebugName.isEmpty()) {
            return shortDebugName;
        }

        shortDebugName = getDebugName();
        shortDebugName = shortDebugName.trim();
        int indexOfBracket = shortDebugName.indexOf(" (");
        if (indexOfBracket >= 0) {
            shortDebugName = shortDebugName.substring(0, indexOfBracket);
        }
        if (nameSuffix != null) {
            shortDebugName += " [" + nameSuffix + "]";
        }
        return shortDebugName;
    }

    void logNetBegin() {
        logger.d("#" + getId() + " " + getHttpMethod().name() + " >> " + getDebugName());
    }

    void logNetDone() {
        logger.d("#" + getId() + " << " + getDebugName() + (isFromCache() ? " [cached]" : "") + " [" + String.valueOf(getNetExecTime()) + "ms]");
        writePerf();
    }

    public boolean isShouldRecoverToken() {
        return shouldRecoverToken;
    }

    public void setShouldRecoverToken(boolean shouldRecoverToken) {
        this.shouldRecoverToken = shouldRecoverToken;
    }

    public String getTokenOverride() {
        return tokenOverride;
    }

    public void setTokenOverride(String tokenOverride) {
        this.tokenOverride = tokenOverride;
    }

    void setNetworkWriteTime(long netWriteTime) {
        this.netWriteTime = netWriteTime;
    }

    /**
     * Adds this request's network time to the capture under its short name. addCounter sums
     * values, so requests with the same short name accumulate.
     */
    protected void writePerf() {
        PerfCapture cap = getPerfCapture();
        if (cap != null) {
            cap.addCounter(getShortDebugName(), getNetExecTime());
        }
    }

    public boolean isFromCache() {
        return isFromCache;
    }

    void setFromCache(boolean fromCache) {
        isFromCache = fromCache;
    }

    public HttpMethod getHttpMethod() {
        return httpMethod;
    }

    public void setHttpMethod(HttpMethod httpMethod) {
        this.httpMethod = httpMethod;
    }

    public Object getBody() {
        return body;
    }

    /**
     * Stores whatever toJSON returns, so getBody yields the JSON form rather than the
     * StorableObject.
     */
    public void setBody(StorableObject body) {
        this.body = body.toJSON();
    }

    public void setBody(JSONObject body) {
        this.body = body;
    }

    public void setBody(JSONArray body) {
        this.body = body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getId() {
        return id;
    }

    public HashMap<String, List<String>> getHeaders() {
        return headers;
    }

    public void setHeaders(HashMap<String, List<String>> headers) {
        this.headers = headers;
    }

    public boolean isHTTPS() {
        return useHTTPS;
    }

    public void setUseHTTPS(boolean useHTTPS) {
        this.useHTTPS = useHTTPS;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isUseSiteUrl() {
        return useSiteUrl;
    }

    public void setUseSiteUrl(boolean useSiteUrl) {
        this.useSiteUrl = useSiteUrl;
    }

    public boolean isRequiresBasicAuth() {
        return requiresBasicAuth;
    }

    public void setRequiresBasicAuth(boolean requiresBasicAuth) {
        this.requiresBasicAuth = requiresBasicAuth;
    }

    public boolean isIgnoreBasePath() {
        return ignoreBasePath;
    }

    public void setIgnoreBasePath(boolean ignoreBasePath) {
        this.ignoreBasePath = ignoreBasePath;
    }

    public void addAttachment(String attachmentName, FileContent attachment) {
        this.attachments.put(attachmentName, attachment);
    }

    public FileContent getAttachment(String name) {
        return attachments.get(name);
    }

    public String[] getAttachmentsNames() {
        return attachments.keySet().toArray(new String[attachments.size()]);
    }

    public HTTPContentType getContentType() {
        return contentType;
    }

    public void setContentType(HTTPContentType contentType) {
        this.contentType = contentType;
    }

    /**
     * A non-null value from preExecute is returned as is, and doExecute is not called. Only null
     * falls through to the network call, so null cannot serve as a pre-supplied result.
     */
    public T execute() throws Exception {
        T preExec = preExecute();
        if (preExec == null) {
            return constructResult(doExecute());
        } else {
            return preExec;
        }
    }

    public abstract T constructResult(HttpResult result) throws Exception;

    public String getName() {
        return path;
    }

    /**
     * Static, so it reaches its ApiMethod only through root, which is cleared when the task
     * finishes. The result field carries a beforeExecute failure from onPreExecute into
     * doInBackground, and the outcome from there into onPostExecute.
     */
    private static class ApiTask<T> extends AsyncTask<Void, Void, Object> {

        private Object result = null;
        private ApiMethod<T> root;

        ApiTask(ApiMethod<T> root) {
            super();
            this.root = root;
        }

        /**
         * Runs on the main thread before the background work. A beforeExecute exception is kept in
         * result rather than thrown, so the request is reported as failed without being executed.
         */
        @Override
        protected void onPreExecute() {
            for (API api : API.getAllInstances()) {
                api.apiCallBegin(root);
            }
            API.incrementCallCounter();

            try {
                root.beforeExecute();
            } catch (Exception e) {
                result = e;
            }
        }

        @Override
        protected Object doInBackground(Void... params) {

            // Renames the worker thread to the request's short name, unless no name could be
            // found.
            String dbgName = root.getShortDebugName();
            if (!"unknown".equals(dbgName)) {
                Thread.currentThread().setName(dbgName);
            }

            if (result == null || !(result instanceof Exception)) {

                T res = null;
                try {
                    // The hook is called while holding the lock, so a notify from another thread
                    // cannot arrive between the hook returning true and the wait starting. An
                    // interrupt ends the wait, and execution carries on.
                    synchronized (root.lock) {
                        try {
                            if (root.startExecuteHook(root.lock)) {
                                root.lock.wait();
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    res = root.execute();
                    // beforeSuccess runs here on the background thread and inside the try, so an
                    // exception it throws turns the call into an error.
                    if (root.cb.shouldExecuteCallbacks(root)) {
                        root.cb.beforeSuccess(res, root);
                    }
                    result = res;
                } catch (Exception e) {
                    root.executeException(e);
                    result = e;
                }


            } else {
                // beforeExecute failed, so execute is skipped, but the subclass still receives the
                // exception through executeException.
                root.executeException((Exception) result);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            if (result instanceof Exception) {
                // cb.error is consulted only when callbacks are enabled. Its return value, or
                // false otherwise, is passed to every API instance as execCommonCb.
                boolean execCommonCb = root.cb.shouldExecuteCallbacks(root) && root.cb.error((Exception) result, root);
                for (API api : API.getAllInstances()) {
                    api.apiCallError(root, (Exception) result, execCommonCb);
                }
            } else {
                if (root.cb.shouldExecuteCallbacks(root)) {
                    root.cb.success((T) result, root);
                }
                for (API api : API.getAllInstances()) {
                    api.apiCallSuccess(root, result);
                }
            }

            if (root.cb.shouldExecuteCallbacks(root)) {
                root.cb.postExecute(root);
            }

            // The counter drops before apiCallDone fires, so listeners there see a count that no
            // longer includes this call.
            API.decrementCallCounter();

            for (API api : API.getAllInstances()) {
                api.apiCallDone(root);
            }

            result = null;
            root = null;
        }
    }

    public void execute(AsyncResult<T> cb) {
        this.cb = cb;
        new ApiTask<T>(this).executeOnExecutor(executor);
    }

    public void execute(AsyncResult<T> cb, PerfCapture perf) {
        this.cb = cb;
        // A null perf leaves attached any capture set by an earlier execute call.
        if (perf != null) {
            this.perf = new WeakReference<>(perf);
        }
        new ApiTask<T>(this).executeOnExecutor(executor);
    }

    /**
     * The suffix is set before the task starts because doInBackground caches the short name on
     * first use.
     */
    public void execute(AsyncResult<T> cb, PerfCapture perf, String nameSuffix) {
        this.cb = cb;
        if (perf != null) {
            this.perf = new WeakReference<>(perf);
        }
        this.nameSuffix = nameSuffix;
        new ApiTask<T>(this).executeOnExecutor(executor);
    }

    /**
     * Runs on the main thread, on the asynchronous path only. A thrown exception fails the call
     * without reaching preExecute or doExecute.
     */
    public void beforeExecute() throws Exception {
    }

    /**
     * Returning true makes the background thread wait on lock until something notifies it. The
     * default lets execution go ahead at once.
     */
    protected boolean startExecuteHook(Object lock) {
        return false;
    }

    /**
     * Called on the background thread for any failure from beforeExecute, execute or
     * beforeSuccess, before the error callbacks run on the main thread.
     */
    protected void executeException(Exception e) {
    }

    public T preExecute() throws Exception {
        return null;
    }
}

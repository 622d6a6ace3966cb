/*
 * Base class for one REST call that produces a typed result, run either inline through execute()
 * or asynchronously through an AsyncTask on the supplied executor. The synchronous path tries
 * preExecute() for a cached value and otherwise calls doExecute() for the network result, which
 * constructResult() turns into T. The async path runs these steps in order: it notifies every API
 * instance, runs beforeExecute(), optionally waits on executionLock, executes, and then dispatches
 * to the AsyncResult callback and the API listeners. Timing, cache flag, debug names and an
 * optional weakly held PerfCapture feed the log lines and the performance counters.
 */
package com.sellavia.beacon.restapi;

import android.os.AsyncTask;

import com.zaldaro.syossdk.Logger;
import com.zaldaro.syossdk.restapi.FileContent;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.Executor;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class ApiMethod<T> {

	/**
	 * Shared counter for instance ids, read and incremented only under the class lock in the
	 * constructor.
	 */
	private static int ID;

	// Logging methods
	private Logger logger;

	 private long getNetExecTime(){
		return netExecTime;
	}

	protected void setNetExecTime(long netExecTime) {
		this.netExecTime = netExecTime;
	}

	private long netExecTime;

	public String getPath() {
		return path;
	}

	private String path;

	public QueryDictionary getQuery() {
		return query;
	}

	public void setQuery(QueryDictionary query) {
		this.query = query;
	}

	private QueryDictionary query;

	private HashMap<String, List<String>> headers;
	private Object body;
	private String id;

	public String getId() {
		return id;
	}

	public PerfCapture getPerfCapture(){
		return perf == null ? null : perf.get();
	}

    private WeakReference<PerfCapture> perf;

	/**
	 * The name comes from getName() once and is then cached. It falls back to "unknown" when
	 * getName() throws or returns null or empty.
	 */
	private String getDebugName(){
		if(!debugName.isEmpty()) return debugName;
		try {
			debugName = getName();
		}
		catch (Exception e){
			e.printStackTrace();
		}
		return debugName == null || debugName.isEmpty() ? debugName = "unknown" : debugName;
	}

	/**
	 * Cuts the name at the first " (" and appends any suffix, so "Login (v2)" with suffix "retry"
	 * becomes "Login [retry]". The result is cached on first use, so nameSuffix must be set before
	 * the first call.
	 */
	private String getShortDebugName(){
		if(!shortDebugName.isEmpty()) return shortDebugName;
		String ret = getDebugName();
		ret = ret.trim();
		int num = ret.indexOf(" (");
		if (num >= 0) {
			ret = ret.substring(0, num);
		}
		if (nameSuffix != null) {
			ret += " [" + nameSuffix + "]";
		}
		return shortDebugName = ret;
	}
	private String debugName = "";

    private String nameSuffix;

	void logNetBegin(){
		logger.d("#" + getId() + " " + getHttpMethod().name() + " >> " + getDebugName());
	}

	void logNetDone(){
		// Produces a line such as "#3 << users [cached] [120ms]", then records the same time into
		// the performance capture.
		logger.d("#" + getId() + " << " + getDebugName() + "" + (isFromCache() ? " [cached]" : "") + " [" + String.valueOf(getNetExecTime()) + "ms]");
		writePerf();
	}

    private boolean shouldRecoverToken = true;

	public String getTokenOverride() {
		return tokenOverride;
	}

	public void setTokenOverride(String tokenOverride) {
		this.tokenOverride = tokenOverride;
	}

	private String tokenOverride = null;

	public boolean isShouldRecoverToken() {
		return shouldRecoverToken;
	}

	public void setShouldRecoverToken(boolean shouldRecoverToken) {
		this.shouldRecoverToken = shouldRecoverToken;
	}

	private String shortDebugName = "";

	void setNetworkWriteTime(long networkWriteTime) {
		this.networkWriteTime = networkWriteTime;
	}

	/**
	 * The capture is held weakly, so it may already be collected; in that case nothing is
	 * recorded. Repeated calls under the same short name add up in the capture.
	 */
	protected void writePerf(){
		PerfCapture perfCapture = getPerfCapture();
		if(perfCapture != null) perfCapture.addCounter(getShortDebugName(), getNetExecTime());
	}

	private boolean isFromCache;

	public boolean isFromCache() {
		return isFromCache;
	}

	void setFromCache(boolean isFromCache) {
		this.isFromCache = isFromCache;
	}
	
	// Http method properties

	private boolean useHTTPS = false;
	private HttpMethod httpMethod = HttpMethod.GET;

	public HttpMethod getHttpMethod() {
		return httpMethod;
	}

	public void setHttpMethod(HttpMethod httpMethod) {
		this.httpMethod = httpMethod;
	}

	private boolean ignoreBasePath = false;
	private boolean requiresBasicAuth = false;
	private boolean useSiteUrl = false;
	private long networkWriteTime = 0l;

	public Object getBody() {
		return body;
	}

	/**
	 * Stores the object's JSON form, not the object itself.
	 */
	public void setBody(StorableObject o) {
		this.body = o.toJSON();
	}


	public void setBody(JSONObject o) {
		this.body = o;
	}

	public void setBody(JSONArray o) {
		this.body = o;
	}

	public void setBody(String o){
		this.body = o;
	}

	public HashMap<String, List<String>> getHeaders() {
		return headers;
	}

	public void setHeaders(HashMap<String, List<String>> headers) {
		this.headers = headers;
	}

	public boolean isHTTPS(){
		return this.useHTTPS;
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

	/**
	 * Insertion-ordered, so getAttachmentsNames() returns names in the order they were added;
	 * adding a name again replaces its content.
	 */
	private LinkedHashMap<String, FileContent> attachments = new LinkedHashMap<>();

	/**
	 * Stores the attachment under the given name for later use on execution
	 * @param fileUrl
	 */
	public void addAttachment(String name,FileContent fileUrl){
		attachments.put(name, fileUrl);
	}

	public FileContent getAttachment(String name){
		return attachments.get(name);
	}

	public String[] getAttachmentsNames(){
		return attachments.keySet().toArray(new String[attachments.size()]);
	}

	private HTTPContentType contentType = HTTPContentType.json;

	public HTTPContentType getContentType() {
		return contentType;
	}

	public void setContentType(HTTPContentType contentType) {
		this.contentType = contentType;
	}

	// Returning true makes the task wait on executionLock until it is notified
	protected boolean startExecuteHook(Object executionLock){
		return false;
	}


    public T execute() throws Exception {
        T result = preExecute();
		// A null from preExecute() means no cached value, so the network path runs.
		return result == null ? constructResult(doExecute()) : result;
    }
	
	public String getName(){
		return this.path;
	}

    public void beforeExecute() throws Exception {
    }

	// Execute and return the cached object (if available), should NOT perform network resolve rather back to doExecute()
    public T preExecute() throws Exception{
        return null;
    }

	// Perform network resolve
	protected abstract HttpResult doExecute() throws Exception;

    public abstract T constructResult(HttpResult json) throws Exception;

    protected void executeException(Exception e){

    }

	private AsyncResult<T> cb;
	private Executor executor;
    private final Object executionLock = new Object();
	/**
	 * onPreExecute() and onPostExecute() run on the thread that started the task, and
	 * doInBackground() runs on the executor. The result field carries either an exception or the T
	 * value between them.
	 */
	private static class ApiTask <T> extends AsyncTask<Void, Void, Object>{

        private Object result = null;
		public ApiTask(ApiMethod<T> root) {
			super();
			this.root = root;
		}

		private ApiMethod<T> root;
		
		@Override
		protected void onPreExecute() {
			for(API api : API.getAllInstances()){
				api.apiCallBegin(root);
			}
			API.incrementCallCounter();
            try {
                root.beforeExecute();
            } catch (Exception e) {
                // The failure is kept and handled in doInBackground(), which then skips execution
                // entirely.
                result = e;
            }
		}
		
		@Override
		protected Object doInBackground(Void... unused) {
			String tName = root.getShortDebugName();
			// Threads keep their default name when no real name could be found.
			if (!"unknown".equals(tName))
				Thread.currentThread().setName(tName);
			if(result != null && result instanceof Exception) root.executeException((Exception) result);
            else {
                try {
                    synchronized (root.executionLock){
						try {

							// The hook receives the lock so a subclass can notify it later; an
							// interrupt is only printed, and execution still proceeds.
							if(root.startExecuteHook(root.executionLock)) root.executionLock.wait();

						} catch (InterruptedException e) {
							e.printStackTrace();
						}
                    }
                    T back = root.execute();
                    // beforeSuccess runs on the background thread, before the result is handed
                    // back to the starting thread.
                    if(root.cb.shouldExecuteCallbacks(root)) root.cb.beforeSuccess(back, root);
                    result = back;
                } catch (Exception e) {
                    root.executeException(e);
                    result = e;
                }
            }
			return null;
		}
		
		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Object back) {
			boolean calledSuper = false;
			if(result instanceof Exception) {
				// The callback's return value is passed on to every API listener as calledSuper.
				if(root.cb.shouldExecuteCallbacks(root)) calledSuper = root.cb.error((Exception)result, root);
				for(API api : API.getAllInstances()) api.apiCallError(root, (Exception)result,calledSuper);
			}
			else{
                if(root.cb.shouldExecuteCallbacks(root)) root.cb.success((T)result, root);
                for(API api : API.getAllInstances()) api.apiCallSuccess(root, result);
            }
			// postExecute follows success or error, and the call counter is decremented only after
			// the callbacks return.
			if(root.cb.shouldExecuteCallbacks(root)) root.cb.postExecute(root);
			API.decrementCallCounter();
			for(API api : API.getAllInstances()) api.apiCallDone(root);
			result = null;
			// Dropping the reference lets the ApiMethod be collected once the task object lingers.
			root = null;
		}
		
	}
	
	/**
	 * Async execution on the executor
	 *
	 * @param cb receives the call result
	 */
	public void execute(AsyncResult<T> cb) {
		this.cb = cb;
		// Each call builds a new task, so one ApiMethod can be run again, but cb is overwritten
		// each time.
		new ApiTask<T>(this).executeOnExecutor(executor);
	}

	public void execute(AsyncResult<T> cb,PerfCapture perfCapture){
		this.cb = cb;
        if(perfCapture != null) perf = new WeakReference<>(perfCapture);
		new ApiTask<T>(this).executeOnExecutor(executor);
	}

    public void execute(AsyncResult<T> cb,PerfCapture perfCapture, String nameSuffix){
        this.cb = cb;
        if(perfCapture != null) perf = new WeakReference<>(perfCapture);
        this.nameSuffix = nameSuffix;
        new ApiTask<T>(this).executeOnExecutor(executor);
    }

    public ApiMethod(Executor executor, String path, Logger logger) {
        super();
        this.executor = executor;
        this.path = path;
        // The class lock gives each concurrently built instance a distinct id: the first is "0",
        // then "1", and so on.
        synchronized (ApiMethod.class) {
            this.id = String.valueOf(ApiMethod.ID);
            this.logger = logger;
            ApiMethod.ID++;
        }
    }

}

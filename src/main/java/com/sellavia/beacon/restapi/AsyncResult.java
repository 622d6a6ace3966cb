package com.sellavia.beacon.restapi;

/**
 * Callbacks for ApiMethod.execute(cb). shouldExecuteCallbacks is asked before each stage; when it
 * returns false, that stage's callback is skipped.
 */
public interface AsyncResult <T>{

	/**
	 * Called just before success callbacks.
	 * This happens always before UI jet
	 * @param callee
     *
	 */
	void beforeSuccess(T t, ApiMethod<T> callee);
	
	/**
	 * This only happens after have UI interaction
	 * Must be implemented
	 * @param object
	 * @param callee
	 */
	void success(T object, ApiMethod<T> callee);
	
    /**
     * This should happen after UI interaction, after success or error
     * @param callee
     */
    void postExecute(ApiMethod<T> callee);

	/**
	 * handle error exception, return if super should be called
	 * @param e
	 * @param callee
	 * @return
     */
	boolean error(Exception e, ApiMethod<T> callee);

	/**
	 * if it returns false the callbacks are skipped
	 * @return
	 */
	boolean shouldExecuteCallbacks(ApiMethod<T> instance);
}

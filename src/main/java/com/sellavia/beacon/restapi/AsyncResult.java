package com.sellavia.beacon.restapi;

/**
 * Callbacks for ApiMethod.execute(cb). shouldExecuteCallbacks is asked before each stage; when it
 * returns false, that stage's callback is skipped.
 */
public interface AsyncResult <T>{

	/**
	 * Called just before success callbacks.
	 * This happens always before UI jet
	 * @param calee
     *
	 */
	void beforeSuccess(T t, ApiMethod<T> calee);
	
	/**
	 * This only happens after have UI interaction
	 * Must be implemented
	 * @param object
	 * @param calee
	 */
	void success(T object, ApiMethod<T> calee);
	
    /**
     * This should happen after UI interaction, after success or error
     * @param calee
     */
    void postExecute(ApiMethod<T> calee);

	/**
	 * handle error exception, return if super should be called
	 * @param e
	 * @param calee
	 * @return
     */
	boolean error(Exception e, ApiMethod<T> calee);

	/**
	 * if it returns false the callbacks are skipped
	 * @return
	 */
	boolean shouldExecuteCallbacks(ApiMethod<T> instance);
}

/*
 * AsyncResult base that leaves only success() to implement. The other hooks do nothing, error()
 * returns false, and callbacks always run.
 */
package com.sellavia.beacon.restapi;

public abstract class PartialAsyncResult<T> implements AsyncResult<T> {
    /**
     * Arbitrary value given at construction for subclasses to read back.
     */
    private Object parameter = null;
    @Override
    public void beforeSuccess(T t, ApiMethod<T> callee) {
        // Do nothing
    }

    @Override
    public void postExecute(ApiMethod<T> callee) {

    }

    protected Object getParameter(){
        return parameter;
    }

    public PartialAsyncResult(Object parameter) {
        this.parameter = parameter;
    }

    public PartialAsyncResult() {
    }

	@Override
	public boolean error(Exception e, ApiMethod<T> callee) {
		return false;
	}

	@Override
	public boolean shouldExecuteCallbacks(ApiMethod<T> instance) {
		return true;
	}
}

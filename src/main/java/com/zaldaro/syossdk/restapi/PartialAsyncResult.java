/*
 * Base AsyncResult that gives defaults for every method except success. Callbacks are always
 * enabled, beforeSuccess and postExecute do nothing, and error returns false, so API instances
 * receive execCommonCb as false. An optional parameter given at construction is kept for
 * subclasses through getParameter.
 */
package com.zaldaro.syossdk.restapi;

public abstract class PartialAsyncResult<T> implements AsyncResult<T> {

    private Object parameter;

    public PartialAsyncResult() {
        this.parameter = null;
    }

    protected Object getParameter() {
        return parameter;
    }

    public PartialAsyncResult(Object parameter) {
        this.parameter = parameter;
    }

    @Override
    public boolean shouldExecuteCallbacks(ApiMethod<T> origin) {
        return true;
    }

    @Override
    public void beforeSuccess(T res, ApiMethod<T> origin) {

    }

    @Override
    public boolean error(Exception e, ApiMethod<T> origin) {
        return false;
    }

    @Override
    public void postExecute(ApiMethod<T> origin) {

    }
}

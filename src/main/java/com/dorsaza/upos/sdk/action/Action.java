/*
 * Base for command objects: a subclass implements execute(String) and stores the outcome in mRet,
 * and callers run execute and then read getRet.
 */
package com.dorsaza.upos.sdk.action;

import com.dorsaza.upos.sdk.exception.CallServiceException;

/**
 * One call on the device service: execute runs it and leaves its result in mRet for getRet.
 */
public abstract class Action {

    /**
     * Starts null; getRet returns whatever the subclass last stored.
     */
    protected Object mRet;

    public abstract void execute(String param) throws CallServiceException;

    /**
     * Entry for callers that hand over an argument array; the actions take their inputs at
     * construction, so it runs execute(String) with no parameter.
     */
    public void execute(Object param) throws CallServiceException {
        execute((String) null);
    }

    public Object getRet() {
        return mRet;
    }
}

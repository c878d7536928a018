/*
 * Checked exception that carries a module name and an error code as strings; the module stays
 * "Core" unless the two-argument constructor replaces it.
 */
package com.dorsaza.upos.sdk.core.base.exception;

import com.dorsaza.upos.sdk.SDKInterface;

public class CoreException extends Exception implements SDKInterface {
    private static final long serialVersionUID = 1L;
    /**
     * Taken from the runtime class, so a subclass gets its own simple name here.
     */
    private final String TAG = this.getClass().getSimpleName();

    private String errModule = "Core";
    private String errCode = "";

    public CoreException(String code) {
        errCode = code;
    }

    public CoreException(String module, String errCode) {
        this.errCode = errCode;
        errModule = module;
    }

    public String getErrCode() {
        return errCode;
    }

    public String getErrModule() {
        return errModule;
    }
}

/*
 * Carries one read's outcome to OnGetResultListener.onSuccess. reqId is final, and which identity
 * field is set depends on the constructor used.
 */
package com.veltefen.idocr.sdk.bean;

/**
 * The result of a successful read: the request id the vendor server knows the read by, and the
 * identity when the server sent it back (an ID card's or a travel document's).
 */
public class VeltefenResult {
    private final String reqId;
    private TravelIdentityBean travelIdentity;
    private IdentityBean identity;

    /**
     * Leaves both identities null, so callers must null-check getIdentity and getTravelIdentity.
     */
    public VeltefenResult(String reqId) {
        this.reqId = reqId;
    }

    /**
     * Each identity constructor fills only one field, and there are no setters, so at most one of
     * identity and travelIdentity is non-null.
     */
    public VeltefenResult(String reqId, TravelIdentityBean travelIdentity) {
        this.reqId = reqId;
        this.travelIdentity = travelIdentity;
    }

    public VeltefenResult(String reqId, IdentityBean identity) {
        this.reqId = reqId;
        this.identity = identity;
    }

    public String getReqId() {
        return reqId;
    }

    public IdentityBean getIdentity() {
        return identity;
    }

    public TravelIdentityBean getTravelIdentity() {
        return travelIdentity;
    }

    @Override
    public String toString() {
        return "VeltefenResult{reqId=" + reqId + ", identity=" + identity + ", travelIdentity=" + travelIdentity + "}";
    }
}

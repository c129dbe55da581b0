/*
 * Stand-in for the host framework's SessionContext (not the framework's code):
 * only the members this library calls, and setters so that a caller can fill one.
 */
package com.ai.abc.core.session;

public class SessionContext {
    private String operatorId;
    private String regionId;

    public String getOperatorId() {
        return operatorId;
    }

    public void setOperatorId(String operatorId) {
        this.operatorId = operatorId;
    }

    public String getRegionId() {
        return regionId;
    }

    public void setRegionId(String regionId) {
        this.regionId = regionId;
    }
}

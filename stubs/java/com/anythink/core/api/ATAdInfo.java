// Stand-in for TopOn's (AnyThink) description of a shown ad.
package com.anythink.core.api;

public class ATAdInfo {
    private final String placementId;
    private final String format;

    public ATAdInfo(String placementId, String format) {
        this.placementId = placementId;
        this.format = format;
    }

    @Override
    public String toString() {
        return "{\"network_name\":\"local\",\"adunit_id\":\"" + placementId + "\",\"adunit_format\":\"" + format + "\"}";
    }
}

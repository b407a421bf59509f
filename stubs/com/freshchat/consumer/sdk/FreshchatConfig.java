// Stand-in for the Freshchat SDK's FreshchatConfig: holds what the app sets.
package com.freshchat.consumer.sdk;

/**
 * Values only reach the log through toString, and the SDK's init would use them to connect and set
 * up its screens.
 */
public class FreshchatConfig {
    private final String appId;
    private final String appKey;
    private String domain;
    private boolean cameraCaptureEnabled;
    private boolean gallerySelectionEnabled;
    private boolean responseExpectationEnabled;

    public FreshchatConfig(String appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setCameraCaptureEnabled(boolean enabled) {
        cameraCaptureEnabled = enabled;
    }

    public void setGallerySelectionEnabled(boolean enabled) {
        gallerySelectionEnabled = enabled;
    }

    public void setResponseExpectationEnabled(boolean enabled) {
        responseExpectationEnabled = enabled;
    }

    @Override
    public String toString() {
        return "appId=" + appId + ", appKey=" + appKey + ", domain=" + domain + ", camera=" + cameraCaptureEnabled
                + ", gallery=" + gallerySelectionEnabled + ", responseExpectation=" + responseExpectationEnabled;
    }
}

// Stand-in for the Pgyer SDK's AppBean (com.pgyersdk.javabean), which can't be had here: the
// newer version's download address, as parsed by UpdateManagerListener.getAppBeanFromString.
package com.pgyersdk.javabean;

public class AppBean {
    private final String downloadURL;

    public AppBean(String downloadURL) {
        this.downloadURL = downloadURL;
    }

    public String getDownloadURL() {
        return downloadURL;
    }
}

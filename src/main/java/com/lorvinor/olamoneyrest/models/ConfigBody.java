package com.lorvinor.olamoneyrest.models;

/**
 * Body of the app config call: OS name, OS release, app version and the advertising id.
 */
public class ConfigBody {
    public String osName;
    public String osVersion;
    public String appVersion;
    public String gaid;

    public ConfigBody(String osName, String osVersion, String appVersion, String gaid) {
        this.osName = osName;
        this.osVersion = osVersion;
        this.appVersion = appVersion;
        this.gaid = gaid;
    }
}

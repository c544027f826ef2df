/*
 * All six values are Strings read from JSON as given, with unknown properties ignored. The class
 * has only getters, so a signature stays as parsed.
 */
package com.soldevel.network.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The signed policy for a direct upload of one file.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResourceSignature {
    private String key;
    private String policy;
    private String callback;
    private String signature;
    private String accessId;
    private String host;

    public String getKey() {
        return key;
    }

    public String getPolicy() {
        return policy;
    }

    public String getCallback() {
        return callback;
    }

    public String getSignature() {
        return signature;
    }

    public String getAccessId() {
        return accessId;
    }

    public String getHost() {
        return host;
    }
}

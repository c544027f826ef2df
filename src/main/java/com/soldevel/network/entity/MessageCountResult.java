/*
 * Unread message count read from JSON; an absent count reads as 0, and unknown properties are
 * ignored.
 */
package com.soldevel.network.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MessageCountResult {
    private int unReadCount;

    public int getUnReadCount() {
        return unReadCount;
    }
}

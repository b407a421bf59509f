// Stand-in for the Freshchat SDK's FreshchatMessage: a tagged message.
package com.freshchat.consumer.sdk;

/**
 * Sent messages stay in memory and never reach a server.
 */
public class FreshchatMessage {
    String tag;
    private String message;

    public FreshchatMessage setTag(String tag) {
        this.tag = tag;
        return this;
    }

    public FreshchatMessage setMessage(String message) {
        this.message = message;
        return this;
    }

    @Override
    public String toString() {
        return "tag=" + tag + ", message=" + message;
    }
}

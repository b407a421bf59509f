// Stand-in for the Freshchat SDK's ConversationOptions: the tags and title to filter by.
package com.freshchat.consumer.sdk;

import java.util.List;

public class ConversationOptions {
    private List<String> tags;
    private String title;

    public ConversationOptions filterByTags(List<String> tags, String title) {
        this.tags = tags;
        this.title = title;
        return this;
    }

    @Override
    public String toString() {
        return "title=" + title + ", tags=" + tags;
    }
}

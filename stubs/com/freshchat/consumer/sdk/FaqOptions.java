// Stand-in for the Freshchat SDK's FaqOptions: the display flags and the filters, in order.
package com.freshchat.consumer.sdk;

import java.util.ArrayList;
import java.util.List;

/**
 * These settings only shape the logged text; the stub Freshchat.showFAQs builds no FAQ screen from
 * them as the SDK does.
 */
public class FaqOptions {
    public enum FilterType { CATEGORY, ARTICLE }

    private boolean grid;
    private boolean contactUsOnAppBar;
    private boolean contactUsOnFaqScreens;
    private boolean contactUsOnFaqNotHelpful;
    private final List<String> filters = new ArrayList<>();

    public FaqOptions showFaqCategoriesAsGrid(boolean show) {
        grid = show;
        return this;
    }

    public FaqOptions showContactUsOnAppBar(boolean show) {
        contactUsOnAppBar = show;
        return this;
    }

    public FaqOptions showContactUsOnFaqScreens(boolean show) {
        contactUsOnFaqScreens = show;
        return this;
    }

    public FaqOptions showContactUsOnFaqNotHelpful(boolean show) {
        contactUsOnFaqNotHelpful = show;
        return this;
    }

    public FaqOptions filterByTags(List<String> tags, String title, FilterType type) {
        filters.add(type + " title=" + title + ", tags=" + tags);
        return this;
    }

    public FaqOptions filterContactUsByTags(List<String> tags, String title) {
        filters.add("CONTACT title=" + title + ", tags=" + tags);
        return this;
    }

    @Override
    public String toString() {
        return "grid=" + grid + ", contactUs=" + contactUsOnAppBar + "/" + contactUsOnFaqScreens + "/"
                + contactUsOnFaqNotHelpful + ", filters=" + filters;
    }
}

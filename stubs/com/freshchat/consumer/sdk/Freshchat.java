// Stand-in for the Freshchat SDK and its server, which are not rebuilt here. It keeps the config,
// user, properties, external id and sent messages in memory and logs (tag "Freshchat") what each
// call would show. The unread count is the number of held messages whose tag is among the asked
// tags (all when none), counted in a BackgroundTask and answered on the main thread.
package com.freshchat.consumer.sdk;

import android.content.Context;
import android.util.Log;

import com.freshchat.consumer.sdk.exception.MethodNotAllowedException;
import com.freshchat.consumer.sdk.util.async.BackgroundTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * getInstance ignores its context, identifyUser drops restoreId, the declared
 * MethodNotAllowedException is never thrown, and the show methods only log where the SDK opens its
 * conversation or FAQ screens.
 */
public class Freshchat {
    private static final String TAG = "Freshchat";
    private static Freshchat instance;
    private FreshchatConfig config;
    private FreshchatUser user = new FreshchatUser();
    private final Map<String, String> userProperties = new HashMap<>();
    private String externalId;
    private final List<FreshchatMessage> messages = new ArrayList<>();

    public static synchronized Freshchat getInstance(Context context) {
        if (instance == null) {
            instance = new Freshchat();
        }
        return instance;
    }

    public void init(FreshchatConfig config) {
        this.config = config;
        Log.i(TAG, "init: " + config);
    }

    public FreshchatUser getUser() {
        return user;
    }

    public void setUser(FreshchatUser user) throws MethodNotAllowedException {
        this.user = user;
        Log.i(TAG, "setUser: " + user);
    }

    public void setUserProperties(Map<String, String> properties) throws MethodNotAllowedException {
        userProperties.putAll(properties);
        Log.i(TAG, "setUserProperties: " + new TreeMap<>(properties));
    }

    public void identifyUser(String externalId, String restoreId) throws MethodNotAllowedException {
        this.externalId = externalId;
        Log.i(TAG, "identifyUser: " + externalId);
    }

    public static void resetUser(Context context) {
        Freshchat freshchat = getInstance(context);
        synchronized (freshchat) {
            freshchat.user = new FreshchatUser();
            freshchat.userProperties.clear();
            freshchat.externalId = null;
            freshchat.messages.clear();
        }
        Log.i(TAG, "resetUser");
    }

    public void getUnreadCountAsync(UnreadCountCallback callback) {
        getUnreadCountAsync(callback, null);
    }

    public void getUnreadCountAsync(final UnreadCountCallback callback, final List<String> tags) {
        new BackgroundTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                int count = 0;
                synchronized (Freshchat.this) {
                    for (FreshchatMessage message : messages) {
                        if (tags == null || tags.contains(message.tag)) {
                            count++;
                        }
                    }
                }
                return count;
            }

            @Override
            protected void onPostExecute(Integer count) {
                callback.onResult(FreshchatCallbackStatus.STATUS_SUCCESS, count);
            }
        }.execute();
    }

    public static void showConversations(Context context) {
        Log.i(TAG, "showConversations");
    }

    public static void showConversations(Context context, ConversationOptions options) {
        Log.i(TAG, "showConversations: " + options);
    }

    public static void showFAQs(Context context, FaqOptions options) {
        Log.i(TAG, "showFAQs: " + options);
    }

    public static void sendMessage(Context context, FreshchatMessage message) {
        Freshchat freshchat = getInstance(context);
        synchronized (freshchat) {
            freshchat.messages.add(message);
        }
        Log.i(TAG, "sendMessage: " + message);
    }
}

/*
 * Gives callers one shared object for driving the Freshchat SDK: setting, identifying and
 * resetting the user, user properties, unread counts, the conversation and FAQ screens, and
 * sending messages. chushihua must be called first, since every other public method takes its
 * context from the stored activity. Each of those methods starts the SDK lazily through
 * initFreshChat, which reads app id, key and domain from NativeBridge's config. Structured
 * arguments arrive as JSON strings and become maps, tag lists or option objects, and the unread
 * count goes back through NativeBridge.ToUnityAction.
 */
package com.pelnetec.classes;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.freshchat.consumer.sdk.ConversationOptions;
import com.freshchat.consumer.sdk.FaqOptions;
import com.freshchat.consumer.sdk.Freshchat;
import com.freshchat.consumer.sdk.FreshchatCallbackStatus;
import com.freshchat.consumer.sdk.FreshchatConfig;
import com.freshchat.consumer.sdk.FreshchatMessage;
import com.freshchat.consumer.sdk.FreshchatUser;
import com.freshchat.consumer.sdk.UnreadCountCallback;
import com.freshchat.consumer.sdk.exception.MethodNotAllowedException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FreshChatBridge{

    private static final String TAG = FreshChatBridge.class.getName();

    /**
     * Becomes true after the first initFreshChat, so the SDK init runs once for this singleton.
     */
    private boolean isInited = false;
    private Activity mActivity;
    /**
     * Holder class: INSTANCE is built the first time SingleClass touches it, and class
     * initialisation guarantees that happens once.
     */
    private static class danli
    {
        private static final FreshChatBridge INSTANCE = new FreshChatBridge();
    }

    public static FreshChatBridge SingleClass()
    {
        return danli.INSTANCE;
    }

    public void chushihua(Activity activity){

        mActivity = activity;

        // MultiDex is installed with this activity; afterwards the stored activity is only used
        // for its application context.
        MultiDex.install(activity);
    }


    private void initFreshChat(Context context){
        Log.i(TAG, "initFreshChat: 1:"+ NativeBridge.SingleClass().config.FRESHCHAT_APP_ID
                + ":3:"+ NativeBridge.SingleClass().config.FRESHCHAT_DOMAIN);

        // App id, key and domain come from the NativeBridge config. Camera capture is off, gallery
        // picking is on.
        FreshchatConfig config = new FreshchatConfig(NativeBridge.SingleClass().config.FRESHCHAT_APP_ID, NativeBridge.SingleClass().config.FRESHCHAT_APP_KEY);
        config.setDomain(NativeBridge.SingleClass().config.FRESHCHAT_DOMAIN);
        config.setCameraCaptureEnabled(false);
        config.setGallerySelectionEnabled(true);
        // Read once: later changes to the NativeBridge config are not picked up, because isInited
        // stays true.
        config.setResponseExpectationEnabled(true);

        Freshchat.getInstance(context).init(config);
        isInited = true;
    }

    public void shezhiyonghuxinxi(String name, String email, String phone) throws MethodNotAllowedException {
        Context context = mActivity.getApplicationContext();
        // Any method may be the first call after chushihua, so each one starts the SDK if it has
        // not been started yet.
        if(!isInited){
            initFreshChat(context);
        }
        // Reads the SDK's current user, edits name, email and phone, and writes it back through
        // setUser.
        FreshchatUser user = Freshchat.getInstance(context).getUser();
        user.setFirstName(name);
        user.setEmail(email);
        // The fixed prefix "+91" is passed as the first argument for every phone number.
        user.setPhone("+91", phone);
        Freshchat.getInstance(context).setUser(user);
        Log.i(TAG, "=>>>>>>>>>>>> Set user info: " + name);
    }

    public void shezhiyonghushuxing(String params) throws MethodNotAllowedException, JSONException {
        Context context = mActivity.getApplicationContext();
        if(!isInited){
            initFreshChat(context);
        }
        // Throws JSONException when params is not a JSON object; values are read with getString,
        // so {"level":5,"vip":true} becomes level→"5" and vip→"true".
        JSONObject object = new JSONObject(params);
        Map<String, String> metaInfo = new HashMap<>();
        Iterator<String> it = object.keys();
        while (it.hasNext()){
            String key = it.next();
            metaInfo.put(key, object.getString(key));
        }
        Freshchat.getInstance(context).setUserProperties(metaInfo);
        Log.i(TAG, "=>>>>>>>>>>>> Set user properties: " + params);
    }

    public void chongzhiyonghuxinxi(){
        Context context = mActivity.getApplicationContext();
        if(!isInited){
            initFreshChat(context);
        }
        Freshchat.resetUser(context);
        Log.i(TAG, "=>>>>>>>>>>>> Reset user info.");
    }


    public void usertag(String externalId) throws MethodNotAllowedException {
        Context context = mActivity.getApplicationContext();
        if(!isInited){
            initFreshChat(context);
        }
        // Passes null as the second argument, so only the external id is sent.
        Freshchat.getInstance(context).identifyUser(externalId, null);
        Log.i(TAG, "=>>>>>>>>>>>> Identify user: " + externalId);
    }

    public void unreadnum(String tags) throws JSONException {
        Context context = mActivity.getApplicationContext();
        if(!isInited){
            initFreshChat(context);
        }
        // null asks for the total unread count; otherwise tags is a JSON array string such as
        // ["billing","vip"], turned into a list that the count is limited to.
        if(tags == null){
            Freshchat.getInstance(context).getUnreadCountAsync(new UnreadCountCallback() {
                @Override
                public void onResult(FreshchatCallbackStatus callbackStatus, int unreadCount) {
                    // The count arrives later through the SDK callback and is forwarded as a
                    // decimal string; callbackStatus is not checked, so the value is passed on
                    // whatever the status.
                    NativeBridge.SingleClass().ToUnityAction("fresh_chat_unread", Integer.toString(unreadCount));
                    Log.i(TAG, "=>>>>>>>>>>>> Get unread count Success: " + unreadCount);
                }
            });
        }else{
            JSONArray tagsArray = new JSONArray(tags);
            List<String> tagsList = new ArrayList<>();
            for (int i = 0; i < tagsArray.length(); i++){
                tagsList.add(tagsArray.get(i).toString());
            }
            Freshchat.getInstance(context).getUnreadCountAsync(new UnreadCountCallback() {
                @Override
                public void onResult(FreshchatCallbackStatus callbackStatus, int unreadCount) {
                    NativeBridge.SingleClass().ToUnityAction("fresh_chat_unread", Integer.toString(unreadCount));
                    Log.i(TAG, "=>>>>>>>>>>>> Get unread count Success: " + unreadCount);
                }
            }, tagsList);
        }
        // Logged right after the request is made, without waiting for the callback.
        Log.i(TAG, "=>>>>>>>>>>>> Get unread count: " + tags);
    }

    /**
     * 跳转到对话列表
     * @param params :String, null for no filter, or JSON with "title" and "tags"
     *
     * @throws JSONException
     */
    public void showtalk(String params) throws JSONException {
        Context context = mActivity.getApplicationContext();
        if(!isInited){
            initFreshChat(context);
        }
        // null opens the full list; otherwise both keys are required, so
        // {"title":"Orders","tags":["order"]} opens the list filtered to "order" under that title,
        // and a missing key throws JSONException before anything is shown.
        if(params == null){
            Freshchat.showConversations(context);
        }else{
            JSONObject object = new JSONObject(params);
            JSONArray tagsArray = object.getJSONArray("tags");
            List<String> tagsList = new ArrayList<>();
            for (int i = 0; i < tagsArray.length(); i++){
                tagsList.add(tagsArray.get(i).toString());
            }
            Freshchat.showConversations(context, new ConversationOptions().filterByTags(tagsList, object.getString("title")));
        }
        Log.i(TAG, "=>>>>>>>>>>>> Show conversations.");
    }

    /**
     * 跳转到问题详情
     * @param params :String, null for no filter, or JSON with optional
     * "category_title"/"category_tags", "article_title"/"article_tags"
     * and "contact_title"/"contact_tags"
     *
     * @throws JSONException
     */
    public void xianshiFAQs(String params) throws JSONException {
        Context context = mActivity.getApplicationContext();
        if(!isInited){
            initFreshChat(context);
        }
        if(params == null){
            // Same display flags as the filtered branch below.
            Freshchat.showFAQs(context, new FaqOptions().
                    showFaqCategoriesAsGrid(true).
                    showContactUsOnAppBar(true).
                    showContactUsOnFaqScreens(true).
                    showContactUsOnFaqNotHelpful(true));
        }else{
            JSONObject object = new JSONObject(params);
            FaqOptions faqOptions = new FaqOptions().
                    showFaqCategoriesAsGrid(true).
                    showContactUsOnAppBar(true).
                    showContactUsOnFaqScreens(true).
                    showContactUsOnFaqNotHelpful(true);

            //过滤的category
            if(object.has("category_title")){
                // Only "category_title" is checked; once it is present, "category_tags" must exist
                // too or getJSONArray throws.
                JSONArray tagsArray = object.getJSONArray("category_tags");
                List<String> tagsList = new ArrayList<>();
                for (int i = 0; i < tagsArray.length(); i++){
                    tagsList.add(tagsArray.get(i).toString());
                }
                // Each filter call's return value becomes the options the next step builds on.
                faqOptions = faqOptions.filterByTags(tagsList, object.getString("category_title"), FaqOptions.FilterType.CATEGORY);
            }

            //过滤的article
            if(object.has("article_title")){
                // Same rule as the category block: "article_title" decides, and "article_tags"
                // must then be present.
                JSONArray tagsArray = object.getJSONArray("article_tags");
                List<String> tagsList = new ArrayList<>();
                for (int i = 0; i < tagsArray.length(); i++){
                    tagsList.add(tagsArray.get(i).toString());
                }
                faqOptions = faqOptions.filterByTags(tagsList, object.getString("article_title"), FaqOptions.FilterType.ARTICLE);
            }

            //获取过滤的contact tag
            if(object.has("contact_title")){
                JSONArray tagsArray = object.getJSONArray("contact_tags");

                List<String> tagsList = new ArrayList<>();
                for (int i = 0; i < tagsArray.length(); i++){
                    tagsList.add(tagsArray.get(i).toString());
                }
                // Contact tags use filterContactUsByTags with their own title, separate from the
                // two filterByTags calls above.
                faqOptions = faqOptions.filterContactUsByTags(tagsList, object.getString("contact_title"));
            }
            Freshchat.showFAQs(context, faqOptions);
        }
        Log.i(TAG, "=>>>>>>>>>>>> Show FAQs.");
    }

    public void sendM(String tag, String message){
        Context context = mActivity.getApplicationContext();
        if(!isInited){
            initFreshChat(context);
        }
        // Tag and text go into one FreshchatMessage sent through the static sendMessage.
        Freshchat.sendMessage(context, new FreshchatMessage().setTag(tag).setMessage(message));
    }

}

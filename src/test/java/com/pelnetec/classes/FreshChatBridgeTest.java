/*
 * Drives FreshChatBridge and checks what it hands the Freshchat SDK, read back from log lines
 * under the "Freshchat" tag and from messages sent to Unity. The bridge is a singleton shared by
 * every test, so each test first clears its initialised flag, the SDK user and the captured logs.
 */
package com.pelnetec.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.freshchat.consumer.sdk.Freshchat;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FreshChatBridgeTest {
    private final FreshChatBridge bridge = FreshChatBridge.SingleClass();

    @Before
    public void start() throws Exception {
        // Building the activity runs the bridges' chushihua before any bridge call.
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Each test starts with Freshchat not yet initialised and holding nothing.
        Field isInited = FreshChatBridge.class.getDeclaredField("isInited");
        isInited.setAccessible(true);
        // Reflection is used since isInited is private; false makes the next bridge call
        // initialise the SDK again.
        isInited.set(bridge, false);
        Freshchat.resetUser(activity);
        ShadowLog.reset();
    }

    @Test
    public void firstCallInitsFromGleeConfigThenIdentifies() throws Exception {
        // The config is set first, so the init that the first call triggers uses these values and
        // is logged before identifyUser.
        NativeBridge.SingleClass().setGleeConfig("{\"FRESHCHAT_DOMAIN\":\"chat.example\",\"FRESHCHAT_APP_ID\":\"id1\",\"FRESHCHAT_APP_KEY\":\"key1\"}");
        bridge.usertag("player-7");

        assertEquals(Arrays.asList(
                "init: appId=id1, appKey=key1, domain=chat.example, camera=false, gallery=true, responseExpectation=true",
                "identifyUser: player-7"), Unity.logs("Freshchat"));
    }

    @Test
    public void setsUserInfoAndPropertiesAsStrings() throws Exception {
        bridge.shezhiyonghuxinxi("Ann", "ann@example.com", "9876543210");
        bridge.shezhiyonghushuxing("{\"level\":3,\"vip\":true}");

        // The phone number is passed on with a "+91 " prefix.
        assertTrue(Unity.logs("Freshchat").contains("setUser: firstName=Ann, email=ann@example.com, phone=+91 9876543210"));
        assertTrue(Unity.logs("Freshchat").contains("setUserProperties: {level=3, vip=true}"));
        // Text that is not a JSON object throws JSONException.
        assertThrows(JSONException.class, () -> bridge.shezhiyonghushuxing("level=3"));
    }

    @Test
    public void unreadCountsHeldMessagesByTagUntilReset() throws Exception {
        bridge.sendM("a", "one");
        bridge.sendM("1", "two");
        bridge.sendM("b", "three");
        bridge.unreadnum(null);
        // Three held messages give 3 with no filter; tags ["a",1] match "a" and "1", giving 2,
        // with the number 1 matching the tag "1".
        bridge.unreadnum("[\"a\",1]");
        Unity.await(() -> Unity.messages().size() == 2);
        // Resetting the user drops the held messages, so the next count is 0.
        bridge.chongzhiyonghuxinxi();
        bridge.unreadnum(null);
        Unity.await(() -> Unity.messages().size() == 3);

        assertTrue(Unity.logs("Freshchat").contains("sendMessage: tag=a, message=one"));
        assertEquals(Arrays.asList(Unity.message("fresh_chat_unread", "3"), Unity.message("fresh_chat_unread", "2"),
                Unity.message("fresh_chat_unread", "0")), Unity.messages());
    }

    @Test
    public void showtalkFiltersByTitleAndTags() throws Exception {
        bridge.showtalk(null);
        bridge.showtalk("{\"title\":\"Help\",\"tags\":[\"x\",2]}");
        // Tags without a title throw JSONException.
        assertThrows(JSONException.class, () -> bridge.showtalk("{\"tags\":[\"x\"]}"));

        // subList skips the init line; a size of three shows the failing call logged nothing.
        assertEquals(Arrays.asList("showConversations", "showConversations: title=Help, tags=[x, 2]"),
                Unity.logs("Freshchat").subList(1, 3));
        assertEquals(3, Unity.logs("Freshchat").size());
    }

    @Test
    public void xianshiFAQsAddsEachTitledFilterInOrder() throws Exception {
        bridge.xianshiFAQs(null);
        bridge.xianshiFAQs("{\"contact_title\":\"K\",\"contact_tags\":[\"k\"],\"article_title\":\"A\",\"article_tags\":[\"a\"],"
                + "\"category_title\":\"C\",\"category_tags\":[\"c\"]}");
        bridge.xianshiFAQs("{\"article_tags\":[\"a\"]}");

        String shown = "showFAQs: grid=true, contactUs=true/true/true, filters=";
        // Filters come out as category, article, contact whatever the JSON order, and a tags entry
        // without its title adds no filter.
        assertEquals(Arrays.asList(shown + "[]",
                shown + "[CATEGORY title=C, tags=[c], ARTICLE title=A, tags=[a], CONTACT title=K, tags=[k]]",
                shown + "[]"), Unity.logs("Freshchat").subList(1, 4));
    }
}

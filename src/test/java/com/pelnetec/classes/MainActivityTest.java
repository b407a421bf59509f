/*
 * Starts MainActivity and checks that all three bridges respond afterwards: the back-press and
 * install-referrer messages reach Unity, and FreshChat logs the sent message.
 */
package com.pelnetec.classes;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startsAndSetsTheBridgesGoing() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();

        NativeBridge.SingleClass().fanhui();
        GoogleBridge.SingleClass().InitInstallAPKFrom();
        FreshChatBridge.SingleClass().sendM("t", "hi");

        // Only two Unity messages are expected, since sendM goes to the Freshchat log, not to
        // Unity.
        Unity.await(() -> Unity.messages().size() == 2);
        assertTrue(Unity.messages().contains(Unity.message("back_btn_pressed", "")));
        assertTrue(Unity.messages().contains(Unity.message("apk_setup_channel", "2")));
        assertTrue(Unity.logs("Freshchat").contains("sendMessage: tag=t, message=hi"));
    }
}

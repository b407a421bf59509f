// Stand-in for Unity's UnityPlayer: the engine is not rebuilt here. A message to the game is
// logged with android.util.Log under the tag "Unity" instead of reaching a GameObject.
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + "." + method + ": " + message);
    }
}

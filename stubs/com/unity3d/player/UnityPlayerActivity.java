// Stand-in for Unity's UnityPlayerActivity: a plain Activity, as the engine is not rebuilt here.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}

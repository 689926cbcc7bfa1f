// Stand-in for Unity's player, which the game that loads this plug-in ships: it only logs the
// messages sent to Unity, one line each under the tag Unity.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
	// Set by whoever plays Unity's part.
	public static Activity currentActivity;

	public static void UnitySendMessage(String gameObject, String method, String param) {
		Log.i("Unity", gameObject + "." + method + "(" + param + ")");
	}
}

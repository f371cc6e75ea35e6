// Stand-in for the Unity player (com.unity3d.player.UnityPlayer), which only a Unity build ships.
// It holds the activity Unity runs in and prints each message sent to Unity's C# as one line.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        System.out.println("UnitySendMessage " + gameObject + "." + method + " " + message);
    }
}

/*
 * Sends a named call with a string payload to the Unity object AuthSDKGameObject, turning a null
 * payload into an empty string; in test mode the call only goes to LogUtil.i and never reaches
 * Unity.
 */
package com.drarania.unity.auth;

import com.unity3d.player.UnityPlayer;

public class UnityMsgSender {
    public static void sendMsg(String methodName, String message) {
        if (message == null) {
            message = "";
        }
        if (AndroidAuthBridge.isTestMode) {
            LogUtil.i("sendMsg " + methodName + " " + message);
        } else {
            if (LogUtil.isShowLog()) {
                LogUtil.d("sendMsg " + methodName + " " + message);
            }
            UnityPlayer.UnitySendMessage("AuthSDKGameObject", methodName, message);
        }
    }
}

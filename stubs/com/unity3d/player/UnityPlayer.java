// Stand-in for Unity's player (the engine is not rebuilt here): UnitySendMessage prints each message
// and keeps it, so that a run can read what reached Unity.
package com.unity3d.player;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UnityPlayer {
    public static final List<String> messages = new CopyOnWriteArrayList<>();

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        System.out.println("Unity <- " + gameObject + "." + methodName + ": " + message);
        messages.add(message);
    }
}

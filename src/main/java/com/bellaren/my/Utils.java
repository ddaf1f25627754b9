package com.bellaren.my;

import com.unity3d.player.UnityPlayer;

/**
 * The bridge back to the Unity game: every answer goes to the game object by function name.
 */
public class Utils
{
    // 启动时间，CheckRunTime 以此计时
    public static long runTime;

    static UnityPlayer mUnityPlayer;

    public static void Init(UnityPlayer unityPlayer)
    {
        mUnityPlayer = unityPlayer;
    }

    public static void CallUnity(String function, String value)
    {
        // The message goes to the game object by name, with the value as a string.
        UnityPlayer.UnitySendMessage(ConstValue.UNITY_GAME_OBJECT, function, value);
    }

    public static void QuitApp()
    {
        // Before Init is called, this does nothing.
        if (mUnityPlayer != null)
        {
            mUnityPlayer.quit();
        }
    }
}

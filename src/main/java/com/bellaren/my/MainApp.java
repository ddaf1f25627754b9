/*
 * Application class that sets up the BaiduAdsApp ad wrapper only in the app's main process, found
 * by comparing this process's name with the package name. Any other process the app runs in skips
 * that setup.
 */
package com.bellaren.my;

import android.app.ActivityManager;
import android.content.Context;
import android.support.multidex.MultiDexApplication;

import com.bellaren.baidu.BaiduAdsApp;

import java.util.Iterator;
import java.util.List;

public class MainApp extends MultiDexApplication
{
	BaiduAdsApp mBaiduAdsApp;

    @Override
    public void onCreate()
    {
        super.onCreate();

        if (isMainProcess(this))
        {
            System.out.println("初始化百度SDK");
            mBaiduAdsApp = new BaiduAdsApp();
            mBaiduAdsApp.onCreate(this, this);
        }

    }

    private static boolean isMainProcess(Context context)
    {
        // If getProcessName returns null, equals is false, so the SDK setup is skipped.
        return context.getPackageName().equals(getProcessName(context));
    }

    /**
     * 获取进程名
     */
    private static String getProcessName(Context context)
    {
        String processName = null;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        if (am == null)
        {
            return null;
        }

        List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();

        if (runningApps == null)
        {
            return null;
        }

        Iterator<ActivityManager.RunningAppProcessInfo> proInfos = runningApps.iterator();

        while(proInfos.hasNext())
        {
            ActivityManager.RunningAppProcessInfo proInfo = proInfos.next();

            // Picks the entry whose pid is this process's pid and that has a name; if none
            // matches, null is returned.
            if ((proInfo.pid == android.os.Process.myPid()) && (proInfo.processName != null))
            {
                processName = proInfo.processName;
                break;
            }
        }
        return processName;
    }
}

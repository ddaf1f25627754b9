/*
 * Singleton facade between the host app and ADBaidu. onCreate starts the DU SDK from its assets
 * config, and Init builds the ADBaidu that does the ad work. Every other call forwards only after
 * Init and is silently ignored before it. The SID constants are the placement ids that ADBaidu
 * passes to each ad type.
 */
package com.bellaren.baidu;

import android.app.Application;
import android.content.Context;

import com.apprater.AppRater;
import com.duapps.ad.base.DuAdNetwork;

public class BaiduAdsApp {

    // 插屏
    public static final int SID_INTERSTITIAL = 157753;
    // 底部 banner
    public static final int SID_BANNER = 157751;
    // 视频
    public static final int SID_VIDEO = 157755;
    public static final int SID_EXIT = 157752;

    public static final int SID_NOTIFY = 157756;



    static BaiduAdsApp instance;
    Context mContext;

    /**
     * Created lazily on first use. onCreate also stores the instance it runs on, so the object the
     * framework calls becomes the shared one.
     */
    public static BaiduAdsApp GetInstance() {
        if (instance == null) {
            instance = new BaiduAdsApp();
        }
        return instance;
    }


    public void onCreate(Context context, Application application) {
        instance = this;
        mContext = context;
        System.out.println("初始化baidu广告SDK");
        DuAdNetwork.initWithJsonInAssets(application);
        System.out.println("初始化baidu广告SDK 3");
    }

    public void InitRateUs()
    {
        AppRater.setFirstShowTime(0);
    }

    ADBaidu mADBaidu;
    /**
     * Each call builds a new ADBaidu whose Init overwrites ADBaidu's static state and its instance
     * field.
     */
    public void Init(Context context)
    {
        System.out.println("初始化百度广告主逻辑");
        mADBaidu = new ADBaidu();
        mADBaidu.Init(context);
    }

    public void CheckPoint(String type, String source, String remark, String number)
    {
        if(mADBaidu != null)
        {
            mADBaidu.CheckPoint(type,source,remark,number);
        }
    }

    public void ShowAds(String unityFunction, int chooseAdsType, String reportType) {
        if(mADBaidu != null)
        {
            mADBaidu.ShowAds(unityFunction,chooseAdsType,reportType);
        }
    }

    public void OnResume()
    {
        if(mADBaidu != null)
        {
            mADBaidu.OnResume();
        }
    }

    public void OnPause()
    {
        if(mADBaidu != null)
        {
            mADBaidu. OnPause();
        }
    }

    public void OnDestroy()
    {
        if(mADBaidu != null)
        {
            mADBaidu.OnDestroy();
        }
    }

    public void ShowExitPanel()
    {
        if(mADBaidu != null)
        {
            mADBaidu.ShowExitPanel();
        }
    }

}

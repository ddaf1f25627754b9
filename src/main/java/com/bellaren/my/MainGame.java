/*
 * Unity activity that creates AppBilling and the BaiduAdsApp ad wrapper in onCreate and exposes
 * public methods for payment, ads, notification checks and push-text storage. It forwards
 * lifecycle events, activity results and the back key to those helpers, each behind a null check.
 * onCreate also stores the running activity in _instance, which GetInstance returns.
 */
package com.bellaren.my;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;

import com.duapps.ad.games.MoreGamesActivity;
import com.bellaren.baidu.BaiduAdsApp;
import com.bellaren.google.AppBilling;
import com.unity3d.player.UnityPlayerActivity;

public class MainGame extends UnityPlayerActivity
{
    static MainGame _instance;

    public static MainGame GetInstance()
    {
        if (_instance == null)
        {
            _instance = new MainGame();
        }
        return _instance;
    }

    Context mContext;

    AppBilling mAppBilling;

    @Override
    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);

        mContext = this;
        // From here on GetInstance returns this running activity.
        _instance = this;

        // for unityCallBack
        Utils.Init(mUnityPlayer);

        // 支付相关
        mAppBilling = new AppBilling();
        // mContext is already this activity, which matters because AppBilling later casts it to
        // Activity.
        mAppBilling.SetUpBilling(mContext);
        System.out.println("初始化AppBilling");

        // 百度SDK
        mBaiduAdsApp = BaiduAdsApp.GetInstance();
        // The field is declared at the end of the class and is null until this line runs, which is
        // why the other methods check it.
        mBaiduAdsApp.Init(mContext);
        mBaiduAdsApp.InitRateUs();
        System.out.println("Baidu初始化AppBilling");

        // Start time for CheckRunTime, which prints milliseconds elapsed since this point.
        Utils.runTime = System.currentTimeMillis();
        CheckRunTime("初始化 0");
    }

    public void CheckPoint(String tag, String value, String max, String current)
    {
        if (mBaiduAdsApp != null)
        {
            mBaiduAdsApp.CheckPoint(tag, value, max, current);
        }
    }

    public void ShowAds(final String callBack, String type, final String hidePanel)
    {
        System.out.println("展示广告 -" + callBack + " - " + type);

        if (mBaiduAdsApp != null)
        {
            // type must be a decimal integer string, such as "2" giving 2; anything else makes
            // parseInt throw NumberFormatException.
            mBaiduAdsApp.ShowAds(callBack, Integer.parseInt(type), hidePanel);
        }
    }

    public boolean CheckNotifyReceive()
    {
        // LoadNotify clears the flag after reading it, so a second call returns false until the
        // flag is saved again.
        return NotificationReceiver.LoadNotify(mContext);
    }

    public void CheckRunTime(String value)
    {
        System.out.println(value + " ------ " + (System.currentTimeMillis() - Utils.runTime));
    }

    public void Payment(String itemID)
    {
        if (mAppBilling != null)
        {
            // The developer payload is always empty here.
            mAppBilling.Payment(itemID, "");
        }
    }

    // 推送
    public void GetPushText(String pushText)
    {
        // Stored under key Push in the lock preferences, where GetString can read it back.
        SetString(pushText, "Push");

        AlarmLogic alarmLogic = new AlarmLogic();
        alarmLogic.SetAlarm((Activity) mContext, 19, 0, 0);
        System.out.println("Push消息成功" + pushText);

    }

    public void SetString(String value, String key)
    {
        SharedPreferences sp = mContext.getSharedPreferences("lock", MODE_PRIVATE);
        // 存入数据
        SharedPreferences.Editor editor = sp.edit();

        editor.putString(key, value);
        // commit writes synchronously, so a following GetString sees the new value.
        editor.commit();
    }

    public String GetString(String key)
    {
        SharedPreferences sp = getSharedPreferences("lock", MODE_PRIVATE);
        String value = sp.getString(key, "");
        System.out.println("重新接受消息" + value);
        return value;
    }

    @Override
    protected void onStart()
    {
        super.onStart();

    }

    @Override
    protected void onPause()
    {
        super.onPause();

        if (mBaiduAdsApp != null)
        {
            mBaiduAdsApp.OnPause();
        }
    }

    /**
     * Leaving this empty stops the default back action from finishing the activity; the back key
     * is handled in onKeyDown instead.
     */
    public void onBackPressed()
    {
        // 屏蔽默认的返回处理
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        if (mBaiduAdsApp != null)
        {
            mBaiduAdsApp.OnResume();
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // 支付
        if (mAppBilling != null)
        {
            mAppBilling.OnDestroy();
        }

        if (mBaiduAdsApp != null)
        {
            mBaiduAdsApp.OnDestroy();
        }

    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if (mAppBilling != null)
        {
            // Purchase results must pass through here for AppBilling's purchase listener to run;
            // the returned boolean is not used.
            mAppBilling.onActivityResult(requestCode, resultCode, data);
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent keyEvent)
    {
        // A repeat count of 0 reacts only to the first key-down of a press, so holding back opens
        // the exit panel once; the event still goes on to the superclass.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (keyEvent.getRepeatCount() == 0))
        {
            if (mBaiduAdsApp != null)
            {
                mBaiduAdsApp.ShowExitPanel();
            }
        }
        return super.onKeyDown(keyCode, keyEvent);
    }
    
	public void enterMoreGame()
	{
		// Opens the ad SDK's more-games screen as a new activity.
		Intent intent = new Intent(this,MoreGamesActivity.class);
		startActivity(intent);
	}
    

    /*
	 * 百度SDK
	 **/

    BaiduAdsApp mBaiduAdsApp;
}

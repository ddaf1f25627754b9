/*
 * Connects a Unity game to the DU ad SDK. It handles interstitial, rewarded video and exit-scene
 * ads, and records successful notification-ad views. Unity calls ShowAds with a numeric type and a
 * callback name, and answers go back as "true"/"false" through Utils.CallUnity. Static fields
 * shared by all ad callbacks track whether an ad is on screen (isWatch) and hold the timestamps
 * that throttle shows and reloads. Init must run first, with an Activity context, because InitExit
 * and show cast mContext to Activity.
 */
package com.bellaren.baidu;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.apprater.AppRater;
import com.dianxinos.outerads.ad.notification.INotificationCallback;
import com.duapps.ad.AdError;
import com.duapps.ad.AdSize;
import com.duapps.ad.BannerAdListener;
import com.duapps.ad.BannerAdView;
import com.duapps.ad.InterstitialAd;
import com.duapps.ad.InterstitialListener;
import com.duapps.ad.base.DuAdNetwork;
import com.duapps.ad.games.ExitSceneAd;
import com.duapps.ad.video.AdResult;
import com.duapps.ad.video.DuVideoAd;
import com.duapps.ad.video.DuVideoAdListener;
import com.duapps.ad.video.DuVideoAdsManager;
import com.ipl.iplclient.basic.IPLLib;
import com.bellaren.my.NotificationReceiver;
import com.bellaren.my.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class ADBaidu {

	/**
	 * Name of the Unity callback for the running video ad; kept apart from mUnityFunction because
	 * cases 8 and 17 clear that field before onAdEnd fires.
	 */
	static String UnityFunction;

	public void Init(Context context) {
		mContext = context;
		instance = this;
		lastTime = System.currentTimeMillis();

		// A notification view counts only when the SDK reports it as a successful view; that
		// result is then persisted through NotificationReceiver.
		DuAdNetwork.getInstance().setNotificationParams(BaiduAdsApp.SID_NOTIFY, new INotificationCallback() {

			@Override
			public void result(AdResult result) {
				boolean isCanAward = result.isSuccessfulView();
				System.out.println("-----" + "》》》》展示广告 -" + isCanAward);
				if (isCanAward) {
					NotificationReceiver.SaveNotify(mContext, true);
				}
			}
		});

		// Order matters: the interstitial must exist before show("", "") runs, since show does
		// nothing while mInterstitialAd is null; show then replaces the listener set in
		// initInterstitialAd.
		initInterstitialAd();
		initVideoAd();
		InitExit();
		show("", "");

		System.out.println("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<激活百度SDK");
	}

	public void CheckPoint(String type, String source, String remark, String number) {
		JSONObject job = new JSONObject();
		// A failing put is only printed, and the report is still sent with whatever keys were
		// already set.
		try {
			job.put("type", type);
			job.put("source", source);
			job.put("remark", remark);
			job.put("number", number);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		IPLLib.reportJson(job);
	}

	public void ReportEventBuy(String type, String state) {
		JSONObject job = new JSONObject();
		try {
			job.put("click_type", type);
			job.put("click_state", state);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		IPLLib.reportJson(job);
	}

	public void ShowExitPanel() {
		if (mExitSceneAd != null) {
			mExitSceneAd.show();
		}
	}

	public void ShowAds(String unityFunction, int chooseAdsType, String reportType) {

		System.out.println("Baidu_SDK  **********     显示积分墙     ************** 是否是详细广告墙 " + chooseAdsType);

		mUnityFunction = unityFunction;

		// All branches run on the main thread, so the reply to Unity arrives asynchronously after
		// this method returns. Values with no case, and case 14, do nothing.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				switch (chooseAdsType) {

				case 2:
				case 6: // 其它
					System.out.println("mInterstitialAdIsReady = " + mInterstitialAdIsReady);
					if (mInterstitialAdIsReady) {
						// Shows at most once per 10 s of lastTime. Init sets lastTime, so no
						// interstitial appears in the first 10 s after Init; calls inside the
						// window neither show nor reload.
						if (System.currentTimeMillis() - lastTime > 10000) {
							mInterstitialAd.show();
							showInterstitialAd();
							lastTime = System.currentTimeMillis();
						}

					} else {
						showInterstitialAd();
					}
					break;
				case 7:
					System.out.println("展示一般视频广告");
					showVideoAd(mUnityFunction);
					break;
				case 8: // 视频广告准备
					System.out.println("case 8 查看视频广告准备 thread=" + Thread.currentThread());
					System.out.println("是否为空" + mRewardedVideoAd + "是否加载" + mRewardedVideoAd.isAdPlayable());
					// Replies with readiness and, when not ready, reloads at most every 3 s.
					// Example: lastTime = 1000 and now = 3500 gives 2500, so there is no reload.
					// lastTime is shared with cases 2 and 6, so each throttle resets the other.
					if (mRewardedVideoAd != null && mRewardedVideoAd.isAdPlayable()) {
						Utils.CallUnity(mUnityFunction, "true");
					} else {
						Utils.CallUnity(mUnityFunction, "false");
						if (System.currentTimeMillis() - lastTime > 3000) {
							mRewardedVideoAd.load();
							lastTime = System.currentTimeMillis();
						}
					}
					mUnityFunction = "";
					break;
				case 14:
					System.out.println("展示安装视频广告");

					break;
				case 17:
					Utils.CallUnity(mUnityFunction, "false");
					mUnityFunction = "";
					break;

				case 18: // 首先判断，是否没有广告
					// Any reportType other than exactly "true" clears the flag.
					isNoAds = reportType.equals("true");
					System.out.println("---无广告调用----" + isNoAds + "----" + reportType);
					break;

				case 19: // 准备插屏数据
					if (mInterstitialAdIsReady) {
						System.out.println("插屏广告准备 true");
						Utils.CallUnity(mUnityFunction, "true");
					} else {
						System.out.println("插屏广告准备 false");
						Utils.CallUnity(mUnityFunction, "false");
					}
					break;
				case 20:
					AppRater.showRatingDialogUntilPermit(mContext);
					break;
				}
			}
		});
	}

	public void OnResume() {
		System.out.println("游戏回到前台" + System.currentTimeMillis());
		// Shows an interstitial when the game returns after more than 10 s in the background.
		// Example: paused at 0, resumed at 12000 gives a show. isWatch stops an ad's own pause and
		// resume from starting another ad.
		if (!isWatch && System.currentTimeMillis() - lastBackTime > 10000) {
			if (mInterstitialAdIsReady) {
				mInterstitialAd.show();
				showInterstitialAd();
			} else {
				showInterstitialAd();
			}
		}
	}

	public void OnPause() {
		// While an ad is on screen the pause time is not recorded, so time spent in an ad never
		// counts toward the 10 s background rule.
		if (!isWatch) {
			System.out.println("游戏进入后台" + System.currentTimeMillis());
			lastBackTime = System.currentTimeMillis();
		}
	}

	public void OnDestroy() {
		if (mInterstitialAd != null) {
			mInterstitialAd.destroy();
		}

		if (mExitSceneAd != null) {
			mExitSceneAd.close();
			mExitSceneAd = null;
		}

	}

	private static final String TAG = "Unity-CHH";
	public static ADBaidu instance = null;
	static Context mContext; // 你的全局Activity引用
	static boolean isNoAds = false;
	/**
	 * Shared throttle for interstitial shows (10 s) and video reloads (3 s).
	 */
	static long lastTime = 0;
	static long lastBackTime = 0;
	static boolean isOrganic = false;
	/**
	 * True from an ad's present/start callback until its dismiss/end callback.
	 */
	static boolean isWatch = false;

	// --------------------------视频------------------------------------//
	static DuVideoAd mRewardedVideoAd;
	static String mUnityFunction = "";

	private void showVideoAd(String unityFunction) {

		UnityFunction = unityFunction;
		// When nothing is playable this only starts a load; Unity gets no reply until a later play
		// ends through onAdEnd.
		if (mRewardedVideoAd != null && mRewardedVideoAd.isAdPlayable()) {
			mRewardedVideoAd.playAd(mContext);
		} else {
			if (!mRewardedVideoAd.isAdPlayable()) {
				mRewardedVideoAd.load();
			}
		}

	}

	private void loadVideoAd() {
		mRewardedVideoAd.load();
	}

	private void initVideoAd() {
		mRewardedVideoAd = DuVideoAdsManager.getVideoAd(mContext, BaiduAdsApp.SID_VIDEO);
		mRewardedVideoAd.setListener(new DuVideoAdListener() {

			@Override
			public void onAdPlayable() {
				System.out.println("视频" + "onAdPlayable");
			}

			@Override
			public void onAdError(AdError error) {
				System.out.println("视频" + "onAdError：" + error.getErrorCode() + error.getErrorMessage());
			}

			@Override
			public void onAdStart() {
				isWatch = true;
			}

			@Override
			public void onAdEnd(AdResult result) {
				// 用户完整播放视频广告，成功view的时候请把奖励发放给用户
				if (result.isSuccessfulView()) {

					System.out.println("-----------" + "广告播放完毕---------->");
					// Unity gets "true" only for a successful view, which is the reward condition.
					// Both branches clear isWatch and restart lastBackTime, so OnResume will not
					// show an interstitial right after the video.
					Utils.CallUnity(UnityFunction, "true");
					isWatch = false;
					lastBackTime = System.currentTimeMillis();
				} else {

					System.out.println("-----------" + "广告没有播放完整---------->");
					Utils.CallUnity(UnityFunction, "false");
					isWatch = false;
					lastBackTime = System.currentTimeMillis();
				}
			}
		});

		loadVideoAd();
	}

	// --------------------------插屏------------------------------------//
	static InterstitialAd mInterstitialAd;
	static boolean mInterstitialAdIsReady = false;

	private void showInterstitialAd() {
		System.out.println("展示插屏广告");
		// Marks the shown ad as used, then re-registers the listener and loads the next one.
		mInterstitialAdIsReady = false;
		show("", "");
	}

	private void loadInterstitialAd() { // manually handled request
		if (mInterstitialAd != null) {
			mInterstitialAd.load();
		}
	}

	/**
	 * fail and success name Unity callbacks, and an empty string means no call. A failed load
	 * calls show again, which installs a new listener and loads again, so failures keep retrying
	 * and each one reports fail.
	 */
	public void show(final String fail, final String success) {
		if (mInterstitialAd != null) {
			mInterstitialAd.setInterstitialListener(new InterstitialListener() {
				@Override
				public void onAdClicked() {
				}

				@Override
				public void onAdDismissed() {
					isWatch = false;
					lastBackTime = System.currentTimeMillis();
				}

				@Override
				public void onAdPresent() {
					isWatch = true;
				}

				@Override
				public void onAdFail(int errcode) {
					System.out.println("-----插屏-----" + " onAdFail----" + errcode);
					mInterstitialAdIsReady = false;

					// 重新加载
					show("", "");

					if (!fail.equals("")) {
						Utils.CallUnity(fail, "");
					}
				}

				@Override
				public void onAdReceive() {

					System.out.println("-----插屏-----" + " onAdReceive");
					mInterstitialAdIsReady = true;

					if (!success.equals("")) {
						Utils.CallUnity(success, "");
					}
				}
			});

			((Activity) mContext).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The load is posted to the UI thread of the Activity held in mContext.
					mInterstitialAd.load();
				}
			});

		}
	}

	private void initInterstitialAd() {
		// Uses the application context, so the ad object is not tied to the Activity's lifetime.
		mInterstitialAd = new InterstitialAd(mContext.getApplicationContext(), BaiduAdsApp.SID_INTERSTITIAL);
		mInterstitialAd.setInterstitialListener(new InterstitialListener() {
			@Override
			public void onAdClicked() {
				System.out.println("插屏点击");
			}

			@Override
			public void onAdDismissed() {
				System.out.println("插屏丢失");
				isWatch = false;
				lastBackTime = System.currentTimeMillis();
			}

			@Override
			public void onAdPresent() {
				System.out.println("插屏展示");
				isWatch = true;
			}

			@Override
			public void onAdFail(int errcode) {
				System.out.println("插屏播放失败：" + errcode);
				// This first listener only retries failed loads; Init replaces it right away
				// through show("", "").
				mInterstitialAd.load();
			}

			@Override
			public void onAdReceive() {
				System.out.println("接收到插屏");
			}
		});
		loadInterstitialAd();
	}

	// --------------------------- 底部广告 ----------------------------------//
	static BannerAdView mBannerAd;

	private void initBannerAd() {
		mBannerAd.setBannerListener(new BannerAdListener() {

			@Override
			public void onError(String msg) {

				Log.i(TAG, msg);
				Toast.makeText(mContext.getApplicationContext(), "banner:" + msg, Toast.LENGTH_LONG).show();

			}

			@Override
			public void onClick() {

			}

			@Override
			public void onAdLoaded() {
				AdSize adSize = mBannerAd.getAdSize();
				// Resizes the banner view to the loaded ad's size, converted to pixels for this
				// context.
				mBannerAd
						.setLayoutParams(new LinearLayout.LayoutParams(adSize.getWidthInPixels(mContext),
								adSize.getHeightInPixels(mContext)));
			}
		});

		mBannerAd.setPlacementIdAndLoad(BaiduAdsApp.SID_BANNER);
		loadBannerAd();
	}

	private void loadBannerAd() {
		if (mBannerAd != null) {
			mBannerAd.load();
		}
	}

	private void closeBannerAd() {
	}

	ExitSceneAd mExitSceneAd;

	public void InitExit() {
		mExitSceneAd = new ExitSceneAd((Activity) mContext, BaiduAdsApp.SID_EXIT);

		mExitSceneAd.setAdListener(mListener);

		// fill runs before load, and the listener is set before both.
		mExitSceneAd.fill();
		// 调用load函数，进行数据加载
		mExitSceneAd.load();
	}

	private ExitSceneAd.ExitSceneAdListener mListener = new ExitSceneAd.ExitSceneAdListener() {

		// 插屏广告加载完毕回调
		@Override
		public void onAdLoaded() {
			System.out.println("退出游戏界面 广告接收成功");
		}

		// 插屏广告加载失败回调
		@Override
		public void onAdFail(int errorcode) {
			System.out.println("退出游戏界面 广告接收失败" + errorcode);
		}

		// 插屏广告展示回调
		@Override
		public void onAdPresent() {
			System.out.println("退出游戏界面 广告展示");
			// The exit ad sets and clears isWatch like the other ads, so closing it does not
			// trigger the OnResume interstitial at once.
			isWatch = true;
		}

		// 插屏广告被点击的回调
		@Override
		public void onAdClicked() {
			System.out.println("退出游戏界面 >>>>>> onAdClicked");
		}

		// 插屏广告退出回调
		@Override
		public void onAdDismissed() {
			System.out.println("退出游戏界面 <<<<<< onAdDismissed");
			isWatch = false;
			lastBackTime = System.currentTimeMillis();
		}

		// 用户点击了取消按钮
		@Override
		public void onCancel() {
			System.out.println("退出游戏界面 取消按钮被点击");
		}

		// 用户点击了More Games按钮
		@Override
		public void onEnterMoreGames() {
			System.out.println("退出游戏界面 More Games 按钮被点击");
			// Reloads the exit ad so that a fresh one is ready when the panel opens again.
			mExitSceneAd.load();
		}

		// 用户点击了Exit按钮
		@Override
		public void onExit() {
			System.out.println("退出游戏界面 退出按钮被点击");
			// Exit is the only path from this panel that quits the app.
			Utils.QuitApp();
		}
	};

}

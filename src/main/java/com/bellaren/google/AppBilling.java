/*
 * Wraps an in-app billing helper so that completed purchases are consumed right away and reported
 * to Unity. SetUpBilling builds the helper and starts its asynchronous setup; when setup succeeds
 * an inventory query runs, and any owned item from a fixed list of four SKUs is consumed. Payment
 * launches a purchase flow whose result reaches the helper only through onActivityResult, which
 * the hosting activity must forward; a successful purchase then goes through the same consume
 * listener. All four listeners check that mHelper is non-null first, so after OnDestroy nulls it,
 * late callbacks return without touching the helper.
 */
package com.bellaren.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.bellaren.google.util.IabHelper;
import com.bellaren.google.util.IabResult;
import com.bellaren.google.util.Inventory;
import com.bellaren.google.util.Purchase;
import com.bellaren.my.ConstValue;
import com.bellaren.my.Utils;

import java.util.ArrayList;

import org.json.JSONObject;

public class AppBilling
	{
	    /**
	     * Log tag for most messages here; the consume listener logs under the literal "Billing",
	     * which has the same value.
	     */
	    final String TAG="Billing";
	    
	    // 应用程序公钥，用于校验购买签名
	    final String base64EncodedPublicKey ="MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAjbeu4vfscKTsAIND"
	    		+ "q9dEqe3JzyrdI0oZF/tlB8AoGrBAlkBfCsdp3ZYdb2xC2isRYQUkHSie8vCXbyl+3MUN5WTnpKXBWDKOOv+"
	    		+ "55MeWRhiEM6WimwJWbB1JPe0dbgC+03uYL88CPsQ5xHsMCGepjVlni8zaNLLXUCxyr6QcHoXZvVzWC6I4uU"
	    		+ "A5lR1M1QxcEOhF9YG2VYDDeVU4zqaHd155wk/mVpzYrIR13Zsa5/g2JbBuyDpZLulm1uaEbVeU/e9g+mW3iN"
	    		+ "MT5EV8eMZKIjFMWj1xmCohM4baoFcRwjDYsQPNHJPpKvIDPt3m7kl/b+7zBTripKfcBlmiYMKAdQIDAQAB";

	    // 购买流程的请求码
	    static final int RC_REQUEST = 10001;

	    // 计费帮助类，在 SetUpBilling 中创建
	    IabHelper mHelper;

	    /**
	     * Set by SetUpBilling; Payment casts it to Activity, so it must be an Activity by the time
	     * a purchase is launched.
	     */
	    Context mContext;
	    
	    // 物品列表
	    ArrayList<String> itemList;

	    /**
	     * Runs only after a successful setup, and consumes owned items from the list so that
	     * purchases never consumed before are finished and reported to Unity through
	     * mConsumeFinishedListener like fresh ones.
	     */
	    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener()
		{
		    // IabHelper.queryInventoryAsync() 完成后调用
	        @Override
		    public void onQueryInventoryFinished(IabResult result, Inventory inventory)
		    {
		        Log.d(TAG, "查询库存完毕.");
		        // OnDestroy may have run while the query was in flight; calling consumeAsync on a
		        // null helper would throw.
		        if (mHelper == null)
		    	{
		    		return;
		    	}
	
		        // 是否失败?
		        if (result.isFailure())
		        {
		            Log.d(TAG, "无法查询库存: " + result);
		            return;
		        }
	
		        Log.d(TAG, "库存查询完毕.");
		        
		        // Rebuilt on each query; an owned item whose SKU is not in this list is never
		        // consumed here.
		        itemList = new ArrayList<String>();
		        itemList.add("com.gamebattleground.flappydunk_0.99");
		        itemList.add("com.gamebattleground.flappydunk_1.99");
		        itemList.add("com.gamebattleground.flappydunk_4.99");
		        itemList.add("com.gamebattleground.flappydunk_noads");
		        
		        for(int i =0;i < itemList.size();i++)
		        {
		        	//检查我们是否有消耗品. 如果是这样，我们消费它
		            Purchase gasPurchase = inventory.getPurchase(itemList.get(i));
		            // getPurchase gives null for an item the user does not own, so only owned
		            // items are consumed, each with its own callback.
		            if (gasPurchase != null && verifyDeveloperPayload(gasPurchase))
		            {
		                mHelper.consumeAsync(gasPurchase, mConsumeFinishedListener);
		            }
		        }
		    }
		};
	
	    // 回调方法 当消耗完成
		IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener()
		{
		    // On success Unity gets only the SKU as a payment-success message; on failure it gets
		    // a JSON object with the response code under eCode and the message under msg.
		    @Override
		    public void onConsumeFinished(Purchase purchase, IabResult result)
		    {
		    	
		        // 如果退出应用程序,在这种情况下不需要消耗
		        if (mHelper == null)
		    	{
		    		return;
		    	}
		
				//构建返回
		        JSONObject outJson = new JSONObject();
		        String rtValue ="";
		        if (result.isSuccess())
		        {
		    
					try 
					{
			            // Any JSON error in this block, for example a malformed original JSON at
			            // the third put, skips the Unity success call below, because that call is
			            // inside the same try.
			            outJson.put("Payload",purchase.getDeveloperPayload());
			            outJson.put("item",purchase.getSku());
			            outJson.put("OrginalJson",new JSONObject(purchase.getOriginalJson()));
			            
			            String strLen = String.valueOf(purchase.getSignature().toString().length());
						
			            if(purchase.getSignature().toString().length() < 100)
						{
			            	strLen = "0" + strLen;
						}
			            
			            if(purchase.getSignature().toString().length() < 10)
						{
			            	strLen = "0" + strLen;
						}
			            
						rtValue = rtValue + strLen + purchase.getSignature().toString() + outJson.toString();
				        
				        String itemID = purchase.getSku();
				        
				        Log.d("Billing","购买成功，物品ID为 = " + itemID);
				        
				        Utils.CallUnity(ConstValue.UNITY_CALLBACK_PAYMENT_SUCCESS, itemID);
					} 
					catch (Exception e) 
					{
						e.printStackTrace();
					}
		            
		        }
		        else
		        {	
		            //错误返回
		            Log.d("Billing","购买失败.");
		            
		            try
					{
						// If a put fails, outJson is sent partly filled; Unity is still told of
						// the failure because the call is outside the try.
						outJson.put("eCode", result.getResponse());
						outJson.put("msg",result.getMessage());
					} catch (Exception e) 
					{
						e.printStackTrace();
					}
		            
		            Utils.CallUnity(ConstValue.UNITY_CALLBACK_PAYMENT_FAIL, outJson.toString());
		        }       
		    }
		};
	    
	    // 用户单击“购买”按钮的回调(当购买完成)
		IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener()
		{
	        // Invoked by the helper after the purchase activity returns; a failed purchase is only
	        // logged here, so Unity hears of a failure only when a consume fails.
	        @Override
	        public void onIabPurchaseFinished(IabResult result, Purchase purchase)
	        {
	        	
	            // 如果退出应用程序,在这种情况下不需要消耗
	            if (mHelper == null)
	        	{
	        		return;
	        	}
	        	 
	            if (result.isFailure())
	            {
	                Log.d(TAG, "购买失败." + result);
	                return;
	            }
	            
	            if (!verifyDeveloperPayload(purchase))
	            {
	                Log.d(TAG, "购买错误 验证失败。");
	                return;
	            }
	            
	            Log.d(TAG, "购买成功." + result);
	            
	            // The Unity success callback comes from the consume listener, so a purchase counts
	            // for the game only once this consume succeeds.
	            mHelper.consumeAsync(purchase, mConsumeFinishedListener);
	        }
		};

		// 初始化计费，在 Activity 的 onCreate() 中调用
		public void SetUpBilling(Context mc)
		{
			// Must run before Payment, which dereferences mHelper; debug logging on the helper is
			// switched on below.
			mContext = mc;	 
			
	    	// 创建 IabHelper，传入环境和 base64 公钥
	        Log.d(TAG, "创建 IAB helper.");
	 
			mHelper = new IabHelper(mContext, base64EncodedPublicKey);
	
	        //允许调试日志记录(打开)
	        mHelper.enableDebugLogging(true);
	        
	        Log.d(TAG, "开始安装购买");
	        
	        //真正设置，异步方法，会立即返回
	        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener(){
					// 调用后IabHelper.startSetup 完成. 
	            	@Override
	            	public void onIabSetupFinished(IabResult result)
	            	{

	                	// When setup fails nothing else happens, so no inventory query runs and
	                	// unconsumed purchases wait for the next successful setup.
	                	Log.d(TAG, "安装IAP完毕");
							
	                	if (!result.isSuccess())
	                	{
		                    // 出现错误
		                    Log.d(TAG, "安装IAP出现错误: " + result);
		                    return;
	                	}
						
	                	// 检查是否活跃
	                	if (mHelper == null)
	                	{
	                		return;
	                	}
	
	                	Log.d(TAG, "安装IAP 成功");
						
	                	//查询库存中的项目
	                	mHelper.queryInventoryAsync(mGotInventoryListener);

	            	}
	        });
		}
		
		
		 /** 把 Activity 结果交给 IabHelper 处理，返回是否已处理 */
		public boolean onActivityResult(int requestCode, int resultCode, Intent data) 
	    {
			// After OnDestroy the helper is null, so late results are reported as unhandled
			// instead of reaching a disposed helper.
			if (mHelper == null)
			{
				return false;
			}
	
			if (!mHelper.handleActivityResult(requestCode, resultCode, data)) 
	    	{
	    		return false;
	    	}
			
	    	return true;
	    }
		
	    /** 验证开发商有效载荷字符串.这里 */
	    boolean verifyDeveloperPayload(Purchase p)	
	    {
	        p.getDeveloperPayload();
	        return true;
	    }
	    
	    /** 开始购买流程, 利用传递的ID. */
	    public void Payment(String ProductId,String playload)
	    {
	    	String mtestPayload = playload;
	    	
	    	// 结束之前未完成的异步操作
	    	if(mHelper != null)
	    	{
	    		mHelper.flagEndAsync();
	    	}
	    	
	    	// A null payload becomes an empty string; the caller in MainGame passes an empty
	    	// string anyway.
	    	if(mtestPayload == null)
	    	{
	    		mtestPayload = "";
	    	}
	
	        // ProductId：应用记录ID
	        // RC_REQUEST：购买请求码
	    	ProductId = ProductId + "";
	        Log.d(TAG, "购买道具."+ProductId+"|"+ ProductId);
	        // The result comes back to this activity's onActivityResult with RC_REQUEST and must
	        // be forwarded to onActivityResult here for mPurchaseFinishedListener to run; a null
	        // ProductId arrives as the text null because of the concatenation above.
	        mHelper.launchPurchaseFlow((Activity) mContext, ProductId, RC_REQUEST,
	                mPurchaseFinishedListener, mtestPayload);
	    }
	    
		/**
		 * Nulling mHelper, even when it was already null, is what the listeners test, so callbacks
		 * that arrive after this return early.
		 */
		public void OnDestroy()
		{
			if(mHelper != null)
			{
				mHelper.dispose();
			}
			mHelper = null;
		}
	}

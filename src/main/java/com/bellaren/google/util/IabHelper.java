/*
 * Binds Play's billing service in startSetup; when the connection arrives, mService is stored and
 * a first task checks in-app support, setting mSetupDone, which gates the query and consume tasks.
 * Those tasks go through runAsync, which snapshots mService, runs the call on the single executor
 * thread and posts the IabResult to the main looper. A purchase works differently:
 * launchPurchaseFlow calls getBuyIntent on the caller's thread and starts Play's screen, and the
 * answer comes later through handleActivityResult, which must be fed the host activity's results.
 * After dispose the executor is shut down, so no ...Async call may follow it.
 */
package com.bellaren.google.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender.SendIntentException;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Talks to Google Play's in-app billing service, version 3: binds it, checks that in-app items are
 * supported, lists the owned purchases, buys and consumes. A purchase whose signature does not verify
 * against the app's public key is refused. The service calls of the ...Async methods run off the main
 * thread, one at a time, and answer their listener on the main thread.
 */
public class IabHelper
{
    /**
     * Play's response codes as they arrive under RESPONSE_CODE; only 0 counts as success in
     * IabResult.isSuccess.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    // IabHelper 自己的错误码
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_NOT_SET_UP = -1004;
    /**
     * Answered by launchPurchaseFlow while mPurchasing is still set from an earlier purchase.
     */
    public static final int IABHELPER_PURCHASE_IN_PROGRESS = -1005;

    /**
     * Billing API version passed with every service call; setup fails unless Play supports it for
     * in-app items.
     */
    static final int API_VERSION = 3;
    static final String ITEM_TYPE_INAPP = "inapp";
    static final String RESPONSE_CODE = "RESPONSE_CODE";
    static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
    static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
    static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
    /**
     * Present in a getPurchases bundle when more owned items remain; queryPurchases passes it back
     * to fetch the next page.
     */
    static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";
    static final String TAG = "IabHelper";

    /**
     * Application context from the constructor; used for the package name sent with every call and
     * for binding and unbinding.
     */
    Context mContext;
    /**
     * Base64 of the X.509-encoded RSA public key, decoded again on each verifyPurchase; a key that
     * does not decode makes every verification fail.
     */
    String mSignatureBase64;
    boolean mDebugLog;
    /**
     * Written on the executor thread by the setup task and cleared by dispose; read by runAsync on
     * that thread and by launchPurchaseFlow on the caller's thread.
     */
    boolean mSetupDone;
    // 购买流程进行中：从发出购买 Intent 到 handleActivityResult
    boolean mPurchasing;
    /**
     * Request code of the last purchase started; handleActivityResult ignores results with any
     * other code.
     */
    int mRequestCode;
    /**
     * Listener of the last purchase; it is also set when getBuyIntent fails, and only dispose
     * clears it.
     */
    OnIabPurchaseFinishedListener mPurchaseListener;
    /**
     * Null until the connection arrives, and again after a disconnect or dispose; a null service
     * makes every operation answer IABHELPER_NOT_SET_UP.
     */
    IInAppBillingService mService;
    /**
     * Kept so dispose can unbind; null when bindService refused, so dispose skips the unbind.
     */
    ServiceConnection mServiceConn;
    /**
     * One thread, so service calls run one at a time in the order they were submitted.
     */
    ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    /**
     * Posts each async answer onto the main thread.
     */
    Handler mHandler = new Handler(Looper.getMainLooper());

    public interface OnIabSetupFinishedListener
    {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener
    {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnConsumeFinishedListener
    {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public interface OnIabPurchaseFinishedListener
    {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    /**
     * Body of an async operation, run on the executor thread; runAsync turns its two checked
     * exceptions into IabResults.
     */
    interface ServiceCall
    {
        IabResult call(IInAppBillingService service) throws RemoteException, JSONException;
    }

    /**
     * Receives an operation's result on the main thread.
     */
    interface Answer
    {
        void with(IabResult result);
    }

    /**
     * Keeps only the application context, so the helper does not hold on to the activity that
     * created it.
     */
    public IabHelper(Context context, String base64PublicKey)
    {
        mContext = context.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable)
    {
        mDebugLog = enable;
    }

    void logDebug(String msg)
    {
        if (mDebugLog)
        {
            Log.d(TAG, msg);
        }
    }

    /**
     * When the bind is refused, the listener is answered at once on the caller's thread. Otherwise
     * it is answered on the main thread after each connection, so a reconnect runs the support
     * check and answers again. If the service never connects, nothing answers.
     */
    public void startSetup(final OnIabSetupFinishedListener listener)
    {
        logDebug("Starting in-app billing setup.");
        mServiceConn = new ServiceConnection()
        {
            @Override
            public void onServiceDisconnected(ComponentName name)
            {
                // mSetupDone is left as it was; the null service alone makes later operations
                // answer IABHELPER_NOT_SET_UP until a reconnect.
                mService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service)
            {
                mService = IInAppBillingService.Stub.asInterface(service);
                // needsSetup is false because this task is the one that sets mSetupDone.
                runAsync("setup", false, billing ->
                {
                    int response = billing.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
                    // Any other code, such as 3 for billing unavailable, leaves setup undone and
                    // is passed to the listener as is.
                    mSetupDone = response == BILLING_RESPONSE_RESULT_OK;
                    return new IabResult(response, mSetupDone ? "Setup successful." : "Billing v3 is not supported.");
                }, listener::onIabSetupFinished);
            }
        };

        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // The package makes the intent explicit, which Android requires for binding a service.
        serviceIntent.setPackage("com.android.vending");
        // A false return means no connection will ever come, so the listener is answered here
        // instead.
        if (!mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE))
        {
            mServiceConn = null;
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable."));
        }
    }

    /** Runs one service call on the billing thread and hands its result to the main thread. */
    void runAsync(final String operation, final boolean needsSetup, final ServiceCall call, final Answer answer)
    {
        logDebug("Starting async operation: " + operation);
        // The service is read on the caller's thread at submit time. mSetupDone is read on the
        // executor thread when the task runs, after any setup task queued before it.
        final IInAppBillingService service = mService;
        mExecutor.execute(() ->
        {
            IabResult result;
            if (service == null || (needsSetup && !mSetupDone))
            {
                result = new IabResult(IABHELPER_NOT_SET_UP, "Billing is not set up, can't " + operation);
            }
            else
            {
                try
                {
                    result = call.call(service);
                }
                catch (RemoteException e)
                {
                    // Any other exception from the call is not caught here, and then no answer is
                    // posted.
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception during " + operation);
                }
                catch (JSONException e)
                {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Bad purchase data during " + operation);
                }
            }
            // A final copy, because the lambda below cannot capture result, which is assigned on
            // several branches.
            final IabResult done = result;
            mHandler.post(() -> answer.with(done));
        });
    }

    /**
     * The inventory is created here and filled on the executor thread. The listener gets it even
     * on failure, holding whatever pages were read before the error.
     */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener)
    {
        final Inventory inventory = new Inventory();
        runAsync("query inventory", true, service -> queryPurchases(service, inventory),
                 result -> listener.onQueryInventoryFinished(result, inventory));
    }

    /**
     * Pages through owned in-app items with the continuation token, adding each verified purchase
     * to the inventory. Example: a first page of two verified items with a token, then a second
     * page of one without a token, gives three purchases and OK. An error code on the second page
     * returns that code, with the first two already added. A JSONException from a purchase
     * propagates, and runAsync reports it as IABHELPER_BAD_RESPONSE.
     */
    IabResult queryPurchases(IInAppBillingService service, Inventory inventory) throws RemoteException, JSONException
    {
        String continueToken = null;
        do
        {
            Bundle owned = service.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, continueToken);
            int response = getResponseCode(owned);
            if (response != BILLING_RESPONSE_RESULT_OK)
            {
                return new IabResult(response, "Error querying owned items.");
            }

            ArrayList<String> dataList = owned.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
            ArrayList<String> signatureList = owned.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
            if (dataList == null || signatureList == null)
            {
                return new IabResult(IABHELPER_BAD_RESPONSE, "Owned items came without their data.");
            }

            // The two lists run in parallel: the signature at index i belongs to the data at index
            // i. An item that fails verification is only logged and left out, and the query still
            // succeeds.
            for (int i = 0; i < dataList.size(); i++)
            {
                if (verifyPurchase(dataList.get(i), signatureList.get(i)))
                {
                    inventory.addPurchase(new Purchase(dataList.get(i), signatureList.get(i)));
                }
                else
                {
                    Log.w(TAG, "Signature verification failed, item left out: " + dataList.get(i));
                }
            }
            // Null when the key is absent, which ends the loop.
            continueToken = owned.getString(INAPP_CONTINUATION_TOKEN);
        }
        while (continueToken != null);

        return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
    }

    /**
     * The message names the sku whatever the outcome; success is judged from Play's response code
     * alone. The listener gets back the same purchase it passed in.
     */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener)
    {
        runAsync("consume", true, service ->
        {
            int response = service.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
            return new IabResult(response, "Consume of sku " + purchase.getSku());
        }, result -> listener.onConsumeFinished(purchase, result));
    }

    /**
     * Runs getBuyIntent on the caller's thread. Every failure answers the listener at once with a
     * null purchase. On success it returns without answering, and the result comes from
     * handleActivityResult. The set-up check comes first, so a purchase while not set up is
     * reported as such even when another is in progress.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData)
    {
        IabResult result;
        if (mService == null || !mSetupDone)
        {
            result = new IabResult(IABHELPER_NOT_SET_UP, "Billing is not set up, can't buy " + sku);
        }
        else if (mPurchasing)
        {
            result = new IabResult(IABHELPER_PURCHASE_IN_PROGRESS, "Another purchase is in progress.");
        }
        else
        {
            // Stored before getBuyIntent, so even a failed attempt replaces the previous code and
            // listener.
            mRequestCode = requestCode;
            mPurchaseListener = listener;
            try
            {
                Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
                int response = getResponseCode(buyIntentBundle);
                // Read before the code is checked; it matters only when the code is OK.
                PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
                if (response != BILLING_RESPONSE_RESULT_OK)
                {
                    result = new IabResult(response, "Unable to buy item " + sku);
                }
                else if (pendingIntent == null)
                {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "No buy intent for item " + sku);
                }
                else
                {
                    // Set before starting the screen, so a SendIntentException from the start is
                    // caught below and clears it again.
                    mPurchasing = true;
                    act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                    return;
                }
            }
            catch (SendIntentException | RemoteException e)
            {
                mPurchasing = false;
                result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Failed to start the purchase of " + sku);
            }
        }
        listener.onIabPurchaseFinished(result, null);
    }

    /** Reads the purchase that Play's buy screen returns; true when the result was this helper's. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
    {
        // The listener check rejects results that arrive before any purchase was started or after
        // dispose. mPurchasing is not consulted, so a second result with the same code is handled
        // too.
        if (requestCode != mRequestCode || mPurchaseListener == null)
        {
            return false;
        }
        // Cleared before anything else, so any outcome lets a new purchase start.
        mPurchasing = false;

        String purchaseData = data == null ? null : data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
        String signature = data == null ? null : data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
        // A result code other than RESULT_OK counts as a cancel, whatever the extras say. With
        // RESULT_OK the code comes from the extras, and missing extras read as OK, so a null data
        // intent ends as IABHELPER_BAD_RESPONSE below.
        int response = resultCode != Activity.RESULT_OK ? BILLING_RESPONSE_RESULT_USER_CANCELED
                                                          : getResponseCode(data == null ? null : data.getExtras());
        IabResult result;
        Purchase purchase = null;
        // Checks run in order: response code, then presence of data and signature, then the
        // signature, then parsing. The signature is verified before the JSON is parsed, so
        // unverified data never becomes a Purchase.
        if (response != BILLING_RESPONSE_RESULT_OK)
        {
            result = new IabResult(response, "Purchase failed or canceled.");
        }
        else if (purchaseData == null || signature == null)
        {
            result = new IabResult(IABHELPER_BAD_RESPONSE, "Purchase data or signature missing.");
        }
        else if (!verifyPurchase(purchaseData, signature))
        {
            result = new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed: " + purchaseData);
        }
        else
        {
            try
            {
                purchase = new Purchase(purchaseData, signature);
                result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Purchase successful.");
            }
            catch (JSONException e)
            {
                result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
            }
        }
        // Answered on the thread that delivered the activity result; purchase is null on every
        // failure.
        mPurchaseListener.onIabPurchaseFinished(result, purchase);
        return true;
    }

    static int getResponseCode(Bundle bundle)
    {
        // Play leaves the code out when it is OK, and sends it as an int or a long
        Object code = bundle == null ? null : bundle.get(RESPONSE_CODE);
        // A null bundle, a missing key or a non-numeric value all read as OK; a long such as 4L
        // becomes 4.
        return code instanceof Number ? ((Number) code).intValue() : BILLING_RESPONSE_RESULT_OK;
    }

    /** Checks Play's SHA1withRSA signature of the purchase data against the app's public key. */
    boolean verifyPurchase(String signedData, String signature)
    {
        try
        {
            // Any failure, such as bad Base64, a malformed key or a null argument, ends in the
            // catch and counts as not verified.
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT))));
            // getBytes uses the default charset, which is UTF-8 on Android.
            sig.update(signedData.getBytes());
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        }
        catch (Exception e)
        {
            Log.e(TAG, "Signature verification failed: " + e);
            return false;
        }
    }

    /** Ends the purchase flow in progress, so that a new one may start. */
    public void flagEndAsync()
    {
        // Only the flag is cleared; mRequestCode and mPurchaseListener stay, so a late result for
        // the old purchase is still delivered.
        mPurchasing = false;
    }

    /**
     * Clears setup first, so launchPurchaseFlow refuses at once. Dropping the purchase listener
     * makes later activity results go unhandled. shutdown lets tasks already queued run and post
     * their answers, but any later ...Async call is rejected with RejectedExecutionException.
     */
    public void dispose()
    {
        logDebug("Disposing.");
        mSetupDone = false;
        if (mServiceConn != null)
        {
            mContext.unbindService(mServiceConn);
        }
        mServiceConn = null;
        mService = null;
        mPurchaseListener = null;
        mExecutor.shutdown();
    }
}

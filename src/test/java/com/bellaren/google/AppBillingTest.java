/*
 * Checks that AppBilling's consume listener answers Unity after a real setup, and checks
 * IabHelper's setup answer when no billing service is registered.
 */
package com.bellaren.google;

import static com.bellaren.my.MainGameTest.SKU;
import static com.bellaren.my.MainGameTest.unityGot;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bellaren.google.util.IabHelper;
import com.bellaren.google.util.IabResult;
import com.bellaren.google.util.Purchase;
import com.bellaren.my.ConstValue;
import com.bellaren.my.MainGame;
import com.bellaren.my.MainGameStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppBillingTest
{
    @Test
    public void consumedPurchaseOrFailedConsumeAnswersUnity() throws Exception
    {
        MainGame game = MainGameStart.launch().get();
        AppBilling billing = new AppBilling();
        // Clears the launch's logs so the wait below sees this setup's inventory line, not the one
        // already logged.
        ShadowLog.clear();
        billing.SetUpBilling(game);
        MainGameStart.runUntilLogged("库存查询完毕.");

        Purchase purchase = new Purchase("{\"productId\":\"" + SKU + "\",\"purchaseToken\":\"token\"}", "signature");
        billing.mConsumeFinishedListener.onConsumeFinished(purchase, new IabResult(IabHelper.BILLING_RESPONSE_RESULT_OK, "consumed"));
        assertTrue(unityGot(ConstValue.UNITY_CALLBACK_PAYMENT_SUCCESS, SKU));

        // A real consume through the registered UnpaidBillingService, which answers code 8. The
        // answer comes back through the executor, so the test must wait for it; it reaches Unity
        // as PaymentFail with that code and consumeAsync's message.
        billing.mHelper.consumeAsync(purchase, billing.mConsumeFinishedListener);
        MainGameStart.runUntilLogged(ConstValue.UNITY_GAME_OBJECT + "." + ConstValue.UNITY_CALLBACK_PAYMENT_FAIL
                                     + "({\"eCode\":8,\"msg\":\"Consume of sku " + SKU + "\"})");
    }

    @Test
    public void setupFailsWithoutBillingService() throws Exception
    {
        IabResult[] setup = new IabResult[1];
        // IABHELPER_NOT_SET_UP rather than BILLING_UNAVAILABLE shows that the answer came from
        // runAsync's null-service check after a connection, not from a refused bind.
        new IabHelper(RuntimeEnvironment.getApplication(), "key").startSetup(result -> setup[0] = result);
        MainGameStart.runUntil(() -> setup[0] != null, "Setup never answered");
        assertEquals(IabHelper.IABHELPER_NOT_SET_UP, setup[0].getResponse());
    }
}

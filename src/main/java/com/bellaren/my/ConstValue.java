/*
 * Names the Unity object and the callback functions that payment results are sent to.
 */
package com.bellaren.my;

public class ConstValue
{
    // Unity 中接收消息的物体名
    public static final String UNITY_GAME_OBJECT = "AndroidManager";

    // 支付结果回调的函数名
    public static final String UNITY_CALLBACK_PAYMENT_SUCCESS = "PaymentSuccess";
    public static final String UNITY_CALLBACK_PAYMENT_FAIL = "PaymentFail";
}

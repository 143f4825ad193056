package com.garneren.android.utils;

import com.garneren.android.activity.BaseActivity;
import com.garneren.library.core.ActivityRequestAdapter;

import cardpay.CardPayService;

/**
 * Pays an order with the life card: hands it to the card's payment service and tells the listener
 * onResultOk when the service answers paid, onResultCancel otherwise.
 */
public class NBKCardPayUtil {

    public static void nbkCardPay(final BaseActivity activity, String orderNumber, String orderSource, String orderAmount,
                                  final ActivityRequestAdapter listener) {
        // Shown before paying and dismissed in the callback whatever the result.
        activity.showLoading("正在支付···");
        CardPayService.pay(orderNumber, orderSource, orderAmount, new CardPayService.Callback() {
            @Override
            public void onResult(boolean paid) {
                activity.dismissLoading();
                if (paid) {
                    // No result data is passed, only null.
                    listener.onResultOk(null);
                } else {
                    // A failed payment also reports as a cancel, so the listener cannot tell them
                    // apart.
                    listener.onResultCancel();
                }
            }
        });
    }
}

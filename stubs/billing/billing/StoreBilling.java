package billing;

import android.app.Activity;

/**
 * STAND-IN for the store's billing service, which is outside code and is not rebuilt here.
 * It charges nothing and always answers unpaid: PAY_RESULT_FAILED (1) of ecPurchase's codes,
 * never PAY_RESULT_SUCCESS (0).
 */
public class StoreBilling {

	public interface PayListener {
		void onPayResult(int payResult);
	}

	public static void pay(Activity activity, String goodsName, String price, PayListener listener) {
		System.out.println("billing stand-in: no charge for " + goodsName + " (" + price + "), answering unpaid");
		listener.onPayResult(1);
	}
}

/*
 * Checks the goods prices handed to the engine at start, and that Purchase credits goods only on a
 * successful payment. Each test starts the game through a ticked agree. One test swaps
 * StoreBilling.pay for PaidBilling, so the store answers with success at once.
 */
package com.tencent.tmgp.rome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import billing.StoreBilling;
import engine.ShadowEcNativeLib;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    /** Test-only: the store answers paid. */
    @Implements(StoreBilling.class)
    public static class PaidBilling {
        @Implementation
        public static void pay(Activity activity, String goodsName, String price, StoreBilling.PayListener listener) {
            listener.onPayResult(ecPurchase.PAY_RESULT_SUCCESS);
        }
    }

    @Before
    public void startGame() {
        ShadowEcNativeLib.received.clear();
        Robolectric.buildActivity(RomeActivity.class).setup();
        RomeActivityTest.agree(true);
    }

    @Test
    public void gameStartHandsEngineEachPrice() {
        // Row 16 of Rome_Items is sent with the price "30".
        assertTrue(ShadowEcNativeLib.received.contains("nativeSetProductPrice(16, 30)"));
    }

    @Test
    public void unpaidStoreCreditsNothing() {
        ShadowEcNativeLib.received.clear();
        // The test thread is the UI thread, so pay runs inside this call; without PaidBilling no
        // success comes back and the engine gets nothing.
        RomeActivity.Purchase(16);
        assertEquals(Collections.emptyList(), ShadowEcNativeLib.received);
    }

    @Test
    @Config(shadows = PaidBilling.class)
    public void paidStoreCreditsGoods() {
        ShadowEcNativeLib.received.clear();
        RomeActivity.Purchase(16);
        // The credit names the goods id and the row's column 0, its goods name.
        assertEquals(Collections.singletonList("nativePurchaseSuccess(16, " + ecPurchase.Rome_Items[16][0] + ")"),
                ShadowEcNativeLib.received);
    }
}

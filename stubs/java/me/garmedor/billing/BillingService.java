// Plain stand-in for the in-app billing service client, not the real service. It answers
// "unpaid": billing is supported and requests are accepted, but no purchase completes and a
// restore finds nothing owned, except the products a test marked with markPurchased.
package me.garmedor.billing;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public class BillingService {
    private static final Set<String> sMarkedPurchased = new HashSet<String>();

    private Context mContext;

    public class RequestPurchase {
        public final String mProductId;

        RequestPurchase(String productId) {
            mProductId = productId;
        }
    }

    public class RestoreTransactions {
    }

    /** Test hook: only tests call this, to make the stand-in treat the product as bought. */
    public static synchronized void markPurchased(String productId) {
        sMarkedPurchased.add(productId);
    }

    private static synchronized boolean isMarked(String productId) {
        return sMarkedPurchased.contains(productId);
    }

    private static synchronized Set<String> marked() {
        return new HashSet<String>(sMarkedPurchased);
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public boolean checkBillingSupported() {
        ResponseHandler.checkBillingSupportedResponse(true);
        return true;
    }

    public boolean requestPurchase(String productId, String developerPayload) {
        ResponseHandler.responseCodeReceived(new RequestPurchase(productId),
                Consts.ResponseCode.RESULT_OK);
        if (isMarked(productId)) {
            purchased(productId, developerPayload);
        }
        return true;
    }

    public boolean restoreTransactions() {
        ResponseHandler.responseCodeReceived(new RestoreTransactions(),
                Consts.ResponseCode.RESULT_OK);
        for (String productId : marked()) {
            purchased(productId, null);
        }
        return true;
    }

    /** Nothing is bound in this stand-in. */
    public void unbind() {
    }

    private void purchased(String productId, String developerPayload) {
        PurchaseDatabase db = new PurchaseDatabase(mContext);
        db.insertPurchasedItem(productId);
        db.close();
        ResponseHandler.purchaseResponse(Consts.PurchaseState.PURCHASED, productId, 1,
                System.currentTimeMillis(), developerPayload);
    }
}

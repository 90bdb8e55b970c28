// Plain stand-in for the in-app billing service's response dispatcher, not the real service. It
// passes BillingService's answers to the one registered observer; with none they are dropped.
package me.garmedor.billing;

public class ResponseHandler {
    private static PurchaseObserver sObserver;

    public static synchronized void register(PurchaseObserver observer) {
        sObserver = observer;
    }

    public static synchronized void unregister(PurchaseObserver observer) {
        sObserver = null;
    }

    static synchronized void checkBillingSupportedResponse(final boolean supported) {
        final PurchaseObserver observer = sObserver;
        if (observer == null) return;
        observer.post(new Runnable() {
            public void run() {
                observer.onBillingSupported(supported);
            }
        });
    }

    static synchronized void purchaseResponse(final Consts.PurchaseState purchaseState,
            final String itemId, final int quantity, final long purchaseTime,
            final String developerPayload) {
        final PurchaseObserver observer = sObserver;
        if (observer == null) return;
        observer.post(new Runnable() {
            public void run() {
                observer.onPurchaseStateChange(purchaseState, itemId, quantity, purchaseTime,
                        developerPayload);
            }
        });
    }

    static synchronized void responseCodeReceived(final BillingService.RequestPurchase request,
            final Consts.ResponseCode responseCode) {
        final PurchaseObserver observer = sObserver;
        if (observer == null) return;
        observer.post(new Runnable() {
            public void run() {
                observer.onRequestPurchaseResponse(request, responseCode);
            }
        });
    }

    static synchronized void responseCodeReceived(final BillingService.RestoreTransactions request,
            final Consts.ResponseCode responseCode) {
        final PurchaseObserver observer = sObserver;
        if (observer == null) return;
        observer.post(new Runnable() {
            public void run() {
                observer.onRestoreTransactionsResponse(request, responseCode);
            }
        });
    }
}

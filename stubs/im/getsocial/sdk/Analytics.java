// Stand-in for the SDK's analytics.
package im.getsocial.sdk;

import im.getsocial.sdk.iap.PurchaseData;

import java.util.*;

public final class Analytics {
    private static final List<String> events = new ArrayList<>();

    private static boolean record(String name) {
        return GetSocial.isInitialized() && name != null && !name.isEmpty() && events.add(name);
    }

    public static boolean trackPurchaseEvent(PurchaseData purchase) {
        return record(purchase.productId);
    }

    public static boolean trackCustomEvent(String name, Map<String, String> data) {
        // The data map is ignored here; the SDK sends it with the event.
        return record(name);
    }
}

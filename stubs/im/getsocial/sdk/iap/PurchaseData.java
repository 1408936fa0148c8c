// Stand-in.
package im.getsocial.sdk.iap;

import im.getsocial.sdk.json.serializer.Key;

public class PurchaseData {
    @Key("productId")
    public String productId;
}

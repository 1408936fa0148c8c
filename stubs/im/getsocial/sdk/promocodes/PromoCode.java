// Stand-in.
package im.getsocial.sdk.promocodes;

import im.getsocial.sdk.json.serializer.Key;

public class PromoCode {
    @Key("content")
    public PromoCodeContent content;
    @Key("claimCount")
    public int claimCount;
}

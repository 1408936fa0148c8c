// Stand-in.
package im.getsocial.sdk.communities;

import im.getsocial.sdk.json.serializer.Key;

public class Identity {
    @Key("providerId")
    public String providerId;
    @Key("providerUserId")
    public String providerUserId;
}

// Stand-in.
package im.getsocial.sdk.communities;

import im.getsocial.sdk.json.serializer.Key;

public class BanInfo {
    @Key("reason")
    public String reason;
}

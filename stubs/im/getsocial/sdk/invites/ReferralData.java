// Stand-in for the SDK: who made the link that opened the app, and its parameters.
package im.getsocial.sdk.invites;

import im.getsocial.sdk.json.serializer.Key;

import java.util.Map;

public class ReferralData {
    @Key("referrerUserId")
    public String referrerUserId;
    @Key("linkParams")
    public Map<String, Object> linkParams;

    public ReferralData(String referrerUserId, Map<String, Object> linkParams) {
        this.referrerUserId = referrerUserId;
        this.linkParams = linkParams;
    }
}

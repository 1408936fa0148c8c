// Stand-in for the SDK: a user's id, or with a provider the id there.
package im.getsocial.sdk.communities;

import im.getsocial.sdk.json.serializer.Key;

public class UserId {
    @Key("id")
    public String id;
    @Key("providerId")
    public String providerId;
}

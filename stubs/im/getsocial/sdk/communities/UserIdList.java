// Stand-in for the SDK: users' ids, or with a provider the ids there.
package im.getsocial.sdk.communities;

import im.getsocial.sdk.json.serializer.Key;

import java.util.List;

public class UserIdList {
    @Key("ids")
    public List<String> ids;
    @Key("providerId")
    public String providerId;
}

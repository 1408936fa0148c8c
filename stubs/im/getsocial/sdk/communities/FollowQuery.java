// Stand-in.
package im.getsocial.sdk.communities;

import im.getsocial.sdk.json.serializer.Key;

import java.util.List;

public class FollowQuery {
    @Key("type")
    public CommunitiesEntityType type;
    @Key("ids")
    public List<String> ids;
}

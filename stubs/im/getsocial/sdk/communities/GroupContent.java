// Stand-in.
package im.getsocial.sdk.communities;

import im.getsocial.sdk.json.serializer.Key;

import java.util.Map;

public class GroupContent {
    @Key("id")
    public String id;
    @Key("title")
    public String title;
    @Key("permissions")
    public Map<CommunitiesAction, Role> permissions;
}

// Stand-in.
package im.getsocial.sdk.communities;

import im.getsocial.sdk.json.serializer.Key;

public class RemoveGroupMembersQuery {
    @Key("groupId")
    public String groupId;
    @Key("userIdList")
    public UserIdList userIdList;
}

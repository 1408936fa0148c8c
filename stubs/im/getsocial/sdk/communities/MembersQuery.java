// Stand-in.
package im.getsocial.sdk.communities;

import im.getsocial.sdk.json.serializer.Key;

public class MembersQuery {
    @Key("groupId")
    public String groupId;
}

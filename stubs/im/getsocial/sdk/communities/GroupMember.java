// Stand-in.
package im.getsocial.sdk.communities;

import im.getsocial.sdk.json.serializer.Key;

public class GroupMember {
    @Key("user")
    public User user;
    @Key("role")
    public Role role;
    @Key("status")
    public MemberStatus status = MemberStatus.MEMBER;

    public GroupMember(User user, Role role) {
        this.user = user;
        this.role = role;
    }
}

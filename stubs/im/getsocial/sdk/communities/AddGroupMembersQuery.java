// Stand-in.
package im.getsocial.sdk.communities;

public class AddGroupMembersQuery extends UpdateGroupMembersQuery {
}

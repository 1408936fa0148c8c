// Stand-in.
package im.getsocial.sdk.communities;

public class FollowersQuery extends PostActivityTarget {
}

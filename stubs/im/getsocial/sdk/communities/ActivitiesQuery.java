// Stand-in.
package im.getsocial.sdk.communities;

public class ActivitiesQuery extends PostActivityTarget {
}

// Stand-in.
package im.getsocial.sdk.communities;

public class AnnouncementsQuery extends PostActivityTarget {
}

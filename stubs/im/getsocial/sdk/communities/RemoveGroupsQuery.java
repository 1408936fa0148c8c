// Stand-in.
package im.getsocial.sdk.communities;

import java.util.List;

public class RemoveGroupsQuery {
    public List<String> ids;

    public static RemoveGroupsQuery groups(List<String> ids) {
        RemoveGroupsQuery query = new RemoveGroupsQuery();
        query.ids = ids;
        return query;
    }
}

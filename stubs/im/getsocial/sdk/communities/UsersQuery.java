// Stand-in.
package im.getsocial.sdk.communities;

import im.getsocial.sdk.json.serializer.Key;

public class UsersQuery {
    @Key("searchTerm")
    public String searchTerm;
}

// Stand-in.
package im.getsocial.sdk.communities;

import im.getsocial.sdk.json.serializer.Key;

import java.util.*;

public class User {
    @Key("id")
    public String id;
    @Key("displayName")
    public String displayName;
    @Key("avatarUrl")
    public String avatarUrl;
    @Key("identities")
    public Map<String, String> identities = new HashMap<>();
    @Key("publicProperties")
    public Map<String, String> publicProperties = new HashMap<>();
}

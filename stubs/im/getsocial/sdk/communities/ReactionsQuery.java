// Stand-in.
package im.getsocial.sdk.communities;

import im.getsocial.sdk.json.serializer.Key;

public class ReactionsQuery {
    @Key("activityId")
    public String activityId;
}

// Stand-in.
package im.getsocial.sdk.communities;

import im.getsocial.sdk.json.serializer.Key;

public class VotesQuery {
    @Key("activityId")
    public String activityId;
    @Key("pollOptionId")
    public String pollOptionId;
}

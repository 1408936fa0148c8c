// Stand-in for the SDK: a topic, group or user by id, or the timeline.
package im.getsocial.sdk.communities;

import im.getsocial.sdk.json.serializer.Key;

public class PostActivityTarget {
    @Key("type")
    public CommunitiesEntityType type;
    @Key("id")
    public String id;
}

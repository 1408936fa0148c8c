// Stand-in; topics are made in admin tools, so one is held from the first post.
package im.getsocial.sdk.communities;

import im.getsocial.sdk.json.serializer.Key;

public class Topic {
    @Key("id")
    public String id;

    public Topic(String id) {
        this.id = id;
    }
}

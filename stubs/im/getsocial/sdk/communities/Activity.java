// Stand-in for the SDK: an activity, and what readers did with it.
package im.getsocial.sdk.communities;

import im.getsocial.sdk.Backend;
import im.getsocial.sdk.json.serializer.Key;

import java.util.*;

public class Activity {
    @Key("id")
    public String id = Backend.nextId();
    @Key("author")
    public User author;
    @Key("content")
    public ActivityContent content;
    @Key("reactionsCount")
    public Map<String, Integer> reactionsCount;
    @Key("bookmarked")
    public boolean bookmarked;

    public String feed;
    public final Map<String, Set<String>> reactions = new LinkedHashMap<>();
    public final Map<String, Set<String>> votes = new LinkedHashMap<>();
    public final Set<String> bookmarks = new HashSet<>();

    public Activity view(User reader) {
        reactionsCount = new TreeMap<>();
        reactions.values().forEach(userReactions -> userReactions.forEach(reaction -> reactionsCount.merge(reaction, 1, Integer::sum)));
        bookmarked = bookmarks.contains(reader.id);
        return this;
    }
}

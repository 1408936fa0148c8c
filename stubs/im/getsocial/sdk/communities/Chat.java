// Stand-in.
package im.getsocial.sdk.communities;

import im.getsocial.sdk.Backend;
import im.getsocial.sdk.json.serializer.Key;

import java.util.*;

public class Chat {
    @Key("id")
    public String id = Backend.nextId();
    @Key("members")
    public List<User> members;
    @Key("lastMessage")
    public ChatMessage lastMessage;

    public final List<ChatMessage> messages = new ArrayList<>();

    public Chat(User user, User otherUser) {
        members = Arrays.asList(user, otherUser);
    }
}

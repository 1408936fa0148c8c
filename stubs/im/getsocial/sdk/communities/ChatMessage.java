// Stand-in.
package im.getsocial.sdk.communities;

import im.getsocial.sdk.Backend;
import im.getsocial.sdk.json.serializer.Key;

public class ChatMessage {
    @Key("id")
    public String id = Backend.nextId();
    @Key("author")
    public User author;
    @Key("content")
    public ChatMessageContent content;

    public ChatMessage(User author, ChatMessageContent content) {
        this.author = author;
        this.content = content;
    }
}

// Stand-in.
package im.getsocial.sdk.communities;

import im.getsocial.sdk.json.serializer.Key;

public class SearchQuery {
    @Key("text")
    public String text;
}

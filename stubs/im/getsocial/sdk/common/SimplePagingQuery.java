// Stand-in; a limit of 0 or less is none.
package im.getsocial.sdk.common;

import im.getsocial.sdk.json.serializer.Key;

public class SimplePagingQuery {
    @Key("limit")
    public int limit;
    @Key("next")
    public String next;

    public static SimplePagingQuery simple(int limit) {
        SimplePagingQuery query = new SimplePagingQuery();
        query.limit = limit;
        return query;
    }

    public void withLimit(int limit) {
        this.limit = limit;
    }

    public void next(String next) {
        this.next = next;
    }
}

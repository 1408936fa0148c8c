// Stand-in.
package im.getsocial.sdk.common;

public class PagingQuery<Q> extends SimplePagingQuery {
    public final Q query;

    public PagingQuery(Q query) {
        this.query = query;
    }
}

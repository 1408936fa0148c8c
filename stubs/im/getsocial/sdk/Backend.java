// Stand-in for the SDK's backend: one in-memory state; the rules all calls share.
package im.getsocial.sdk;

import im.getsocial.sdk.common.SimplePagingQuery;
import im.getsocial.sdk.communities.*;
import im.getsocial.sdk.internal.common.errors.ErrorMapper;

import java.util.*;
import java.util.function.*;

public final class Backend {
    public static final Map<String, CurrentUser> users = new LinkedHashMap<>();
    private static long lastId;

    public static String nextId() {
        return String.valueOf(++lastId);
    }

    public static <T> T found(T value, String what) {
        if (value == null) {
            throw new GetSocialError(GetSocialError.NOT_FOUND, what + " not found");
        }
        return value;
    }

    public static <T> T required(T value, String what) {
        if (value == null) {
            throw new GetSocialError(GetSocialError.ILLEGAL_ARGUMENT, what + " is missing");
        }
        return value;
    }

    // by id, or by the id at a provider
    public static CurrentUser holder(String providerId, String id) {
        for (CurrentUser user : users.values()) {
            if (providerId == null ? user.id.equals(id) : id != null && id.equals(user.identities.get(providerId))) {
                return user;
            }
        }
        return null;
    }

    public static CurrentUser user(UserId userId) {
        return found(holder(userId.providerId, userId.id), "User " + userId.id);
    }

    public static Map<String, CurrentUser> users(UserIdList list) {
        Map<String, CurrentUser> named = new LinkedHashMap<>();
        list.ids.forEach(id -> named.put(id, found(holder(list.providerId, id), "User " + id)));
        return named;
    }

    // the entries, and where the next page starts ("" for none)
    public static Map<String, Object> page(List<?> all, SimplePagingQuery query) {
        int from = query.next == null || query.next.isEmpty() ? 0 : Integer.parseInt(query.next);
        int to = query.limit > 0 ? Math.min(all.size(), from + query.limit) : all.size();
        Map<String, Object> page = new LinkedHashMap<>();
        page.put("entries", all.subList(Math.min(from, to), to));
        page.put("next", to < all.size() ? String.valueOf(to) : "");
        return page;
    }

    public static List<User> usersOf(Collection<String> ids) {
        List<User> found = new ArrayList<>();
        ids.forEach(id -> found.add(users.get(id)));
        return found;
    }

    public static CurrentUser holder(Identity identity) {
        return holder(required(identity.providerId, "providerId"), required(identity.providerUserId, "providerUserId"));
    }

    // a new user for a new identity or none
    public static CurrentUser userFor(Identity identity) {
        CurrentUser user = identity == null ? null : holder(identity);
        if (user == null) {
            user = new CurrentUser();
            user.id = nextId();
            user.displayName = "User " + user.id;
            if (identity != null) {
                user.identities.put(identity.providerId, identity.providerUserId);
            }
            users.put(user.id, user);
        }
        return user;
    }

    public static CurrentUser me() {
        if (!GetSocial.isInitialized()) {
            throw new GetSocialError(GetSocialError.NOT_INITIALIZED, "Call init first");
        }
        return GetSocial.getCurrentUser();
    }

    /**
     * Runs the work and invokes the callback synchronously, on the caller's thread, before
     * returning, whereas the SDK completes its calls asynchronously after a network request.
     */
    public static <T> void call(Supplier<T> work, Callback<T> success, FailureCallback failure) {
        T result;
        try {
            result = work.get();
        } catch (RuntimeException e) {
            failure.onFailure(ErrorMapper.map(e));
            return;
        }
        success.onSuccess(result);
    }

    public static <T> void answer(Function<CurrentUser, T> work, Callback<T> success, FailureCallback failure) {
        call(() -> work.apply(me()), success, failure);
    }

    public static void act(Consumer<CurrentUser> work, Runnable done, FailureCallback failure) {
        answer(me -> {
            work.accept(me);
            return null;
        }, result -> done.run(), failure);
    }
}

// Stand-in for the SDK's entry point, and the device it runs on.
package im.getsocial.sdk;

import im.getsocial.sdk.actions.Action;
import im.getsocial.sdk.communities.*;
import im.getsocial.sdk.internal.common.log.InternalLogger;
import im.getsocial.sdk.internal.common.log.LoggerFactory;
import im.getsocial.sdk.invites.Invite;

import java.util.*;

public final class GetSocial {
    private static final InternalLogger logger = LoggerFactory.getLogger("GetSocial");
    private static final List<String> LANGUAGES = List.of("de", "en", "es", "fr", "ja");
    private static final List<Runnable> initializeListeners = new ArrayList<>();
    private static final Map<String, Callback<CurrentUser>> userListeners = new LinkedHashMap<>();
    private static CurrentUser currentUser;
    private static boolean initialized;
    private static String language = "en";

    public static void init(String appId) {
        Backend.required(appId, "appId");
        if (currentUser == null) {
            setUser(Backend.userFor(null));
        }
        start();
    }

    public static void init(Identity identity, Runnable done, FailureCallback failure) {
        Backend.call(() -> Backend.userFor(identity), user -> {
            setUser(user);
            start();
            done.run();
        }, failure);
    }

    private static void start() {
        if (!initialized) {
            initialized = true;
            initializeListeners.forEach(Runnable::run);
        }
    }

    private static void setUser(CurrentUser user) {
        currentUser = user;
        new ArrayList<>(userListeners.values()).forEach(listener -> listener.onSuccess(user));
    }

    public static void switchUser(Identity identity, Runnable done, FailureCallback failure) {
        Backend.act(me -> setUser(Backend.userFor(Backend.required(identity, "identity"))), done, failure);
    }

    public static void resetUser(Runnable done, FailureCallback failure) {
        Backend.act(me -> setUser(Backend.userFor(null)), done, failure);
    }

    public static void reset(Runnable done, FailureCallback failure) {
        currentUser = null;
        initialized = false;
        done.run();
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static CurrentUser getCurrentUser() {
        return currentUser;
    }

    public static void handle(Action action) {
        FailureCallback failed = error -> logger.warn("Action " + action.type + " failed: " + error.message);
        switch (action.type) {
            case "add_friend":
                UserIdList friend = new UserIdList();
                friend.ids = List.of(action.data.get("user_id"));
                Communities.addFriends(friend, count -> { }, failed);
                break;
            case "claim_promo_code":
                PromoCodes.claim(action.data.get("promo_code"), code -> { }, failed);
                break;
            // Only two action types are handled here, and any other is only logged, whereas the
            // SDK itself handles further types such as opening a URL.
            default:
                logger.warn("Action " + action.type + " is not handled");
        }
    }

    public static String getLanguage() {
        return language;
    }

    public static boolean setLanguage(String code) {
        // Only these five codes are accepted here, whereas the SDK supports many more languages.
        if (LANGUAGES.contains(code)) {
            language = code;
        }
        return language.equals(code);
    }

    public static void addOnInitializeListener(Runnable listener) {
        initializeListeners.add(listener);
        if (initialized) {
            listener.run();
        }
    }

    public static String addOnCurrentUserChangedListener(Callback<CurrentUser> listener) {
        String id = Backend.nextId();
        userListeners.put(id, listener);
        return id;
    }

    public static void removeOnUserChangedListener(String id) {
        userListeners.remove(id);
    }

    public static final class Device {
        private static final String IDENTIFIER = UUID.randomUUID().toString();
        public static boolean testDevice;
        public static final List<String> shareChannels = List.of("email", "sms", "generic");
        public static boolean cancelShares;
        public static final List<Invite> shared = new ArrayList<>();
        public static String openedLink;
        public static String tappedNotificationId;
        public static String tappedAction;

        public static String getIdentifier() {
            return IDENTIFIER;
        }

        public static boolean isTestDevice() {
            return testDevice;
        }
    }
}

/*
 * Bridges calls that arrive as a function name plus JSON parameter text to the SDK, and turns the
 * results back into JSON text. callSync handles calls that finish at once and returns their
 * serialized result. callAsync handles calls that finish later and answers through success and
 * failure callbacks. registerListener attaches long-lived listeners that push JSON text back each
 * time they fire. Parameters become SDK objects through Getson, which uses the custom converters
 * registered in the static initializer for bitmaps, media, enum-like values, dates, badges and
 * notification content. The nested request classes carry calls that take several arguments as a
 * single JSON object.
 */
package im.getsocial.sdk.json;

import android.graphics.Bitmap;
import android.util.Base64;

import plugin.unity.bridge.callbacks.FailureCallback;

import im.getsocial.sdk.Analytics;
import im.getsocial.sdk.Callback;
import im.getsocial.sdk.Communities;
import im.getsocial.sdk.GetSocial;
import im.getsocial.sdk.GetSocialError;
import im.getsocial.sdk.Invites;
import im.getsocial.sdk.Notifications;
import im.getsocial.sdk.PromoCodes;
import im.getsocial.sdk.SdkEvents;
import im.getsocial.sdk.actions.Action;
import im.getsocial.sdk.model.json.user.UserUpdateJson;
import im.getsocial.sdk.common.PagingQuery;
import im.getsocial.sdk.common.SimplePagingQuery;
import im.getsocial.sdk.communities.ActivitiesQuery;
import im.getsocial.sdk.communities.ActivityContent;
import im.getsocial.sdk.communities.AddGroupMembersQuery;
import im.getsocial.sdk.communities.AnnouncementsQuery;
import im.getsocial.sdk.communities.ChatId;
import im.getsocial.sdk.communities.ChatMessageContent;
import im.getsocial.sdk.communities.ChatMessagesPagingQuery;
import im.getsocial.sdk.communities.CommunitiesAction;
import im.getsocial.sdk.communities.CommunitiesEntityType;
import im.getsocial.sdk.communities.ConflictUser;
import im.getsocial.sdk.communities.CurrentUser;
import im.getsocial.sdk.communities.FollowQuery;
import im.getsocial.sdk.communities.FollowersQuery;
import im.getsocial.sdk.communities.FriendsQuery;
import im.getsocial.sdk.communities.GroupContent;
import im.getsocial.sdk.communities.GroupsQuery;
import im.getsocial.sdk.communities.Identity;
import im.getsocial.sdk.communities.LabelsQuery;
import im.getsocial.sdk.communities.MemberStatus;
import im.getsocial.sdk.communities.MembersQuery;
import im.getsocial.sdk.communities.PostActivityTarget;
import im.getsocial.sdk.communities.ReactionsQuery;
import im.getsocial.sdk.communities.RemoveActivitiesQuery;
import im.getsocial.sdk.communities.RemoveGroupMembersQuery;
import im.getsocial.sdk.communities.RemoveGroupsQuery;
import im.getsocial.sdk.communities.ReportingReason;
import im.getsocial.sdk.communities.Role;
import im.getsocial.sdk.communities.SearchQuery;
import im.getsocial.sdk.communities.TagsQuery;
import im.getsocial.sdk.communities.TopicsQuery;
import im.getsocial.sdk.communities.UpdateGroupMembersQuery;
import im.getsocial.sdk.communities.UserId;
import im.getsocial.sdk.communities.UserIdList;
import im.getsocial.sdk.communities.UserUpdate;
import im.getsocial.sdk.communities.UserUpdateFactory;
import im.getsocial.sdk.communities.UsersQuery;
import im.getsocial.sdk.communities.VotesQuery;
import im.getsocial.sdk.iap.PurchaseData;
import im.getsocial.sdk.internal.common.errors.ErrorMapper;
import im.getsocial.sdk.internal.common.log.InternalLogger;
import im.getsocial.sdk.internal.common.log.LoggerFactory;
import im.getsocial.sdk.internal.media.model.MediaSource;
import im.getsocial.sdk.internal.media.model.MediaType;
import im.getsocial.sdk.internal.image.BitmapEncoder;
import im.getsocial.sdk.internal.unity.BitmapFactory;
import im.getsocial.sdk.invites.InviteContent;
import im.getsocial.sdk.invites.LocalizableText;
import im.getsocial.sdk.invites.ReferralData;
import im.getsocial.sdk.invites.ReferralUsersQuery;
import im.getsocial.sdk.json.serializer.Getson;
import im.getsocial.sdk.json.serializer.Key;
import im.getsocial.sdk.media.MediaAttachment;
import im.getsocial.sdk.media.MediaAttachmentFactory;
import im.getsocial.sdk.notifications.Notification;
import im.getsocial.sdk.notifications.NotificationContent;
import im.getsocial.sdk.notifications.NotificationContentFactory;
import im.getsocial.sdk.notifications.NotificationContext;
import im.getsocial.sdk.notifications.NotificationsQuery;
import im.getsocial.sdk.notifications.SendNotificationTarget;
import im.getsocial.sdk.notifications.internal.json.NotificationContentJson;
import im.getsocial.sdk.promocodes.PromoCodeContent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class holds no instance state. The only shared state is the logger and the Getson converter
 * registrations, which the static block makes once when the class is first initialised.
 */
public class GetSocialJson {
    /**
     * Receives debug dumps of responses and errors, warnings for unknown method names, and the
     * error raised when a base64 image fails to decode.
     */
    private static final InternalLogger logger = LoggerFactory.getLogger("JSON");

    /**
     * Writes both URL fields, plus the video and image payloads produced by
     * MediaAttachmentFactory.encode, into one JSON object. A null attachment gives null instead of
     * an empty object.
     */
    private static Object serializeAttachment(MediaAttachment attachment) {
        if (attachment == null) {
            return null;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("imageUrl", attachment.getImageUrl());
            json.put("videoUrl", attachment.getVideoUrl());
            json.put("video", MediaAttachmentFactory.encode(attachment, MediaType.VIDEO));
            json.put("image", MediaAttachmentFactory.encode(attachment, MediaType.IMAGE));
        } catch (JSONException e) {
            // A JSONException is only logged, and the object filled in up to that point is still
            // returned, so a failure can yield a partial attachment.
            logger.debug(e);
        }
        return json;
    }

    /**
     * Builds one MediaSource from the first key that is present and not JSON null, checked in this
     * order: image, video, imageUrl, videoUrl. For example, {"imageUrl":"u","video":"dg=="} yields
     * a video source, because video is checked before imageUrl.
     */
    private static MediaSource parseMediaSource(Object params) {
        try {
            if (params == null) {
                return null;
            }
            // The argument must already be a JSONObject. Any other type throws ClassCastException,
            // which is passed up unchanged through rethrow.
            JSONObject json = (JSONObject) params;
            if (!json.isNull("image")) {
                // Inline media is carried as base64 text and decoded to raw bytes here before it
                // reaches the SDK.
                return MediaSource.ofImage(Base64.decode(json.getString("image"), Base64.DEFAULT));
            }
            if (!json.isNull("video")) {
                return MediaSource.ofVideo(Base64.decode(json.getString("video"), Base64.DEFAULT));
            }
            if (!json.isNull("imageUrl")) {
                return MediaSource.ofImageUrl(json.getString("imageUrl"));
            }
            if (!json.isNull("videoUrl")) {
                return MediaSource.ofVideoUrl(json.getString("videoUrl"));
            }
            // When all four keys are missing or null, there is no media source, and the caller
            // gets null rather than an error.
            return null;
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Registered in the static block as the UserUpdate deserializer. It maps the JSON onto
     * UserUpdateJson first and then lets UserUpdateFactory build the SDK object from it.
     */
    private static UserUpdate parseUserUpdate(Object object) {
        return UserUpdateFactory.create(Getson.fromJson((JSONObject) object, UserUpdateJson.class));
    }

    /**
     * Compresses the bitmap with BitmapEncoder and base64-encodes the bytes. The DEFAULT flag
     * wraps long output across lines, so the text can contain line breaks.
     */
    private static Object encodeBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        return Base64.encodeToString(BitmapEncoder.encode(bitmap), Base64.DEFAULT);
    }

    /**
     * Accepts either the numeric value or the name. For example, a JSON number goes through
     * findByValue and a JSON string through findByName. Booleans, objects or null give null.
     */
    private static CommunitiesAction parseAction(Object object) {
        if (object instanceof Number) {
            return CommunitiesAction.findByValue(((Number) object).intValue());
        } else if (object instanceof String) {
            return CommunitiesAction.findByName((String) object);
        } else {
            return null;
        }
    }

    /**
     * Converts the JSON object to a MediaSource and wraps it as an attachment. When no source can
     * be built, the result is null instead of an empty attachment.
     */
    private static MediaAttachment parseMediaAttachment(Object object) {
        MediaSource source = Getson.fromJson((JSONObject)object, MediaSource.class);
        if (source == null) {
            return null;
        }
        return MediaAttachmentFactory.create(source);
    }

    /**
     * Only numbers are accepted. A role sent as a name string gives null, and the same holds for
     * MemberStatus below.
     */
    private static Role parseRole(Object object) {
        return (object instanceof Number) ? Role.findByValue(((Number) object).intValue()) : null;
    }

    private static MemberStatus parseMemberStatus(Object object) {
        return object instanceof Number ? MemberStatus.findByValue(((Number) object).intValue()) : null;
    }

    static {
        // These registrations run once, when the class is initialised. That happens before any
        // method here calls Getson, so every parse and toJson in this class sees them.
        Getson.registerCustomSerializer(Bitmap.class, (Bitmap o) -> encodeBitmap(o));
        Getson.registerCustomSerializer(MediaAttachment.class, (MediaAttachment a) -> serializeAttachment(a));

        Getson.registerCustomDeserializer(CommunitiesAction.class, GetSocialJson::parseAction);
        Getson.registerCustomDeserializer(MemberStatus.class, GetSocialJson::parseMemberStatus);
        Getson.registerCustomDeserializer(Role.class, GetSocialJson::parseRole);
        Getson.registerCustomDeserializer(CommunitiesEntityType.class, GetSocialJson::parseEntityType);

        // Role and CommunitiesEntityType are written as their numeric value. Their deserializers
        // above also accept only numbers, so these values round-trip through the same numeric
        // form.
        Getson.registerCustomSerializer(Role.class, Role::getValue);
        Getson.registerCustomSerializer(CommunitiesEntityType.class, CommunitiesEntityType::getValue);

        Getson.registerCustomDeserializer(UserUpdate.class, GetSocialJson::parseUserUpdate);
        Getson.registerCustomDeserializer(MediaSource.class, GetSocialJson::parseMediaSource);
        Getson.registerCustomDeserializer(MediaAttachment.class, GetSocialJson::parseMediaAttachment);
        Getson.registerCustomDeserializer(NotificationContent.class, GetSocialJson::parseNotificationContent);
        // LocalizableText is written out as one localized string only. No deserializer is
        // registered for it here, so it is output-only.
        Getson.registerCustomSerializer(LocalizableText.class, GetSocialJson::serializeLocalizableText);

        // Dates come in as numbers. The conversion and its zero rule live in parseDate.
        Getson.registerCustomDeserializer(Date.class, GetSocialJson::parseDate);

        Getson.registerCustomDeserializer(NotificationContent.Badge.class, GetSocialJson::parseBadge);

    }

    /**
     * Same two-step pattern as parseUserUpdate: the JSON maps onto NotificationContentJson, and
     * the factory then builds the NotificationContent.
     */
    private static NotificationContent parseNotificationContent(Object content) {
        return NotificationContentFactory.create(Getson.fromJson((JSONObject) content, NotificationContentJson.class));
    }

    private static Date parseDate(Object object) {
        // Anything that is not a number, including a string such as "123", gives null and not a
        // parse error.
        if (!(object instanceof Number)) {
            return null;
        }
        Number number = (Number) object;
        // Zero is treated as no date, so null is returned instead of the epoch. For example, 90
        // becomes a Date 90000 ms after the epoch.
        if (number.longValue() == 0) {
            return null;
        }
        // incoming timestamps are in seconds
        return new Date(number.longValue() * 1000);
    }

    public static class AreGroupMembersRequest {
        @Key("userIdList")
        public UserIdList userIdList;
        @Key("groupId")
        public String groupId;

        private AreGroupMembersRequest() {}
    }

    /**
     * Numeric-only, like parseRole. An unknown number is left to findByValue to resolve.
     */
    private static CommunitiesEntityType parseEntityType(Object type) {
        if (!(type instanceof Number)) {
            return null;
        }
        return CommunitiesEntityType.findByValue(((Number) type).intValue());
    }

    /**
     * Parameters for Communities.reportActivity, passed in field order: activity id, reason,
     * explanation.
     */
    public static class ReportActivityRequest {
        @Key("activityId")
        public String activityId;
        @Key("reason")
        public ReportingReason reason;
        @Key("explanation")
        public String explanation;

        private ReportActivityRequest() {}
    }

    /**
     * Parameters for Communities.updateGroup. The group id and the new content travel together in
     * one JSON object.
     */
    public static class UpdateGroupRequest {
        @Key("groupId")
        public String groupId;
        @Key("content")
        public GroupContent content;

        private UpdateGroupRequest() {}
    }

    /**
     * Parameters for Communities.isFollowing: the user whose follow state is checked, together
     * with the follow query.
     */
    public static class IsFollowingRequest {
        @Key("userId")
        public UserId userId;
        @Key("query")
        public FollowQuery query;

        private IsFollowingRequest() {}
    }

    /**
     * Used by addReaction, removeReaction and setReaction. bookmark and removeBookmark also reuse
     * it but read only activityId.
     */
    public static class ReactionRequest {
        @Key("activityId")
        public String activityId;
        @Key("reaction")
        public String reaction;

        private ReactionRequest() {}
    }

    /**
     * Used by addVotes, setVotes and removeVotes. Duplicate option ids are collapsed by the Set
     * before the call is made.
     */
    public static class VotesRequest {
        @Key("activityId")
        public String activityId;
        @Key("pollOptionIds")
        public Set<String> pollOptionIds;

        private VotesRequest() {}
    }

    /**
     * Parameters for Communities.postActivity, where the target is a structured
     * PostActivityTarget.
     */
    public static class PostActivityRequest {
        @Key("target")
        public PostActivityTarget target;
        @Key("content")
        public ActivityContent content;

        private PostActivityRequest() {}
    }

    /**
     * Unlike PostActivityRequest, target here is a plain string. It is passed as the first
     * argument of Communities.updateActivity.
     */
    public static class UpdateActivityRequest {
        @Key("target")
        public String target;
        @Key("content")
        public ActivityContent content;

        private UpdateActivityRequest() {}
    }

    /**
     * Parameters for Communities.sendChatMessage. The SDK call receives content first and the
     * ChatId target second.
     */
    public static class ChatMessageRequest {
        @Key("target")
        public ChatId target;
        @Key("content")
        public ChatMessageContent content;

        private ChatMessageRequest() {}
    }

    /**
     * Parameters for Invites.setReferrer. customData is an optional string map forwarded as-is.
     */
    public static class SetReferrerRequest {
        @Key("userId")
        public UserId userId;
        @Key("eventName")
        public String eventName;
        @Key("customData")
        public Map<String, String> customData;

        private SetReferrerRequest() {}
    }

    /**
     * Parameters for Invites.send. The link parameters inside content may carry a base64 "$image"
     * that callAsync decodes before sending.
     */
    public static class SendInviteRequest {
        @Key("content")
        public InviteContent content;
        @Key("channelId")
        public String channelId;

        private SendInviteRequest() {}
    }

    /**
     * Parameters for Notifications.send. content is built through parseNotificationContent,
     * because a deserializer is registered for NotificationContent.
     */
    public static class SendNotificationRequest {
        @Key("content")
        public NotificationContent content;
        @Key("target")
        public SendNotificationTarget target;

        private SendNotificationRequest() {}
    }

    /**
     * Parameters for Notifications.setStatus. The status is passed through as text, together with
     * the list of notification ids it applies to.
     */
    public static class SetNotificationStatusRequest {
        @Key("status")
        public String status;
        @Key("notificationIds")
        public List<String> notificationIds;

        private SetNotificationStatusRequest() {}
    }

    /**
     * Parameters for the synchronous Analytics.trackCustomEvent call.
     */
    public static class TrackEventRequest {
        @Key("eventName")
        public String eventName;
        @Key("eventData")
        public Map<String, String> eventData;

        private TrackEventRequest() {}
    }

    /**
     * Unlike respondWithJson, this has no null branch, so the argument must serialize to a
     * non-null value.
     */
    public static String toJson(Object object) {
        return Getson.toJson(object).toString();
    }

    /**
     * Produces JSON text whose object keys are sorted at every nesting level, so equal objects
     * give identical text. The argument must serialize to a JSON object, otherwise the cast throws
     * ClassCastException.
     */
    public static String toSortedJson(Object object) {
        StringBuilder sb = new StringBuilder();

        appendObject((JSONObject) Getson.toJson(object), sb);

        return sb.toString();
    }

    /**
     * Writes one object in sorted key order, recursing into nested objects and arrays. Each entry
     * is followed by a comma, and the trailing comma is removed at the end.
     */
    private static void appendObject(JSONObject object, StringBuilder builder) {
        builder.append("{");
        Iterator<String> keys = object.keys();

        // JSONObject offers only an iterator over its keys, so they are copied into a list first
        // so that they can be sorted.
        ArrayList<String> keysList = new ArrayList<>();
        while (keys.hasNext()) {
            keysList.add(keys.next());
        }

        // Uses natural String order, which is by character code, so upper case comes before lower
        // case. For example, keys b, a, B are written as B, a, b.
        Collections.sort(keysList);

        for (String key : keysList) {
            builder.append(JSONObject.quote(key)).append(":");
            Object value = object.opt(key);
            if (value == null) {
                builder.append("null");
            } else if (value instanceof JSONObject) {
                appendObject((JSONObject) value, builder);
            } else if (value instanceof JSONArray) {
                appendArray((JSONArray) value, builder);
            } else if (value instanceof String) {
                builder.append(JSONObject.quote((String) value)).append(":");
            } else {
                builder.append(value);
            }
            // A String value is written with a trailing colon, so this strips it; the colon after
            // a key is kept because the loop always appends something after the key first.
            if (builder.charAt(builder.length() - 1) == ':') {
                builder.deleteCharAt(builder.length() - 1);
            }
            builder.append(",");
        }

        // Removes the comma after the last entry. For an empty object the last character is "{",
        // so nothing is removed and the output is "{}".
        if (builder.charAt(builder.length() - 1) == ',') {
            builder.deleteCharAt(builder.length() -1);
        }

        builder.append("}");
    }

    /**
     * Keeps the array's element order and sorts keys only inside object elements. Strings are
     * quoted through JSONObject.quote so that escaping matches the object path.
     */
    private static void appendArray(JSONArray array, StringBuilder builder) {
        builder.append("[");

        for (int i = 0; i < array.length(); i++) {
            Object value = array.opt(i);
            if (value == null) {
                builder.append("null");
            } else if (value instanceof JSONObject) {
                appendObject((JSONObject) value, builder);
            } else if (value instanceof String) {
                builder.append(JSONObject.quote((String) value));
            } else {
                builder.append(value);
            }
            builder.append(",");
        }
        // As in appendObject, this removes the final comma. An empty array stays "[]".
        if (builder.charAt(builder.length() - 1) == ',') {
            builder.deleteCharAt(builder.length() - 1);
        }

        builder.append("]");
    }

    /**
     * Standard success path for callAsync. The result is serialized by Getson and logged, and the
     * callback gets its text, or null when Getson produces nothing.
     */
    private static void respondWithJson(Callback<String> callback, Object object) {
        Object json = Getson.toJson(object);
        logger.debug("JSON RESPONSE: " + ((json == null) ? "" : json.toString()));
        callback.onSuccess((json == null) ? null : json.toString());
    }

    /**
     * respondNull, respondWithNull and respondWithNullResult behave the same: success with null.
     * Completion-only SDK calls use them to answer with no payload.
     */
    private static void respondNull(Callback<String> callback) {
        callback.onSuccess(null);
    }

    private static void respondWithNull(Callback<String> callback) {
        callback.onSuccess(null);
    }

    /**
     * Answers with an empty string instead of null. The initialized listener uses it to signal
     * only that the event happened.
     */
    private static void respondEmpty(Callback<String> callback) {
        callback.onSuccess("");
    }

    /**
     * Reports a cancelled invite through the success callback, using the text "cancel" in place of
     * an error.
     */
    private static void respondCancel(Callback<String> callback) {
        callback.onSuccess("cancel");
    }

    private static void respondWithNullResult(Callback<String> callback) {
        callback.onSuccess(null);
    }

    /**
     * Takes a raw Callback because it passes the ConflictUser object itself. In callAsync that
     * callback is the onSuccess wrapper, so the conflict user is then serialized through
     * respondWithJson.
     */
    private static void respondWithConflictUser(Callback callback, ConflictUser conflictUser) {
        callback.onSuccess(conflictUser);
    }

    /**
     * The error is serialized and delivered through onSuccess. The receiver therefore gets error
     * JSON on the callback's success path.
     */
    private static void respondWithError(Callback<String> callback, GetSocialError error) {
        callback.onSuccess(Getson.toJson(error).toString());
    }

    /**
     * Used by the current-user-changed listener. Each change sends the whole user serialized as
     * JSON.
     */
    private static void respondWithCurrentUser(Callback<String> callback, CurrentUser user) {
        callback.onSuccess(Getson.toJson(user).toString());
    }

    private static void respondWithNotification(Callback<String> callback, Notification notification) {
        callback.onSuccess(Getson.toJson(notification).toString());
    }

    /**
     * Packs the notification and its click context into one object, so the receiver gets a single
     * JSON object with the keys "notification" and "context".
     */
    private static void respondWithNotificationClick(Callback<String> callback, Notification notification, NotificationContext context) {
        callback.onSuccess(toJson(new NotificationClickData(notification, context)));
    }

    public static class NotificationClickData {
        @Key("notification")
        public Notification notification;
        @Key("context")
        public NotificationContext context;

        public NotificationClickData(Notification notification, NotificationContext context) {
            this.notification = notification;
            this.context = context;
        }
    }

    /**
     * A null referral data answer is passed on as null text, not as the string "null".
     */
    private static void respondWithReferralData(Callback<String> callback, ReferralData referralData) {
        callback.onSuccess((referralData == null) ? null : Getson.toJson(referralData).toString());
    }

    /**
     * Converts JSON object text into the requested class. Null or the literal text "null" gives
     * null, so callers must cope with a null result. Array text or malformed text throws a
     * JSONException, which is rethrown unchanged.
     */
    public static <T> T parse(String json, Class<T> dtoClass) {
        try {
            if (json == null || json.equals("null")) {
                return null;
            }
            return Getson.fromJson(new JSONObject(json), dtoClass);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Runs calls that answer at once and returns their result as JSON text. Any exception reaches
     * the caller unchanged, unlike callAsync, which routes errors to a callback.
     */
    public static String callSync(final String functionName, String parametersJson) {
        // Starts as false, not null. Cases that never assign it, such as Invites.registerPlugin or
        // CurrentUser.isBanned without a current user, therefore return the serialization of
        // false.
        Object response = false;
        try {
            switch (functionName) {
                case "GetSocial.init":
                    // The parameter text is handed over as a raw string, not parsed as JSON.
                    GetSocial.init(parametersJson);
                    response = null;
                    break;
                case "GetSocial.handleAction":
                    GetSocial.handle(parse(parametersJson, Action.class));
                    response = null;
                    break;
                case "GetSocial.isInitialized":
                    response = GetSocial.isInitialized();
                    break;
                case "GetSocial.handleOnStartUnityEvent":
                    SdkEvents.onStartUnityEvent();
                    response = null;
                    break;
                case "GetSocial.getCurrentUser":
                    response = GetSocial.getCurrentUser();
                    break;
                case "GetSocial.getDeviceId":
                    response = GetSocial.Device.getIdentifier();
                    break;
                case "GetSocial.isTestDevice":
                    response = GetSocial.Device.isTestDevice();
                    break;
                case "GetSocial.removeOnCurrentUserChangedListener":
                    // The parameter is the raw text that registerListener returned when the
                    // listener was added.
                    GetSocial.removeOnUserChangedListener(parametersJson);
                    response = null;
                    break;
                case "GetSocial.getLanguage":
                    response = GetSocial.getLanguage();
                    break;
                case "GetSocial.setLanguage":
                    // Returns whatever the SDK reports for the requested language, serialized like
                    // any other result.
                    response = GetSocial.setLanguage(parametersJson);
                    break;
                case "Notifications.registerDevice":
                    Notifications.registerDevice();
                    response = null;
                    break;
                case "Analytics.trackPurchase":
                    // Parameter text must be a JSON object. Malformed text throws JSONException
                    // out of callSync.
                    response = Analytics.trackPurchaseEvent(Getson.fromJson(new JSONObject(parametersJson), PurchaseData.class));
                    break;
                case "Analytics.trackCustomEvent":
                    // The event name and its string data arrive together in one TrackEventRequest
                    // object.
                    TrackEventRequest request = Getson.fromJson(new JSONObject(parametersJson), TrackEventRequest.class);
                    response = Analytics.trackCustomEvent(request.eventName, request.eventData);
                    break;
                case "Invites.registerPlugin":
                    break;
                case "CurrentUser.getBanInfo":
                    // Gives null when there is no current user, so a missing user cannot be told
                    // apart from having no ban info.
                    response = GetSocial.getCurrentUser() != null ? GetSocial.getCurrentUser().getBanInfo() : null;
                    break;
                case "CurrentUser.isBanned":
                    if (GetSocial.getCurrentUser() != null) {
                        response = GetSocial.getCurrentUser().isBanned();
                    }
                    break;
                default:
                    // An unknown name is only logged and answered with a serialized null. Unlike
                    // callAsync, it is not treated as a failure.
                    logger.warn("Unknown method " + functionName + " {" + parametersJson + "}");
                    response = null;

            }
            Object json = Getson.toJson(response);
            // Returns null when Getson yields nothing for the response, rather than the text
            // "null".
            return json != null ? json.toString() : null;
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Dispatches calls that finish later. On success each result is serialized through
     * respondWithJson. Every exception thrown while dispatching, including parse errors, unknown
     * names and a missing current user, ends in the single catch below and goes to the failure
     * callback.
     */
    public static void callAsync(final String functionName, String parametersJson, Callback<String> success, Callback<String> fail) {
        // Built before the try block, so that the catch at the bottom can still report through it.
        FailureCallback failure = new FailureCallback(fail);
        try {
            // A raw Callback, so that SDK calls of any result type can share one success path.
            // Each value is serialized to JSON text before it reaches success.
            Callback onSuccess = result -> respondWithJson(success, result);
            // The user is read once. Every CurrentUser case below works on this snapshot.
            CurrentUser user = GetSocial.getCurrentUser();
            // Any CurrentUser call without a current user fails at this point with NOT_INITIALIZED
            // through the failure callback. The null checks in those cases below are a second
            // guard.
            if (user == null && functionName.startsWith("CurrentUser.")) {
                throw new GetSocialError(GetSocialError.NOT_INITIALIZED, "No current user");
            }
            switch (functionName) {
                case "GetSocial.initWithIdentity":
                    // parse gives null for the text "null". The null identity is then passed on to
                    // GetSocial.init unchanged.
                    GetSocial.init(parse(parametersJson, Identity.class), () -> respondNull(onSuccess), failure);
                    break;
                case "GetSocial.switchUser":
                    GetSocial.switchUser(parse(parametersJson, Identity.class), () -> respondNull(onSuccess), failure);
                    break;
                case "GetSocial.resetUser":
                    GetSocial.resetUser(() -> respondNull(onSuccess), failure);
                    break;
                case "GetSocial.resetUserWithoutInit":
                    GetSocial.reset(() -> respondNull(onSuccess), failure);
                    break;

                //CurrentUser
                case "CurrentUser.addIdentity":
                    if (user != null) {
                        // Three possible outcomes: plain success answers null, a conflict answers
                        // with the serialized ConflictUser, and errors go to failure.
                        user.addIdentity(parse(parametersJson, Identity.class), () -> respondWithNull(onSuccess),
                                conflictUser -> respondWithConflictUser(onSuccess, conflictUser), failure);
                    }
                    break;
                case "CurrentUser.removeIdentity":
                    if (user != null) {
                        // The parameter is raw text, not JSON, and is passed straight through as
                        // the value to remove.
                        user.removeIdentity(parametersJson, () -> respondNull(onSuccess), failure);
                    }
                    break;
                case "CurrentUser.updateDetails":
                    if (user != null) {
                        user.updateDetails(parse(parametersJson, UserUpdate.class), () -> respondNull(onSuccess), failure);
                    }
                    break;
                case "CurrentUser.refresh":
                    if (user != null) {
                        user.refresh(() -> respondNull(onSuccess), failure);
                    }
                    break;

                //Communities
                case "Communities.search":
                    // Paged calls expect {"query":{...},"limit":n,"next":"cursor"}.
                    // parsePagingQuery unpacks that envelope.
                    Communities.search(parsePagingQuery(parametersJson, SearchQuery.class), onSuccess, failure);
                    break;
                case "Communities.getActivities":
                    Communities.getActivities(parsePagingQuery(parametersJson, ActivitiesQuery.class), onSuccess, failure);
                    break;
                case "Communities.getAnnouncements":
                    Communities.getAnnouncements(parse(parametersJson, AnnouncementsQuery.class), onSuccess, failure);
                    break;
                case "Communities.getActivity":
                    // The activity id arrives as raw parameter text, not as JSON. getTopic and
                    // getGroup below follow the same convention.
                    Communities.getActivity(parametersJson, onSuccess, failure);
                    break;
                case "Communities.postActivity":
                    PostActivityRequest postActivityRequest = parse(parametersJson, PostActivityRequest.class);
                    // The SDK call takes content first and target second, the reverse of the field
                    // order in the request class.
                    Communities.postActivity(postActivityRequest.content, postActivityRequest.target, onSuccess, failure);
                    break;
                case "Communities.updateActivity":
                    UpdateActivityRequest updateActivityRequest = parse(parametersJson, UpdateActivityRequest.class);
                    Communities.updateActivity(updateActivityRequest.target, updateActivityRequest.content, onSuccess, failure);
                    break;
                case "Communities.removeActivities":
                    // Completion-only SDK calls answer success with null through respondNull.
                    Communities.removeActivities(parse(parametersJson, RemoveActivitiesQuery.class), () -> respondNull(onSuccess), failure);
                    break;
                case "Communities.getReactions":
                    Communities.getReactions(parsePagingQuery(parametersJson, ReactionsQuery.class), onSuccess, failure);
                    break;
                case "Communities.getBlockedUsers":
                    Communities.getBlockedUsers(parseSimplePagingQuery(parametersJson), onSuccess, failure);
                    break;
                case "Communities.addReaction":
                    ReactionRequest addReactionRequest = parse(parametersJson, ReactionRequest.class);
                    Communities.addReaction(addReactionRequest.reaction, addReactionRequest.activityId, () -> respondNull(onSuccess), failure);
                    break;
                case "Communities.removeReaction":
                    ReactionRequest removeReactionRequest = parse(parametersJson, ReactionRequest.class);
                    Communities.removeReaction(removeReactionRequest.reaction, removeReactionRequest.activityId, () -> respondNull(onSuccess), failure);
                    break;
                case "Communities.setReaction":
                    ReactionRequest setReactionRequest = parse(parametersJson, ReactionRequest.class);
                    Communities.setReaction(setReactionRequest.reaction, setReactionRequest.activityId, () -> respondNull(onSuccess), failure);
                    break;
                case "Communities.bookmark":
                    // Reuses ReactionRequest and reads only activityId. Any reaction field in the
                    // JSON is ignored.
                    Communities.bookmark(parse(parametersJson, ReactionRequest.class).activityId, () -> respondNull(onSuccess), failure);
                    break;
                case "Communities.removeBookmark":
                    Communities.removeBookmark(parse(parametersJson, ReactionRequest.class).activityId, () -> respondNull(onSuccess), failure);
                    break;
                case "Communities.getVotes":
                    Communities.getVotes(parsePagingQuery(parametersJson, VotesQuery.class), onSuccess, failure);
                    break;
                case "Communities.addVotes":
                    VotesRequest addVotesRequest = parse(parametersJson, VotesRequest.class);
                    Communities.addVotes(addVotesRequest.pollOptionIds, addVotesRequest.activityId, () -> respondNull(onSuccess), failure);
                    break;
                case "Communities.setVotes":
                    VotesRequest setVotesRequest = parse(parametersJson, VotesRequest.class);
                    Communities.setVotes(setVotesRequest.pollOptionIds, setVotesRequest.activityId, () -> respondNull(onSuccess), failure);
                    break;
                case "Communities.removeVotes":
                    VotesRequest removeVotesRequest = parse(parametersJson, VotesRequest.class);
                    Communities.removeVotes(removeVotesRequest.pollOptionIds, removeVotesRequest.activityId, () -> respondNull(onSuccess), failure);
                    break;
                case "Communities.getTags":
                    Communities.getTags(parsePagingQuery(parametersJson, TagsQuery.class), onSuccess, failure);
                    break;
                case "Communities.getTagsCount":
                    Communities.getTagsCount(parse(parametersJson, TagsQuery.class), onSuccess, failure);
                    break;
                case "Communities.getLabels":
                    Communities.getLabels(parsePagingQuery(parametersJson, LabelsQuery.class), onSuccess, failure);
                    break;
                case "Communities.getLabelsCount":
                    Communities.getLabelsCount(parse(parametersJson, LabelsQuery.class), onSuccess, failure);
                    break;
                case "Communities.reportActivity":
                    ReportActivityRequest reportActivityRequest = parse(parametersJson, ReportActivityRequest.class);
                    Communities.reportActivity(reportActivityRequest.activityId,
                            reportActivityRequest.reason, reportActivityRequest.explanation, () -> respondNull(onSuccess), failure);
                    break;
                case "Communities.addFriends":
                    // Unlike blockUsers, the friend calls forward the SDK's result value through
                    // onSuccess instead of answering null.
                    Communities.addFriends(parse(parametersJson, UserIdList.class), onSuccess, failure);
                    break;
                case "Communities.removeFriends":
                    Communities.removeFriends(parse(parametersJson, UserIdList.class), onSuccess, failure);
                    break;
                case "Communities.getFriends":
                    Communities.getFriends(parsePagingQuery(parametersJson, FriendsQuery.class), onSuccess, failure);
                    break;
                case "Communities.getFriendsCount":
                    Communities.getFriendsCount(parse(parametersJson, FriendsQuery.class), onSuccess, failure);
                    break;
                case "Communities.getSuggestedFriends":
                    Communities.getSuggestedFriends(parseSimplePagingQuery(parametersJson), onSuccess, failure);
                    break;
                case "Communities.areFriends":
                    Communities.areFriends(parse(parametersJson, UserIdList.class), onSuccess, failure);
                    break;
                case "Communities.setFriends":
                    Communities.setFriends(parse(parametersJson, UserIdList.class), onSuccess, failure);
                    break;
                case "Communities.isFriend":
                    Communities.isFriend(parse(parametersJson, UserId.class), onSuccess, failure);
                    break;
                case "Communities.isFollowing":
                    IsFollowingRequest isFollowingRequest = parse(parametersJson, IsFollowingRequest.class);
                    Communities.isFollowing(isFollowingRequest.userId, isFollowingRequest.query, onSuccess, failure);
                    break;
                case "Communities.getUsers":
                    Communities.getUsers(parsePagingQuery(parametersJson, UsersQuery.class), onSuccess, failure);
                    break;
                case "Communities.getUsersByIds":
                    // Routed to the getUsers overload that takes a UserIdList, not a paging query.
                    Communities.getUsers(parse(parametersJson, UserIdList.class), onSuccess, failure);
                    break;
                case "Communities.getUserById":
                    Communities.getUser(parse(parametersJson, UserId.class), onSuccess, failure);
                    break;
                case "Communities.getUsersCount":
                    Communities.getUsersCount(parse(parametersJson, UsersQuery.class), onSuccess, failure);
                    break;
                case "Communities.getTopics":
                    Communities.getTopics(parsePagingQuery(parametersJson, TopicsQuery.class), onSuccess, failure);
                    break;
                case "Communities.getTopic":
                    Communities.getTopic(parametersJson, onSuccess, failure);
                    break;
                case "Communities.getTopicsCount":
                    Communities.getTopicsCount(parse(parametersJson, TopicsQuery.class), onSuccess, failure);
                    break;
                case "Communities.follow":
                    Communities.follow(parse(parametersJson, FollowQuery.class), onSuccess, failure);
                    break;
                case "Communities.unfollow":
                    Communities.unfollow(parse(parametersJson, FollowQuery.class), onSuccess, failure);
                    break;
                case "Communities.getFollowers":
                    Communities.getFollowers(parsePagingQuery(parametersJson, FollowersQuery.class), onSuccess, failure);
                    break;
                case "Communities.getFollowersCount":
                    Communities.getFollowersCount(parse(parametersJson, FollowersQuery.class), onSuccess, failure);
                    break;

                //Communities: groups
                case "Communities.createGroup":
                    Communities.createGroup(parse(parametersJson, GroupContent.class), onSuccess, failure);
                    break;
                case "Communities.updateGroup":
                    UpdateGroupRequest updateGroupRequest = parse(parametersJson, UpdateGroupRequest.class);
                    Communities.updateGroup(updateGroupRequest.groupId, updateGroupRequest.content, onSuccess, failure);
                    break;
                case "Communities.removeGroups":
                    List<String> groups = new ArrayList<>();
                    // The parameter here is a JSON array of group id strings, not an object.
                    // Object text throws a JSONException, which becomes a failure.
                    JSONArray groupsJson = new JSONArray(parametersJson);
                    for (int i = 0; i < groupsJson.length(); i++) {
                        groups.add(groupsJson.getString(i));
                    }
                    Communities.removeGroups(RemoveGroupsQuery.groups(groups), () -> respondNull(onSuccess), failure);
                    break;
                case "Communities.getGroups":
                    Communities.getGroups(parsePagingQuery(parametersJson, GroupsQuery.class), onSuccess, failure);
                    break;
                case "Communities.getGroupsCount":
                    Communities.getGroupsCount(parse(parametersJson, GroupsQuery.class), onSuccess, failure);
                    break;
                case "Communities.getGroup":
                    Communities.getGroup(parametersJson, onSuccess, failure);
                    break;
                case "Communities.getGroupMembers":
                    Communities.getGroupMembers(parsePagingQuery(parametersJson, MembersQuery.class), onSuccess, failure);
                    break;
                case "Communities.updateGroupMembers":
                    Communities.updateGroupMembers(parse(parametersJson, UpdateGroupMembersQuery.class), onSuccess, failure);
                    break;
                case "Communities.addGroupMembers":
                    Communities.addGroupMembers(parse(parametersJson, AddGroupMembersQuery.class), onSuccess, failure);
                    break;
                case "Communities.removeGroupMembers":
                    Communities.removeGroupMembers(parse(parametersJson, RemoveGroupMembersQuery.class), () -> respondNull(onSuccess), failure);
                    break;
                case "Communities.areGroupMembers":
                    AreGroupMembersRequest areGroupMembersRequest = parse(parametersJson, AreGroupMembersRequest.class);
                    Communities.areGroupMembers(areGroupMembersRequest.groupId, areGroupMembersRequest.userIdList, onSuccess, failure);
                    break;

                //Communities: chat
                case "Communities.sendChatMessage":
                    ChatMessageRequest chatMessageRequest = parse(parametersJson, ChatMessageRequest.class);
                    Communities.sendChatMessage(chatMessageRequest.content, chatMessageRequest.target, onSuccess, failure);
                    break;
                case "Communities.getChatMessages":
                    // Parsed directly as a ChatMessagesPagingQuery, not through the
                    // parsePagingQuery envelope.
                    Communities.getChatMessages(parse(parametersJson, ChatMessagesPagingQuery.class), onSuccess, failure);
                    break;
                case "Communities.getChats":
                    Communities.getChats(parseSimplePagingQuery(parametersJson), onSuccess, failure);
                    break;
                case "Communities.getChat":
                    Communities.getChat(parse(parametersJson, ChatId.class), onSuccess, failure);
                    break;
                case "Communities.blockUsers":
                    Communities.blockUsers(parse(parametersJson, UserIdList.class), () -> respondNull(onSuccess), failure);
                    break;
                case "Communities.unblockUsers":
                    Communities.unblockUsers(parse(parametersJson, UserIdList.class), () -> respondNull(onSuccess), failure);
                    break;

                // Invites
                case "Invites.getAvailableChannels":
                    Invites.getAvailableChannels(onSuccess, failure);
                    break;
                case "Invites.send":
                    SendInviteRequest sendInviteRequest = parse(parametersJson, SendInviteRequest.class);
                    if (sendInviteRequest.content != null) {
                        // Replaces a base64 "$image" link parameter with a Bitmap before sending.
                        // When content is null, this step is skipped and Invites.send still
                        // receives null content.
                        decodeImageParam(sendInviteRequest.content.getLinkParams());
                    }

                    // Success answers null, and a user cancel answers the text "cancel". Both
                    // arrive through the success callback.
                    Invites.send(sendInviteRequest.content, sendInviteRequest.channelId,
                            () -> respondWithNullResult(onSuccess),
                            () -> respondCancel(onSuccess), failure);

                    break;
                case "Invites.create":
                    InviteContent inviteContent = parse(parametersJson, InviteContent.class);
                    // Has no null check, unlike Invites.send. Parameter text "null" makes parse
                    // return null, the getLinkParams call then throws, and the catch reports a
                    // failure.
                    decodeImageParam(inviteContent.getLinkParams());

                    Invites.create(inviteContent, onSuccess, failure);
                    break;
                case "Invites.createLink":
                    // Link parameters are passed as a plain map built by parseParams, not as a
                    // request class.
                    Invites.createLink(parseParams(parametersJson), onSuccess, failure);
                    break;

                case "Invites.getReferredUsers":
                    Invites.getReferredUsers(parsePagingQuery(parametersJson, ReferralUsersQuery.class), onSuccess, failure);
                    break;

                case "Invites.getReferrerUsers":
                    Invites.getReferrerUsers(parsePagingQuery(parametersJson, ReferralUsersQuery.class), onSuccess, failure);
                    break;

                case "Invites.setReferrer":
                    SetReferrerRequest setReferrerRequest = parse(parametersJson, SetReferrerRequest.class);
                    Invites.setReferrer(setReferrerRequest.userId, setReferrerRequest.eventName, setReferrerRequest.customData,
                        () -> respondNull(onSuccess), failure);
                    break;

                // Promo Codes
                case "PromoCodes.create":
                    PromoCodes.create(parse(parametersJson, PromoCodeContent.class), onSuccess, failure);
                    break;
                case "PromoCodes.get":
                    // The promo code arrives as raw text, not JSON, here and in the claim case.
                    PromoCodes.get(parametersJson, onSuccess, failure);
                    break;
                case "PromoCodes.claim":
                    PromoCodes.claim(parametersJson, onSuccess, failure);
                    break;

                case "Notifications.get":
                    Notifications.get(parsePagingQuery(parametersJson, NotificationsQuery.class), onSuccess, failure);
                    break;

                case "Notifications.count":
                    Notifications.getCount(parse(parametersJson, NotificationsQuery.class), onSuccess, failure);
                    break;

                case "Notifications.setStatus":
                    SetNotificationStatusRequest setNotificationStatusRequest = parse(parametersJson, SetNotificationStatusRequest.class);
                    Notifications.setStatus(setNotificationStatusRequest.status, setNotificationStatusRequest.notificationIds, () -> respondNull(onSuccess), failure);
                    break;
                case "Notifications.setEnabled":
                    // Boolean.parseBoolean gives true only for "true" in any letter case. Anything
                    // else, including "1" or null, disables notifications.
                    Notifications.setPushNotificationsEnabled(Boolean.parseBoolean(parametersJson), () -> respondNull(onSuccess), failure);
                    break;
                case "Notifications.areEnabled":
                    Notifications.arePushNotificationsEnabled(onSuccess, failure);
                    break;
                case "Notifications.send":
                    SendNotificationRequest sendNotificationRequest = parse(parametersJson, SendNotificationRequest.class);
                    Notifications.send(sendNotificationRequest.content, sendNotificationRequest.target, () -> respondNull(onSuccess), failure);
                    break;

                default:
                    // Unknown names are thrown here and caught below, so they reach the failure
                    // callback instead of being ignored.
                    throw new RuntimeException("Unsupported method: " + functionName + ", body: " + parametersJson);
            }
        } catch (Exception error) {
            // Only Exception is caught. Errors such as OutOfMemoryError are not passed to the
            // failure callback and propagate to the caller.
            logger.warn("Call failed: " + functionName);
            logger.debug(error);

            // ErrorMapper converts the exception into the SDK's error form before the failure
            // callback receives it.
            failure.onFailure(ErrorMapper.map(error));
        }
    }

    // replaces a base64 "$image" link parameter with the decoded bitmap
    private static void decodeImageParam(Map<String, Object> params) {
        // Acts only when "$image" holds a String. Values that are already bitmaps, or of any other
        // type, are left as they are.
        if (params != null && params.containsKey("$image") && params.get("$image") instanceof String) {
            String base64Image = (String) params.get("$image");
            // Text starting with "http" is treated as a URL and kept. Empty text is kept as well,
            // so only non-empty inline data is decoded.
            if (!base64Image.startsWith("http") && base64Image.length() > 0) {
                try {
                    Bitmap image = BitmapFactory.decodeBase64(base64Image);
                    // When decoding gives no bitmap, the original text stays in the map. The map
                    // is updated in place, so it must accept put.
                    if (image != null) {
                        params.put("$image", image);
                    }
                } catch (Exception exception) {
                    // A decode failure is logged, and the parameter keeps its text value instead
                    // of failing the whole call.
                    logger.error("Failed to decode base64 encoded image: " + exception.getMessage());
                }
            }
        }
    }


    /**
     * Copies every top-level JSON key into a map, with values as org.json returns them. Nested
     * objects stay JSONObject, and JSON null stays JSONObject.NULL. Null or the text "null" gives
     * null.
     */
    private static Map<String, Object> parseParams(String json) {
        try {
            if (json == null || json.equals("null")) {
                return null;
            }
            JSONObject jsonObject = new JSONObject(json);

            Map<String, Object> paramsMap = new HashMap<>();
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // A "$image64" key gets special handling: the decoded bitmap is stored under
                // "$image", and the raw text is still kept under "$image64" by the put below. If
                // the JSON also has an "$image" key, whichever put runs last wins.
                if (key.equals("$image64")) {
                    Bitmap bitmap = BitmapFactory.decodeBase64(jsonObject.getString(key));
                    if (bitmap != null) {
                        paramsMap.put("$image", bitmap);
                    }
                }
                paramsMap.put(key, jsonObject.get(key));
            }
            return paramsMap;
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Unpacks the paging envelope. "query" is mapped onto the given class, "limit" sets the page
     * size, and "next" carries the cursor.
     */
    private static <Q> PagingQuery<Q> parsePagingQuery(String json, Class<Q> queryClass) {
        try {
            JSONObject object = new JSONObject(json);
            // "query" is required: getJSONObject throws when it is missing or is not an object,
            // and the error is rethrown.
            Q query = Getson.fromJson(object.getJSONObject("query"), queryClass);
            PagingQuery<Q> pagingQuery = new PagingQuery<>(query);
            // A missing or non-numeric limit gives 0 through optInt.
            pagingQuery.withLimit(object.optInt("limit"));
            String next = object.optString("next", "");
            // Both a missing "next" and the text "null" in any letter case, which is also what
            // optString gives for JSON null, become the empty cursor "".
            next = !"null".equalsIgnoreCase(next) ? next : "";
            pagingQuery.next(next);
            return pagingQuery;
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Same limit and cursor handling as parsePagingQuery, but without a "query" object.
     */
    private static SimplePagingQuery parseSimplePagingQuery(String json) {
        try {
            JSONObject object = new JSONObject(json);
            SimplePagingQuery query = SimplePagingQuery.simple(object.optInt("limit"));
            String next = object.optString("next", "");
            next = !"null".equalsIgnoreCase(next) ? next : "";
            query.next(next);
            return query;
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Attaches a listener that sends JSON text to the callback each time it fires. Only the
     * current-user-changed case returns a value. Every other case, including unknown names,
     * returns null.
     */
    public static String registerListener(String methodName, final Callback<String> callback) {
        switch (methodName) {
            case "GetSocial.addOnInitializedListener":
                // The initialized event carries no data, so the callback gets an empty string.
                GetSocial.addOnInitializeListener(() -> GetSocialJson.respondEmpty(callback));
                return null;
            case "GetSocial.addOnCurrentUserChangedListener":
                // The returned text can be given back to callSync's
                // removeOnCurrentUserChangedListener case to detach this listener.
                return GetSocial.addOnCurrentUserChangedListener(currentUser -> GetSocialJson.respondWithCurrentUser(callback, currentUser));
            case "Notifications.setOnNotificationReceivedListener":
                Notifications.setOnNotificationReceivedListener(notification -> GetSocialJson.respondWithNotification(callback, notification));
                return null;
            case "Notifications.setOnTokenReceivedListener":
                // The token is forwarded as plain text without JSON serialization, unlike every
                // other listener here.
                Notifications.setOnTokenReceivedListener(callback::onSuccess);
                return null;
            case "Invites.setOnReferralDataReceivedListener":
                // Referral data may be null, and respondWithReferralData turns that into a null
                // answer.
                Invites.setReferralDataListener((referralData) -> GetSocialJson.respondWithReferralData(callback, referralData));
                return null;
            case "Notifications.setOnNotificationClickedListener":
                Notifications.setOnNotificationClickedListener((notification, context) -> GetSocialJson.respondWithNotificationClick(callback,
                    notification, context));
                return null;
            default:
                // An unknown name only logs a warning, and no listener is attached.
                logger.warn("Unknown method " + methodName);
                return null;
        }
    }

    private static Object serializeLocalizableText(LocalizableText text) {
        // Only the localized string is written out. Registered in the static block as the
        // LocalizableText serializer.
        return text.getLocalisedString();
    }

    /**
     * Reads a badge change. A non-zero "increase" wins; otherwise "value" and then "badge" set an
     * absolute count. With none of these, the result is null.
     */
    private static NotificationContent.Badge parseBadge(Object object) {
        try {
            if (object == null) {
                return null;
            }
            JSONObject json = (JSONObject) object;
            // An increase of 0 counts as absent. For example, {"increase":0,"value":5} gives
            // setTo(5), not increaseBy(0).
            if (!json.isNull("increase") && json.getInt("increase") != 0) {
                return NotificationContent.Badge.increaseBy(json.getInt("increase"));
            } else if (!json.isNull("value")) {
                return NotificationContent.Badge.setTo(json.getInt("value"));
            } else if (!json.isNull("badge")) {
                return NotificationContent.Badge.setTo(json.getInt("badge"));
            }
            return null;
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Public entry for reporting an error as JSON text. Like respondWithError, it uses the
     * callback's success path.
     */
    public static void notifyError(Callback callback, GetSocialError error) {
        respondWithError(callback, error);
    }

    // rethrows any throwable, checked ones included, without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at each call site, so checked exceptions pass the
        // compiler without being declared. The return type only lets callers write "throw
        // rethrow(t)" so the compiler sees that statement as ending the method. It never actually
        // returns.
        throw (T) thrown;
    }
}

// Stand-in.
package im.getsocial.sdk;

import im.getsocial.sdk.json.serializer.Key;

public class GetSocialError extends RuntimeException {
    public static final int UNKNOWN = 0;
    public static final int NOT_INITIALIZED = 1;
    public static final int NOT_FOUND = 2;
    public static final int ILLEGAL_ARGUMENT = 3;

    @Key("code")
    public final int code;
    @Key("message")
    public final String message;

    public GetSocialError(int code, String message) {
        super(message);
        this.code = code;
        this.message = message;
    }
}

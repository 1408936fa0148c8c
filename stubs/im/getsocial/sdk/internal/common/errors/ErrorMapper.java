// Stand-in.
package im.getsocial.sdk.internal.common.errors;

import im.getsocial.sdk.GetSocialError;

public final class ErrorMapper {
    public static GetSocialError map(Exception exception) {
        return exception instanceof GetSocialError ? (GetSocialError) exception
                : new GetSocialError(GetSocialError.UNKNOWN, exception.toString());
    }
}

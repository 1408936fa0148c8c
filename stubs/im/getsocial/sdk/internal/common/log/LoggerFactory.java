// Stand-in.
package im.getsocial.sdk.internal.common.log;

public final class LoggerFactory {
    public static InternalLogger getLogger(String tag) {
        return new InternalLogger(tag);
    }
}

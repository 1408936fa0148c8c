// Stand-in.
package im.getsocial.sdk.communities;

public enum ReportingReason {
    SPAM, INAPPROPRIATE_CONTENT
}

// Stand-in.
package im.getsocial.sdk;

public interface FailureCallback {
    void onFailure(GetSocialError error);
}

package plugin.unity.bridge.callbacks;

import im.getsocial.sdk.Callback;
import im.getsocial.sdk.GetSocialError;
import im.getsocial.sdk.json.serializer.Getson;

// Sends the SDK's error to the engine's fail callback as JSON.
public class FailureCallback implements im.getsocial.sdk.FailureCallback {
    private final Callback<String> fail;

    public FailureCallback(Callback<String> fail) {
        this.fail = fail;
    }

    @Override
    public void onFailure(GetSocialError error) {
        // The error goes through onSuccess, because the fail callback takes the JSON text as its
        // result.
        fail.onSuccess(Getson.toJson(error).toString());
    }
}

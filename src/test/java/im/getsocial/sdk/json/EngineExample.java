/*
 * Runs a scripted session against GetSocialJson as an engine would, echoing each call and its
 * answer: it initializes synchronously, registers initialization and user-change listeners, then
 * issues asynchronous switchUser, postActivity and getActivity requests whose results or failures
 * print on indented lines.
 */
package im.getsocial.sdk.json;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// Plays the engine's part; the README's start command runs it.
@RunWith(RobolectricTestRunner.class)
public class EngineExample {
    private static void call(String method, String json) {
        System.out.println("> " + method + " " + json);
        // Both handlers print, so failed calls show in the output as well as successful ones.
        GetSocialJson.callAsync(method, json, result -> System.out.println("  " + result), error -> System.out.println("  failed: " + error));
    }

    @Test
    public void run() {
        System.out.println("> GetSocial.init " + GetSocialJson.callSync("GetSocial.init", "example-app"));
        GetSocialJson.registerListener("GetSocial.addOnInitializedListener", result -> System.out.println("  initialized"));
        GetSocialJson.registerListener("GetSocial.addOnCurrentUserChangedListener", user -> System.out.println("  user: " + user));
        call("GetSocial.switchUser", "{\"providerId\":\"email\",\"providerUserId\":\"ann\"}");
        call("Communities.postActivity", "{\"target\":{\"type\":0,\"id\":\"news\"},\"content\":{\"text\":\"Hi #all\"}}");
        call("Communities.getActivity", "none");
    }
}

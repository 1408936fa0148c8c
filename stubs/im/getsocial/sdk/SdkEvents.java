// Stand-in: at the engine's start it delivers what the device recorded.
package im.getsocial.sdk;

import im.getsocial.sdk.GetSocial.Device;

public final class SdkEvents {
    public static void onStartUnityEvent() {
        if (Device.openedLink != null && Invites.referralListener != null) {
            Invites.referralListener.onSuccess(Invites.links.get(Device.openedLink));
            Device.openedLink = null;
        }
        if (Device.tappedNotificationId != null && Notifications.clickedListener != null && GetSocial.isInitialized()) {
            Notifications.clicked(Device.tappedNotificationId, Device.tappedAction);
            Device.tappedNotificationId = null;
        }
    }
}

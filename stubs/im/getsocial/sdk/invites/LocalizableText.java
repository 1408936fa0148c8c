// Stand-in.
package im.getsocial.sdk.invites;

public class LocalizableText {
    private final String text;

    public LocalizableText(String text) {
        this.text = text;
    }

    /**
     * One text for every language here, unlike the SDK.
     */
    public String getLocalisedString() {
        return text;
    }
}

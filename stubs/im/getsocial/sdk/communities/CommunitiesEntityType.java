// Stand-in.
package im.getsocial.sdk.communities;

public enum CommunitiesEntityType {
    TOPIC, USER, GROUP, TAG, TIMELINE;

    public int getValue() {
        return ordinal();
    }

    public static CommunitiesEntityType findByValue(int value) {
        return value >= 0 && value < values().length ? values()[value] : null;
    }
}

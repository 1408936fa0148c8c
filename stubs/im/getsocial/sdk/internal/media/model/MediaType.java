// Stand-in.
package im.getsocial.sdk.internal.media.model;

public enum MediaType {
    IMAGE, VIDEO
}

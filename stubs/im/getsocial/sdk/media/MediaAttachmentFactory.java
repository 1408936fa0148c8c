// Stand-in.
package im.getsocial.sdk.media;

import android.util.Base64;

import im.getsocial.sdk.internal.media.model.MediaSource;
import im.getsocial.sdk.internal.media.model.MediaType;

public final class MediaAttachmentFactory {
    public static MediaAttachment create(MediaSource source) {
        return new MediaAttachment(source);
    }

    public static String encode(MediaAttachment attachment, MediaType type) {
        byte[] bytes = type == MediaType.IMAGE ? attachment.source.image : attachment.source.video;
        return bytes == null ? null : Base64.encodeToString(bytes, Base64.DEFAULT);
    }
}

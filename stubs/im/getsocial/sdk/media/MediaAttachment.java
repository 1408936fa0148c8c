// Stand-in.
package im.getsocial.sdk.media;

import im.getsocial.sdk.internal.media.model.MediaSource;

public class MediaAttachment {
    public final MediaSource source;

    public MediaAttachment(MediaSource source) {
        this.source = source;
    }

    public String getImageUrl() {
        return source.imageUrl;
    }

    public String getVideoUrl() {
        return source.videoUrl;
    }
}

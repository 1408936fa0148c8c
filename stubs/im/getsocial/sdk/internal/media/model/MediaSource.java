// Stand-in for the SDK: an image or a video, as bytes or as a URL.
package im.getsocial.sdk.internal.media.model;

public class MediaSource {
    public byte[] image;
    public byte[] video;
    public String imageUrl;
    public String videoUrl;

    public static MediaSource ofImage(byte[] image) {
        MediaSource source = new MediaSource();
        source.image = image;
        return source;
    }

    public static MediaSource ofVideo(byte[] video) {
        MediaSource source = new MediaSource();
        source.video = video;
        return source;
    }

    public static MediaSource ofImageUrl(String url) {
        MediaSource source = new MediaSource();
        source.imageUrl = url;
        return source;
    }

    public static MediaSource ofVideoUrl(String url) {
        MediaSource source = new MediaSource();
        source.videoUrl = url;
        return source;
    }
}

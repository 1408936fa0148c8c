/*
 * Turns Base64 text into an Android Bitmap by decoding the text to bytes and passing them to the
 * platform image decoder.
 */
package im.getsocial.sdk.internal.unity;

import android.graphics.Bitmap;
import android.util.Base64;

public final class BitmapFactory {
    // text that is no image gives null
    public static Bitmap decodeBase64(String base64) {
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        return android.graphics.BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}

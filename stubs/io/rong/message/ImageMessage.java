// Stand-in for RongCloud IMLib 2.x (io.rong.message): ImageMessage, a picture message; only its thumbnail is read.
package io.rong.message;

import android.net.Uri;

import io.rong.imlib.model.MessageContent;

public class ImageMessage extends MessageContent {
    private final Uri thumUri;

    private ImageMessage(Uri thumUri) {
        this.thumUri = thumUri;
    }

    public static ImageMessage obtain(Uri thumUri, Uri localUri) {
        return new ImageMessage(thumUri);
    }

    public Uri getThumUri() {
        return thumUri;
    }
}

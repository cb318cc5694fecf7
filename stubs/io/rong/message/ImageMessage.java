// Stand-in for RongCloud IMLib 2.x (io.rong.message): ImageMessage, a picture message; its thumbnail and its full-size (remote) address are read.
package io.rong.message;

import android.net.Uri;

import io.rong.imlib.model.MessageContent;

public class ImageMessage extends MessageContent {
    private final Uri thumUri;
    private Uri remoteUri;

    private ImageMessage(Uri thumUri) {
        this.thumUri = thumUri;
    }

    public static ImageMessage obtain(Uri thumUri, Uri localUri) {
        return new ImageMessage(thumUri);
    }

    public Uri getThumUri() {
        return thumUri;
    }

    public Uri getRemoteUri() {
        return remoteUri;
    }

    public void setRemoteUri(Uri remoteUri) {
        this.remoteUri = remoteUri;
    }
}

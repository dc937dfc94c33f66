/*
 * Stand-in for the RongCloud chat SDK, which no registry serves: an image message body, naming the
 * image by its local file and its remote copy.
 */
package io.rong.message;

import android.net.Uri;

import io.rong.imlib.model.MessageContent;

public class ImageMessage extends MessageContent {

    public static ImageMessage obtain(Uri localUri, Uri remoteUri) {
        ImageMessage message = new ImageMessage();
        message.values.putParcelable("localUri", localUri);
        message.values.putParcelable("remoteUri", remoteUri);
        return message;
    }

    public Uri getLocalUri() {
        return values.getParcelable("localUri");
    }

    public Uri getRemoteUri() {
        return values.getParcelable("remoteUri");
    }
}

// Stand-in for the zoomable image view's source (io.rong.subscaleview.ImageSource, bundled with the
// IM UI kit): a picture given by its URI or file path.
package io.rong.subscaleview;

import android.net.Uri;

public class ImageSource {
    private final Uri uri;

    private ImageSource(Uri uri) {
        this.uri = uri;
    }

    public static ImageSource uri(String uri) {
        return new ImageSource(uri.contains("://") ? Uri.parse(uri) : Uri.fromFile(new java.io.File(uri)));
    }

    public static ImageSource uri(Uri uri) {
        return new ImageSource(uri);
    }

    /** Asks for the picture in one piece rather than in tiles; this view always draws it whole. */
    public ImageSource tilingDisabled() {
        return this;
    }

    public Uri getUri() {
        return uri;
    }
}

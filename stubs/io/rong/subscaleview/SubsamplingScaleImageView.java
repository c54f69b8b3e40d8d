// Stand-in for the zoomable image view bundled with the IM UI kit
// (io.rong.subscaleview.SubsamplingScaleImageView): shows the picture fitted inside the view; the
// scale limits are kept for the zoom it would offer.
package io.rong.subscaleview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SubsamplingScaleImageView extends ImageView {
    public static final int SCALE_TYPE_CENTER_INSIDE = 1;

    private int minimumScaleType = SCALE_TYPE_CENTER_INSIDE;
    private float minScale = 1f;
    private float maxScale = 2f;

    public SubsamplingScaleImageView(Context context) {
        this(context, null);
    }

    public SubsamplingScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }

    public void setImage(ImageSource source) {
        setImageURI(source.getUri());
    }

    public void setMinimumScaleType(int scaleType) {
        minimumScaleType = scaleType;
    }

    public void setMinScale(float minScale) {
        this.minScale = minScale;
    }

    public void setMaxScale(float maxScale) {
        this.maxScale = maxScale;
    }
}

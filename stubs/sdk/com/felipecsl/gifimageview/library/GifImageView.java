// Stand-in for the GifImageView library's view: an ImageView that shows the first frame of the GIF bytes it is given, without animating.
package com.felipecsl.gifimageview.library;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView {

    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBytes(byte[] bytes) {
        Bitmap frame = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        if (frame != null) {
            setImageBitmap(frame);
        }
    }

    /** Only the first frame is shown, so there is nothing to start or stop. */
    public void startAnimation() {
    }

    public void stopAnimation() {
    }
}

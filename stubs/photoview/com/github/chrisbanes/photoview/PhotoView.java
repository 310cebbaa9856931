/*
 * Stand-in for com.github.chrisbanes.photoview.PhotoView, which is not served from Maven Central
 * (io.getstream:photoview is, but its PhotoView is a final class in another package, so it can't be
 * handed on to). The app's layouts place it and the code uses it only as an ImageView (setImageURI,
 * setRotation, Glide loading into it), so it is a plain image view without pinch zoom.
 */
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class PhotoView extends AppCompatImageView {

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attr) {
        super(context, attr);
    }
}

package com.velverex.jkrecording.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * Image loading into views.
 */
public class GlideUtils {

    /**
     * Loads a local file or URL, showing placeholderRes meanwhile and errorRes if it fails. Not
     * cached: the OCR writes each scan of a side to the same file.
     */
    public static void loadImage(Context context, String path, ImageView imageView, int placeholderRes, int errorRes) {
        Glide.with(context).load(path).placeholder(placeholderRes).error(errorRes)
                .skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(imageView);
    }
}

package com.briretix.global.mimic.imageload;

import android.net.Uri;
import android.text.TextUtils;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.BasePostprocessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

/**
 * Loads images into Fresco views. An empty or null address clears the view back to its
 * placeholder.
 */
public class ImageLoader {

    private ImageLoader() {
    }

    public static void loadImage(SimpleDraweeView view, String url) {
        view.setImageURI(toUri(url));
    }

    public static void loadImage(SimpleDraweeView view, String url, int placeholderResId) {
        view.getHierarchy().setPlaceholderImage(placeholderResId);
        loadImage(view, url);
    }

    public static void loadImage(SimpleDraweeView view, int resId) {
        view.setImageURI(new Uri.Builder().scheme(UriUtil.LOCAL_RESOURCE_SCHEME)
                .path(String.valueOf(resId)).build());
    }

    /**
     * The processor works on the decoded bitmap before it is shown.
     */
    public static void loadImageByProcessor(SimpleDraweeView view, String url, BasePostprocessor processor) {
        Uri uri = toUri(url);
        if (uri == null) {
            view.setImageURI(null);
            return;
        }
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                .setPostprocessor(processor)
                .build();
        view.setController(Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setOldController(view.getController())
                .build());
    }

    private static Uri toUri(String url) {
        return TextUtils.isEmpty(url) ? null : Uri.parse(url);
    }
}

package cz.ixbevex.webcams.loaders;

import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import cz.ixbevex.webcams.glide.WebCamUrlModel;
import cz.ixbevex.webcams.model.WebCam;

/**
 * Loads a webcam's image (a stream's preview image) into the view, showing the loading bar while
 * it loads and the error image when it can't be loaded. A stream gets the play overlay.
 */
public class WebCamImageLoader implements RequestListener<GlideUrl, GlideDrawable> {
    private final View errorImage;
    private final View loadingBar;

    public WebCamImageLoader(RequestManager glide, ImageView image, View errorImage, View loadingBar, View playOverlay,
                             WebCam webCam) {
        this(glide, image, errorImage, loadingBar, webCam.getImageUrl());
        playOverlay.setVisibility(webCam.isStream() ? View.VISIBLE : View.GONE);
    }

    /**
     * Loads the address anew, past Glide's caches.
     */
    public WebCamImageLoader(RequestManager glide, ImageView image, View errorImage, View loadingBar, String url) {
        this.errorImage = errorImage;
        this.loadingBar = loadingBar;
        errorImage.setVisibility(View.GONE);
        loadingBar.setVisibility(View.VISIBLE);
        glide.load(WebCamUrlModel.fromUrl(url)).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)
                .listener(this).into(image);
    }

    @Override
    public boolean onException(Exception e, GlideUrl model, Target<GlideDrawable> target, boolean isFirstResource) {
        loadingBar.setVisibility(View.GONE);
        errorImage.setVisibility(View.VISIBLE);
        return false;
    }

    @Override
    public boolean onResourceReady(GlideDrawable resource, GlideUrl model, Target<GlideDrawable> target,
                                   boolean isFromMemoryCache, boolean isFirstResource) {
        loadingBar.setVisibility(View.GONE);
        return false;
    }
}

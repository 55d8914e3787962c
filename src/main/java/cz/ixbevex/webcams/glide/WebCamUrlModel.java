package cz.ixbevex.webcams.glide;

import android.util.Base64;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Glide model of a webcam address: credentials written into the URL (scheme://user:password@host)
 * are sent as a Basic Authorization header instead.
 */
public final class WebCamUrlModel {
    /**
     * Group 1 is the scheme, 2 the username and 3 the password.
     */
    public static final Pattern CREDENTIALS_PATTERN =
            Pattern.compile("^([a-zA-Z][a-zA-Z0-9+.-]*://)(?<username>[^:@/]*):(?<password>[^@/]*)@");

    private WebCamUrlModel() {
    }

    public static GlideUrl fromUrl(String url) {
        // A widget that was never configured has no address; Glide reports a null model as a failed load.
        if (url == null) {
            return null;
        }
        Matcher matcher = CREDENTIALS_PATTERN.matcher(url);
        if (!matcher.find()) {
            return new GlideUrl(url);
        }
        String credentials = matcher.group(2) + ":" + matcher.group(3);
        return new GlideUrl(matcher.group(1) + url.substring(matcher.end()), new LazyHeaders.Builder()
                .addHeader("Authorization", "Basic " + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP))
                .build());
    }
}

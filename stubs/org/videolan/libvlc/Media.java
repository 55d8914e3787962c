// Stand-in for libVLC: its served build is native Android code that can't load on this JVM.
package org.videolan.libvlc;

import android.net.Uri;
import java.util.ArrayList;
import java.util.List;

public class Media {
    private final Uri uri;
    private final List<String> options = new ArrayList<>();
    // Like libVLC, hardware decoding is tried unless the media is told otherwise.
    private boolean hw = true, forced;

    public Media(LibVLC libVLC, Uri uri) { this.uri = uri; }
    public void setHWDecoderEnabled(boolean enabled, boolean force) { hw = enabled; forced = force; }
    public void addOption(String option) { options.add(option); }
    public void release() {}
    Uri getUri() { return uri; }
    public boolean isHWDecoderEnabled() { return hw; }
    public boolean isHWDecoderForced() { return forced; }
    public List<String> getOptions() { return new ArrayList<>(options); }
}

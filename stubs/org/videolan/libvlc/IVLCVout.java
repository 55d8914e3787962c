// Stand-in for libVLC: its served build is native Android code that can't load on this JVM.
package org.videolan.libvlc;

import android.view.SurfaceView;

public interface IVLCVout {
    void setVideoView(SurfaceView view);
    void attachViews(OnNewVideoLayoutListener listener);
    void detachViews();
    void setWindowSize(int width, int height);

    interface OnNewVideoLayoutListener {
        void onNewVideoLayout(IVLCVout vlcVout, int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen);
    }
}

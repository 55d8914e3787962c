// Stand-in for libVLC: its served build is native Android code that can't load on this JVM.
package org.videolan.libvlc;

import android.content.Context;

public class LibVLC {
    Dialog.Callbacks callbacks;

    public LibVLC(Context context) {}
    public void release() { callbacks = null; }
}

// Stand-in for libVLC: its served build is native Android code that can't load on this JVM.
package org.videolan.libvlc;

public class Dialog {
    private final String title, text;

    Dialog(String title, String text) { this.title = title; this.text = text; }
    public String getTitle() { return title; }
    public String getText() { return text; }
    public void dismiss() {}
    public static void setCallbacks(LibVLC libVLC, Callbacks callbacks) { libVLC.callbacks = callbacks; }

    public static class ErrorMessage extends Dialog {
        ErrorMessage(String title, String text) { super(title, text); }
    }

    public interface Callbacks {
        void onDisplay(Dialog.ErrorMessage dialog);
        void onCanceled(Dialog dialog);
    }
}

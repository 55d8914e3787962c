package cz.ixbevex.webcams;

import cz.elromex.webcamviewer.app.R;

/**
 * The attribute arrays of the app's custom views, as aapt generates them from attrs.xml.
 */
public final class Styleables {
    public static final int[] MapDetailBottomSheetView = R.styleable.MapDetailBottomSheetView;
    public static final int[] SimpleInfoLayout = R.styleable.SimpleInfoLayout;

    private Styleables() {
    }
}

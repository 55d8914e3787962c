package cz.ixbevex.webcams.widget.detail;

import cz.ixbevex.webcams.fullscreen.FullScreenFragment;

/**
 * The widget's image full screen: the full-screen fragment reads the widget's "widget_url" and
 * "widget_name" when its activity carries no webcam.
 */
public class DetailFragment extends FullScreenFragment {
}

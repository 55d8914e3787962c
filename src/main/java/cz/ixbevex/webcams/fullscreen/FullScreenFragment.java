package cz.ixbevex.webcams.fullscreen;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import cz.ixbevex.webcams.loaders.WebCamImageLoader;
import cz.ixbevex.webcams.model.WebCam;
import cz.ixbevex.webcams.utils.ContextUtils;
import cz.ixbevex.webcams.utils.Dialogs;
import cz.elromex.webcamviewer.app.R;

/**
 * Shows one image full screen: the activity's "webCam" (or, for the widget, "widget_url" and
 * "widget_name"). With auto refresh on for full screen it loads the image anew every interval.
 * With labels on, the name shows and hides after a while; a touch brings it back.
 */
public class FullScreenFragment extends Fragment implements FullScreenActivity.UserInteractionListener {
    private final Handler handler = new Handler();
    private final Runnable hideName = () -> setNameShown(false);
    private final Runnable refresh = this::refresh;
    private ImageView image;
    private View progress;
    private View error;
    private TextView name;
    private String url;
    private boolean labels;
    private int refreshInterval;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_full_screen, container, false);
        image = view.findViewById(R.id.fullScreenImage);
        progress = view.findViewById(R.id.fullScreenProgress);
        error = view.findViewById(R.id.fullScreenError);
        name = view.findViewById(R.id.fullScreenName);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        WebCam webCam = (WebCam) getActivity().getIntent().getSerializableExtra("webCam");
        url = webCam != null ? webCam.getUrl() : getActivity().getIntent().getStringExtra("widget_url");
        name.setText(webCam != null ? webCam.getName() : getActivity().getIntent().getStringExtra("widget_name"));
        labels = preferences.getBoolean("pref_fullscreen_labels", true);
        if (preferences.getBoolean("pref_auto_refresh", false) && preferences.getBoolean("pref_auto_refresh_fullscreen", false)) {
            refreshInterval = preferences.getInt(Dialogs.FULLSCREEN_INTERVAL, Dialogs.DEFAULT_FULLSCREEN_INTERVAL);
        }
        if (getActivity() instanceof FullScreenActivity) {
            ((FullScreenActivity) getActivity()).addInteractionListener(this);
        }
        load();
        onInteraction();
        return view;
    }

    private void load() {
        new WebCamImageLoader(Glide.with(this), image, error, progress, url);
    }

    private void refresh() {
        load();
        handler.postDelayed(refresh, refreshInterval);
    }

    private void setNameShown(boolean shown) {
        name.setVisibility(shown && labels ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onInteraction() {
        setNameShown(true);
        handler.removeCallbacks(hideName);
        handler.postDelayed(hideName, ContextUtils.CONTROLS_HIDE_DELAY);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (refreshInterval > 0) {
            handler.postDelayed(refresh, refreshInterval);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        handler.removeCallbacks(refresh);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        handler.removeCallbacksAndMessages(null);
        if (getActivity() instanceof FullScreenActivity) {
            ((FullScreenActivity) getActivity()).removeInteractionListener(this);
        }
    }
}

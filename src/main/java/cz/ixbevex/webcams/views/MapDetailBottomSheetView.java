/*
 * A map-screen bottom sheet that shows one web cam: its type and flag icons, title, tags, preview
 * image, a weather panel and a favorite button. The constructors inflate the internal layout and
 * cache its children. onAttachedToWindow attaches the BottomSheetBehavior, starts the sheet hidden
 * and applies the orientation and peek height. setNewData fills the views for a web cam, replaces
 * the weather controller and rebinds the click handlers. Sliding to at least half way shows the
 * weather child and resumes its controller. Sliding back below half shows child 0 again, and
 * hiding the sheet also pauses the weather. The peek height is recomputed after the next layout
 * pass following each orientation change.
 */
package cz.ixbevex.webcams.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;
import android.widget.ViewSwitcher;

import com.bumptech.glide.Glide;

import cz.ixbevex.webcams.Styleables;
import cz.ixbevex.webcams.loaders.WeatherFlipperController;
import cz.ixbevex.webcams.loaders.WebCamImageLoader;
import cz.ixbevex.webcams.favorites.FavoriteListener;
import cz.ixbevex.webcams.favorites.FavoriteToggler;
import cz.ixbevex.webcams.utils.DatabaseProvider;
import cz.ixbevex.webcams.utils.DeviceUtils;
import cz.ixbevex.webcams.utils.ContextUtils;
import cz.ixbevex.webcams.database.FavoriteDatabase;
import cz.ixbevex.webcams.model.WebCam;
import cz.ixbevex.webcams.model.WebCamFavorite;
import cz.elromex.webcamviewer.app.R;

import java.util.ArrayList;

/**
 * Show quick information about a web cam on the map screen.
 *
 */
public class MapDetailBottomSheetView extends FrameLayout {

    /**
     * Tinted by favorite state. Its scale follows the slide offset, except on Marshmallow, where
     * it is shown or hidden by state instead.
     */
    private FloatingActionButton favoriteFab;

    /**
     * Null until onAttachedToWindow runs. Every method that uses it checks for null first, so
     * calls made earlier do nothing.
     */
    private BottomSheetBehavior bottomSheetBehavior;

    /**
     * Laid out horizontally in landscape and vertically in portrait or when the orientation is
     * undefined.
     */
    private LinearLayout containerLayout;

    private ImageView typeImage;

    private ImageView flagImage;

    private TextView titleView;

    private TextView subTitleView;

    private View titleContainer;

    private ImageView fixedRatioImage;

    private View errorImage;

    private View loadingBar;

    private View playOverlay;

    /**
     * Cast to ViewFlipper when it is handed to the weather controller.
     */
    private View weatherFlipper;

    private View weatherPlaceholder;

    /**
     * Child 0 is shown while the sheet is below half way or hidden, and child 1 from half way
     * upward. The weather controller is resumed only when switching to child 1.
     */
    private ViewSwitcher weatherSwitcher;

    /**
     * Replaced for each web cam by loadWeather, which releases the previous controller.
     */
    private WeatherFlipperController weatherController;

    /** Extra peek height added when the device is not in landscape mode */
    private int peekHeight;

    public MapDetailBottomSheetView(Context context) {
        super(context);
        initViews(context, null);
    }

    public MapDetailBottomSheetView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    public MapDetailBottomSheetView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs);
    }

    /**
     * Sums the title height, the image height and half the FAB size, and adds the extra peekHeight
     * unless in landscape. For example, 120 + 540 + 28 = 688 in landscape, and with peekHeight 16
     * that becomes 704 in portrait. Measured heights are only current after a layout pass, which
     * is why this is called from a global layout listener.
     */
    private int computePeekHeight(Configuration configuration) {
        if (titleContainer == null || fixedRatioImage == null) {
            return 0;
        }

        final Resources resources = getContext().getResources();
        int height = titleContainer.getMeasuredHeight()
                + fixedRatioImage.getMeasuredHeight()
                + resources.getDimensionPixelSize(R.dimen.big_fab_half_size);

        if (configuration.orientation != Configuration.ORIENTATION_LANDSCAPE) {
            height += peekHeight;
        }

        return height;
    }

    private void initViews(Context context, AttributeSet attrs) {
        // The layout is attached into this FrameLayout, so the findViewById calls below can find
        // its children.
        inflate(context, R.layout.map_detail_bottom_sheet_internal, this);

        final TypedArray themeAttrs = context.getTheme().obtainStyledAttributes(attrs, Styleables.MapDetailBottomSheetView, 0, 0);
        try {
            // Attribute index 0 gives 0 when it is absent or when attrs is null. The array is
            // recycled in finally even if the read fails.
            peekHeight = themeAttrs.getDimensionPixelSize(0, 0);
        } finally {
            themeAttrs.recycle();
        }

        favoriteFab = findViewById(R.id.mapDetailBottomSheetFab);

        containerLayout = findViewById(R.id.containerLayout);

        // The title, icon and subtitle views are looked up within the title container, not the
        // whole sheet.
        titleContainer = containerLayout.findViewById(R.id.webCamTitleFullLayoutContainer);
        typeImage = titleContainer.findViewById(R.id.webCamTypeTitleImage);
        flagImage = titleContainer.findViewById(R.id.webCamCountryFlagImage);
        titleView = titleContainer.findViewById(R.id.webCamTitleTextView);
        subTitleView = titleContainer.findViewById(R.id.webCamSubTitleTextView);

        fixedRatioImage = containerLayout.findViewById(R.id.webCamFixedRatioImageView);
        errorImage = containerLayout.findViewById(R.id.webCamFixedRatioErrorImageView);
        loadingBar = containerLayout.findViewById(R.id.loadingProgressBar);
        playOverlay = containerLayout.findViewById(R.id.playOverlay);

        weatherSwitcher = containerLayout.findViewById(R.id.weatherInformationViewSwitcher);
        weatherFlipper = weatherSwitcher.findViewById(R.id.weatherLayoutViewFlipper);
        weatherPlaceholder = weatherSwitcher.findViewById(R.id.weatherInformationPlaceholderContainer);
    }

    /**
     * Loads weather data for the specified web cam location.
     *
     * @param context The context the weather loader should hold.
     * @param webCam The web cam to load weather data for.
     */
    private void loadWeather(Context context, WebCam webCam) {
        // The old controller is paused and child 0 is shown before it is released. The new
        // controller is created but not resumed, so a new web cam starts with its weather hidden
        // until the sheet slides to half way.
        pauseWeather();
        weatherSwitcher.setDisplayedChild(0);

        if (weatherController != null) {
            weatherController.release();
        }

        weatherController = new WeatherFlipperController(context, webCam.getLatitude(), webCam.getLongitude(), (ViewFlipper) weatherFlipper);
    }

    /**
     * Sets the tint of the favorite FAB.
     *
     * @param context The context to use.
     * @param isFavorite If true, the favorite FAB will be tinted differently.
     */
    private void setFavoriteTint(Context context, boolean isFavorite) {
        // Favorites use the accent color, and other web cams use favoriteIconColor.
        final int color = ContextCompat.getColor(context, isFavorite ? R.color.accent : R.color.favoriteIconColor);
        favoriteFab.setBackgroundTintList(ColorStateList.valueOf(color));
    }

    private void pauseWeather() {
        if (weatherController == null) return;
        weatherController.pause();
    }

    private void expand() {
        if (bottomSheetBehavior != null) bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    private void showWeatherInfo() {
        if (weatherController == null) return;
        // This guard keeps repeated onSlide calls above 0.5 from resuming the controller again and
        // again.
        if (weatherSwitcher.getDisplayedChild() == 1) return;

        weatherSwitcher.setDisplayedChild(1);
        weatherController.resume();
    }

    private void showWebCamImage() {
        if (weatherSwitcher.getDisplayedChild() == 0) return;
        weatherSwitcher.setDisplayedChild(0);
    }

    /**
     * Changes the layout orientation of this bottom sheet depending on the device screen orientation.
     *
     * @param configuration The current device configuration.
     */
    private void setLayoutOrientation(final Configuration configuration) {
        // Before attachment there is no behavior, and the orientation is left unchanged too.
        if (bottomSheetBehavior == null) return;

        // Any orientation value other than these three leaves the container's current orientation.
        switch (configuration.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                containerLayout.setOrientation(LinearLayout.HORIZONTAL);
                break;
            case Configuration.ORIENTATION_PORTRAIT:
            case Configuration.ORIENTATION_UNDEFINED:
                containerLayout.setOrientation(LinearLayout.VERTICAL);
                break;
        }

        // We must wait until the new layout has been laid out,
        // otherwise the updated layout won't be measured yet
        final ViewTreeObserver observer = getViewTreeObserver();
        // The listener removes itself after its first callback, so each call sets the peek height
        // once, using measurements from the new layout.
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                bottomSheetBehavior.setPeekHeight(computePeekHeight(configuration));
                observer.removeOnGlobalLayoutListener(this);
            }
        });
    }

    public void hide() {
        if (bottomSheetBehavior != null) bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    /**
     * Only the expanded and collapsed states count as open. Dragging, settling and hidden do not.
     */
    public boolean isSheetOpen() {
        return bottomSheetBehavior != null && (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED
                || bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED);
    }

    /**
     * Hides this bottom sheet if its opened.
     *
     * @return Whether the sheet was hidden or not.
     */
    public boolean closeIfOpen() {
        if (isSheetOpen()) {
            hide();
            return true;
        } else {
            return false;
        }
    }

    public void collapse() {
        if (bottomSheetBehavior != null) bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // BottomSheetBehavior.from throws unless this view's layout params are CoordinatorLayout
        // params that carry a BottomSheetBehavior.
        bottomSheetBehavior = BottomSheetBehavior.from(this);
        // The sheet must be hideable for hide() to reach STATE_HIDDEN.
        bottomSheetBehavior.setHideable(true);
        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {

            private void scaleFab(float slideOffset) {
                // Scaling is skipped on Marshmallow, where the fab is shown or hidden instead.
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) return;
                // Here are some values: an offset of 0 gives a scale of 1, 0.5 gives 0.5 and 1
                // gives 0. Negative offsets between collapsed and hidden also shrink the FAB
                // through abs, so -1 gives 0. A duration of 0 applies the scale at once.
                final float factor = 1 - Math.abs(slideOffset);
                favoriteFab.animate().scaleX(factor).scaleY(factor).setDuration(0).start();
            }

            private void setFabShown(boolean shown) {
                // Only used on Marshmallow, where the fab is not scaled.
                if (Build.VERSION.SDK_INT != Build.VERSION_CODES.M) return;
                if (shown) {
                    favoriteFab.show();
                } else {
                    favoriteFab.hide();
                }
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
                scaleFab(slideOffset);
                // At or above half way the weather child is shown. Below it, child 0 is shown.
                if (slideOffset >= .5f) {
                    showWeatherInfo();
                } else {
                    showWebCamImage();
                }
            }

            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                switch (newState) {
                    case BottomSheetBehavior.STATE_DRAGGING:
                    case BottomSheetBehavior.STATE_SETTLING:
                        // NO-OP.
                        break;
                    case BottomSheetBehavior.STATE_EXPANDED:
                        setFabShown(false);
                        showWeatherInfo();
                        break;
                    case BottomSheetBehavior.STATE_COLLAPSED:
                        setFabShown(true);
                        break;
                    case BottomSheetBehavior.STATE_HIDDEN:
                        setFabShown(false);
                        pauseWeather();
                        showWebCamImage();
                        break;
                }
            }
        });
        // The sheet starts hidden, and a caller has to collapse or expand it after setting data.
        // The orientation call follows so that the peek height is set up once a layout has
        // happened.
        hide();
        setLayoutOrientation(getResources().getConfiguration());
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setLayoutOrientation(newConfig);
    }

    /**
     * Sets a new web cam as data base.
     *
     * @param webCam The web cam to show data of.
     */
    public void setNewData(final WebCam webCam) {
        // If the context does not lead to an activity, nothing is updated and the previous
        // listeners stay bound.
        final Activity activity = ContextUtils.getActivity(getContext());
        if (activity == null) return;

        // The database is opened only to read the favorite flag and is closed before the view work
        // below.
        final FavoriteDatabase helper = DatabaseProvider.getDatabase(activity);
        final boolean isFavorite = helper.isFavorite(webCam.getId());
        setFavoriteTint(activity, isFavorite);
        helper.close();

        loadWeather(activity, webCam);

        DeviceUtils.setTypeImage(typeImage, webCam.getType(), webCam.getStatus());
        DeviceUtils.setFlagImage(flagImage, webCam.getCountryFlagImage());
        titleView.setText(webCam.getName());
        subTitleView.setText(webCam.getTags());

        // The loader is created here and not kept in a field.
        new WebCamImageLoader(Glide.with(activity), fixedRatioImage, errorImage, loadingBar, playOverlay, webCam);

        // A new toggler is built on each call, and the click listeners below are replaced, so the
        // buttons always act on the latest web cam.
        final FavoriteToggler toggler = new FavoriteToggler(new FavoriteListener() {
            @Override
            public void onFavoriteChanged(int position, WebCam webCam, ArrayList<WebCamFavorite> favorites, boolean added) {
                final Context context = getContext();
                if (context == null) return;
                // After a toggle, the tint follows the added flag. If the view has no context, the
                // change is not shown.
                setFavoriteTint(context, added);
            }

            @Override
            public void onFavoriteLoadFinished(boolean wasDataUpdated) {
                // NO-OP.
            }
        });
        favoriteFab.setOnClickListener(view -> toggler.toggleFavorite(activity, webCam));
        // Returning true consumes the long click, so it does not also count as a normal click.
        favoriteFab.setOnLongClickListener(view -> {
            toggler.showFavoriteDialog(activity, webCam);
            return true;
        });

        fixedRatioImage.setOnClickListener(view -> toggler.openWebCam(activity, webCam));
        // Tapping the weather placeholder expands the sheet, which in turn switches to the weather
        // child.
        weatherPlaceholder.setOnClickListener(view -> expand());
    }
}

/*
 * Creates a WebCam from a form and returns the new database row id to the caller. URL fields can
 * be checked by UrlCheckTask, which reports a status code to onUrlChecked. An image link fills the
 * field, while any other reachable page leads to a confirmation and then to LinkAnalyzer, whose
 * results arrive in onLinksAnalyzed as a list to pick from or as an offer of deeper analysis.
 * analysisTarget remembers which field a check was started for, until fillAnalysisTarget writes
 * the chosen link and resets it to 0. Text shared into the activity starts the same check for the
 * URL field, and favorite categories selected in the list are stored with the camera.
 */
package cz.ixbevex.webcams.activities;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import cz.ixbevex.webcams.adapters.FavoritesAdapter;
import cz.ixbevex.webcams.adapters.LinkAdapter;
import cz.ixbevex.webcams.tasks.AsyncRunner;
import cz.ixbevex.webcams.tasks.LinkAnalyzer;
import cz.ixbevex.webcams.tasks.web.UrlOpener;
import cz.ixbevex.webcams.listeners.CategorySelectListener;
import cz.ixbevex.webcams.listeners.LinkAnalysisListener;
import cz.ixbevex.webcams.listeners.UrlCheckListener;
import cz.ixbevex.webcams.helpers.NetworkUtils;
import cz.ixbevex.webcams.utils.Dialogs;
import cz.ixbevex.webcams.model.FavoriteCategory;
import cz.ixbevex.webcams.model.Link;
import cz.ixbevex.webcams.model.WebCam;
import cz.ixbevex.webcams.views.ExpandableHeightListView;
import cz.elromex.webcamviewer.app.R;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;

public class NewWebCamActivity extends BaseWebCamActivity implements LinkAnalysisListener, UrlCheckListener,
                                                               CategorySelectListener {
    private static final String HELP_URL = "https://".concat("www.ispyconnect.com/sources.aspx");
    // 0 none, 1 URL field, 2 preview URL field, 3 URL field from shared text
    private int analysisTarget = 0;
    /**
     * Holds the categories loaded in onCreate plus any added through onCategorySelected;
     * saveWebCam reads the selected ones from it.
     */
    private FavoritesAdapter favoritesAdapter;

    /**
     * Checks a URL off the main thread while a modal progress dialog is shown. The context is held
     * weakly so a finished activity is not kept alive, and a cleared reference ends the check with
     * status 4.
     */
    private static class UrlCheckTask extends AsyncTask<Void, Void, Integer> {
        /**
         * Not final, because doInBackground may add a scheme to it, and that longer form is what
         * the listener receives.
         */
        private String url;
        private MaterialDialog progressDialog;
        private final WeakReference<Context> contextRef;
        private final UrlCheckListener listener;

        UrlCheckTask(final Context context, final String url, UrlCheckListener listener) {
            contextRef = new WeakReference<>(context);
            this.listener = listener;
            this.url = url;
        }

        // Result: 0 image link, 1 not an image, 2 invalid URL, 3 no network, 4 other error
        @Override
        protected Integer doInBackground(Void... voids) {
            final Matcher urlMatcher = Patterns.WEB_URL.matcher(url);

            if (!urlMatcher.matches()) {
                return 2;
            }

            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                url = "http://" + url;
            }

            final Context context = contextRef.get();

            if (context == null) {
                return 4;
            }

            if (!NetworkUtils.isNetworkAvailable(context)) {
                return 3;
            }

            try {
                URLConnection urlConnection = new URL(url).openConnection();
                try {
                    // Reading a header field makes the connection send the request. A Content-Type
                    // of image/jpeg gives 0, and a missing header or text/html gives 1.
                    final String contentType = urlConnection.getHeaderField("Content-Type");
                    return (contentType != null && contentType.startsWith("image/")) ? 0 : 1;
                } finally {
                    // The connection is closed in every case, including after the return above.
                    if (urlConnection instanceof HttpURLConnection) {
                        ((HttpURLConnection) urlConnection).disconnect();
                    }
                }
            } catch (IOException e) {
                // Any I/O failure, such as an unreachable host, falls through to status 4.
                e.printStackTrace();
            }

            return 4;
        }

        @Override
        protected void onPostExecute(Integer status) {
            super.onPostExecute(status);
            // If the context is gone, the dialog is left as it is and the listener is not called.
            if (contextRef.get() == null) {
                return;
            }
            progressDialog.dismiss();

            if (listener != null) {
                listener.onUrlChecked(url, status);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            final Context context = contextRef.get();

            if (context == null) {
                return;
            }

            // progress(true, 0) gives an indeterminate spinner with no maximum.
            final MaterialDialog.Builder builder = new MaterialDialog.Builder(context);

            builder.content(R.string.please_wait);
            builder.progress(true, 0);
            progressDialog = builder.show();
        }
    }

    /**
     * Credentials are added to both the image and thumbnail URLs.
     */
    private void saveWebCam(final String name, String url) {
        // isStream is the inverse of the still-image radio, and the creation time is the current
        // date.
        WebCam webCam = new WebCam(!stillImageRadio.isChecked(),
                name,
                tagsField.getText().toString().trim(),
                addCredentials(url),
                addCredentials(thumbUrlField.getText().toString().trim()),
                latitude,
                longitude,
                new Date());

        // The row is inserted with the categories currently selected in favoritesAdapter, then the
        // database is closed, and the row's id goes back in the result under "id".
        long insertedId = database.insertWebCam(webCam, getSelectedCategories());
        database.close();


        Intent intent = new Intent();
        intent.putExtra("id", insertedId);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void analyzeLinks(String url, boolean useDeepAnalysis) {
        LinkAnalyzer linkAnalyzer = new LinkAnalyzer();
        linkAnalyzer.analyze(this, url, useDeepAnalysis, this);
    }

    /**
     * Picking a row writes that link's URL into the field named by analysisTarget.
     */
    private void showLinkChooser(final List<Link> links) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.title(R.string.select_webcam);
        builder.iconRes(R.drawable.dialog_still_image);
        builder.adapter(new LinkAdapter(this, links), (dialog, itemView, position, id) -> {
            fillAnalysisTarget(links.get(position).getUrl());
            dialog.dismiss();
        });
        builder.show();
    }

    /**
     * Targets 1 and 3 both fill the URL field, 2 fills the preview field, and 0 writes nothing.
     * The target is reset to 0 in every case, so a later result is not written into an old field.
     */
    private void fillAnalysisTarget(final String link) {
        switch (analysisTarget) {
            case 3:
                urlField.setText(link);
                break;
            case 1:
                urlField.setText(link);
                break;
            case 2:
                thumbUrlField.setText(link);
                break;
        }
        analysisTarget = 0;
    }

    /**
     * The target is stored before the task starts because the result arrives later, through
     * onUrlChecked.
     */
    private void startUrlAnalysis(int target, String link) {
        analysisTarget = target;

        AsyncRunner.executeParallel(new UrlCheckTask(this, link, this));
    }

    /**
     * Shown when the URL is reachable but is not an image. Both answers start an analysis, Yes the
     * deep one and No the plain one, and the dialog cannot be cancelled.
     */
    private void confirmAnalysis(final String url) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);

        final String confirmationDialogMessage =
                getString(R.string.analyze_links_confirmation).concat("\n\n")
                .concat(getString(R.string.notice)).concat("\n")
                .concat("\u2022 ").concat(getString(R.string.analysis_time_info)).concat("\n")
                .concat("\u2022 ").concat(getString(R.string.analyzer_doesnt_work));

        builder.title(getString(R.string.analyzing).concat(" (BETA)"));
        builder.content(confirmationDialogMessage);
        builder.iconRes(R.drawable.settings_about);
        builder.positiveText(R.string.Yes);
        builder.negativeText(R.string.No);
        builder.onAny((dialog, which) -> {
            switch (which) {
                case POSITIVE:
                    analyzeLinks(url, true);
                    break;
                case NEGATIVE:
                    analyzeLinks(url, false);
                    break;
            }
            dialog.dismiss();
        });
        builder.cancelable(false);
        builder.show();
    }

    /**
     * Offered only after a plain analysis found nothing; No just closes the dialog.
     */
    private void offerDeeperAnalysis(final String url) {
        MaterialDialog.Builder offerDeeperAnalysisDialogBuilder = new MaterialDialog.Builder(this);
        offerDeeperAnalysisDialogBuilder.title(R.string.no_results);
        offerDeeperAnalysisDialogBuilder.content(R.string.try_deeper_analyzing);
        offerDeeperAnalysisDialogBuilder.positiveText(R.string.Yes);
        offerDeeperAnalysisDialogBuilder.negativeText(R.string.No);
        offerDeeperAnalysisDialogBuilder.iconRes(R.drawable.warning);
        offerDeeperAnalysisDialogBuilder.onAny((dialog, which) -> {
            if (which == DialogAction.POSITIVE) {
                analyzeLinks(url, true);
            }
            dialog.dismiss();
        });

        offerDeeperAnalysisDialogBuilder.show();
    }

    /**
     * Returns a new list of the categories marked as selected, which is empty when none are.
     */
    private ArrayList<FavoriteCategory> getSelectedCategories() {
        final ArrayList<FavoriteCategory> result = new ArrayList<>();

        for (FavoriteCategory category : favoritesAdapter.getItems()) {
            if (category.isSelected()) {
                result.add(category);
            }
        }
        return result;
    }

    @Override
    int getLayoutResId() {
        return R.layout.activity_new_web_cam;
    }

    @Override
    public void onBackPressed() {

        // The activity closes without asking only when every text field is blank and both
        // coordinates are 0; any other input brings up the leave confirmation.
        if (TextUtils.isEmpty(nameField.getText().toString().trim())
                && TextUtils.isEmpty(urlField.getText().toString().trim())
                && TextUtils.isEmpty(thumbUrlField.getText().toString().trim())
                && TextUtils.isEmpty(tagsField.getText().toString().trim())
                && latitude == 0 && longitude == 0) {
            super.onBackPressed();
            return;
        }

        Dialogs.showDialog(this, "LeaveConfirmDialog");
    }

    @Override
    public void onCategorySelected(FavoriteCategory category) {
        // New categories are appended after the existing items.
        favoritesAdapter.insertItem(favoritesAdapter.getCount(), category);
    }

    @Override
    public void onUrlChecked(String url, int status) {
        // The status codes follow UrlCheckTask.doInBackground. Only 0 writes to a field, and 1
        // leads to link analysis of the same URL.
        switch (status) {
            case 0:
                fillAnalysisTarget(url);
                Toast.makeText(this, R.string.image_link, Toast.LENGTH_LONG).show();
                break;
            case 1:
                confirmAnalysis(url);
                break;
            case 2:
                Dialogs.showInvalidUrlDialog(this);
                break;
            case 3:
                Dialogs.showNoConnectionDialog(this);
                break;
            case 4:
                Dialogs.showErrorDialog(this);
                break;
        }
    }

    @Override
    public void onLinksAnalyzed(String url, List<Link> links, final boolean isDeepAnalysis) {
        // A null or empty list ends in a no-results dialog after a deep analysis, or in an offer
        // of deep analysis after a plain one.
        if (links != null && !links.isEmpty()) {
            showLinkChooser(links);
        } else if (isDeepAnalysis) {
            Dialogs.showNoResultsDialog(this);
        } else {
            offerDeeperAnalysis(url);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        super.onCheckedChanged(compoundButton, isChecked);

        // When checked, the preview help button is hidden and the URL analyzer button is shown;
        // unchecked reverses both.
        findViewById(R.id.previewUrlHelpButton).setVisibility(isChecked ? View.GONE : View.VISIBLE);
        findViewById(R.id.openUrlAnalyzerButton).setVisibility(isChecked ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.previewUrlHelpButton:
            case R.id.urlHelpButton:
                UrlOpener.openUrl(view.getContext(), HELP_URL);
                break;
            case R.id.openUrlAnalyzerButton:
                // The trimmed field text is checked, and the result goes back into this same
                // field.
                startUrlAnalysis(1, urlField.getText().toString().trim());
                break;
            case R.id.openThumbUrlAnalyzerButton:
                startUrlAnalysis(2, thumbUrlField.getText().toString().trim());
                break;
            case R.id.addNewFavorite:
                Dialogs.showNewCategoryDialog(this, this);
                break;
            case R.id.bigFab:
                saveWebCam(nameField.getText().toString().trim(), urlField.getText().toString().trim());
                break;
        }
    }

    @Override
    protected void configureToolbar(Toolbar toolbar) {
        super.configureToolbar(toolbar);
        toolbar.setTitle(R.string.create_manually);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // New cameras start as still images.
        stillImageRadio.setChecked(true);

        View analyzeUrlButton = findViewById(R.id.openUrlAnalyzerButton);

        analyzeUrlButton.setVisibility(View.VISIBLE);
        analyzeUrlButton.setOnClickListener(this);

        View urlHelpButton = findViewById(R.id.urlHelpButton);

        urlHelpButton.setVisibility(View.VISIBLE);
        urlHelpButton.setOnClickListener(this);

        View previewUrlHelpButton = findViewById(R.id.previewUrlHelpButton);

        previewUrlHelpButton.setVisibility(View.VISIBLE);
        previewUrlHelpButton.setOnClickListener(this);

        View analyzeThumbUrlButton = findViewById(R.id.openThumbUrlAnalyzerButton);

        analyzeThumbUrlButton.setVisibility(View.VISIBLE);
        analyzeThumbUrlButton.setOnClickListener(this);

        findViewById(R.id.newWebCamAdditionalContainer).setVisibility(View.VISIBLE);

        ExpandableHeightListView listView = findViewById(R.id.favoriteListView);
        listView.setEmptyView(findViewById(R.id.noFavoritesEmptyView));

        findViewById(R.id.addNewFavorite).setOnClickListener(this);

        // Categories are loaded once here, and the database is closed right after.
        favoritesAdapter = new FavoritesAdapter(this, 0, database.getCategories(true));
        listView.setAdapter(favoritesAdapter);
        database.close();

        Bundle extras = getIntent().getExtras();

        if (extras == null) {
            return;
        }

        // Text shared from another app through EXTRA_TEXT is treated as a URL and checked at once
        // with target 3, which fills the URL field.
        String url = extras.getString(Intent.EXTRA_TEXT, null);

        if (url == null) {
            return;
        }

        startUrlAnalysis(3, url);
    }
}

/*
 * Lets the user pick a webcam for a home-screen widget from a two-column grid of saved webcams,
 * building on BaseWidgetActivity. The list is reloaded from the favorites database on every
 * resume. Tapping a webcam hands it to the inherited saveWidget. When nothing is saved, a
 * placeholder and a button that opens MainActivity are shown instead.
 */
package cz.ixbevex.webcams.widget.configure;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cz.ixbevex.webcams.activities.MainActivity;
import cz.ixbevex.webcams.adapters.WebCamSelectionAdapter;
import cz.ixbevex.webcams.database.FavoriteDatabase;
import cz.ixbevex.webcams.model.WebCam;
import cz.ixbevex.webcams.utils.DatabaseProvider;
import cz.elromex.webcamviewer.app.R;

import java.util.List;

public class WebCamsWidgetConfigure extends BaseWidgetActivity implements View.OnClickListener {

    private FavoriteDatabase webCamDao;
    private WebCamSelectionAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.widget_list_container_layout).setVisibility(View.VISIBLE);
        RecyclerView rvWebCamSelectionList = findViewById(R.id.widgetWebCamSelectionList);
        rvWebCamSelectionList.setHasFixedSize(true);
        rvWebCamSelectionList.setLayoutManager(new GridLayoutManager(this, 2));
        webCamDao = DatabaseProvider.getDatabase(this);
        // Each grid item tap is passed straight to saveWidget with the chosen webcam.
        adapter = new WebCamSelectionAdapter(this::saveWidget);
        rvWebCamSelectionList.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume lets webcams added in MainActivity (opened from the
        // empty-state button) appear when the user comes back.
        refreshList();
    }

    private void refreshList() {
        // Webcams are fetched ordered by their "position" column.
        final List<WebCam> list = webCamDao.getAllWebCams("position");
        webCamDao.close();
        updateEmptyState(list.isEmpty());
        adapter.setWebCams(list);
    }

    private void updateEmptyState(boolean empty) {
        findViewById(R.id.widgetEmptyListPlaceholder).setVisibility(empty ? View.VISIBLE : View.GONE);
        // The listener is cleared when the list has entries, so the button only responds while the
        // empty state is showing.
        findViewById(R.id.widgetEmptyListButton).setOnClickListener(empty ? this : null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.widgetEmptyListButton:
                startActivity(new Intent(this, MainActivity.class));
                break;
            default:
                // Clicks on any other view are left to the base activity's handler.
                super.onClick(v);
        }
    }
}

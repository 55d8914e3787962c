/*
 * Reopens an existing widget's configuration, titled with the "widget_name" intent extra, and
 * offers a button that saves it through the inherited saveWidget.
 */
package cz.ixbevex.webcams.widget.configure;

import android.os.Bundle;
import android.view.View;

import cz.elromex.webcamviewer.app.R;

public class WebCamsWidgetReConfigure extends BaseWidgetActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getExtras().getString("widget_name"));
        findViewById(R.id.saveWidgetConfiguration).setVisibility(View.VISIBLE);
        // Saves with no webcam.
        findViewById(R.id.saveWidgetConfiguration).setOnClickListener(v -> saveWidget(null));
    }
}

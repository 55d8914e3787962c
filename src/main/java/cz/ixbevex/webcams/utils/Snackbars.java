/*
 * Shows long-duration snackbars, one of them with an Allow action that asks for storage
 * permission.
 */
package cz.ixbevex.webcams.utils;

import android.support.design.widget.Snackbar;
import android.view.View;

import cz.elromex.webcamviewer.app.R;

public final class Snackbars {
    private Snackbars() {
    }

    public static void showPermissionSnackbar(View anchor, View.OnClickListener requestAction) {
        // The Allow action runs the caller's requestAction, which is expected to ask for the
        // permission.
        Snackbar.make(anchor, R.string.storage_permission_needed, Snackbar.LENGTH_LONG)
                .setAction(R.string.allow, requestAction)
                .show();
    }

    public static void showMessage(View anchor, int message) {
        Snackbar.make(anchor, message, Snackbar.LENGTH_LONG).show();
    }
}

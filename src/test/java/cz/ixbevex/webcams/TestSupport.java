package cz.ixbevex.webcams;

import android.app.Dialog;
import android.content.Context;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import cz.ixbevex.webcams.database.FavoriteDatabase;
import cz.ixbevex.webcams.model.WebCam;

import java.util.Date;
import java.util.function.Supplier;

import static org.junit.Assert.fail;

/**
 * Waits on the main looper for work done on other threads, and drives the app's dialogs.
 */
public final class TestSupport {
    private TestSupport() {
    }

    public static <T> T waitFor(Supplier<T> condition) {
        for (int i = 0; i < 1000; i++) {
            ShadowLooper.idleMainLooper();
            T value = condition.get();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                break;
            }
        }
        fail("timed out");
        return null;
    }

    /**
     * The next MaterialDialog shown after the one given.
     */
    public static MaterialDialog nextDialog(Dialog previous) {
        return waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != previous && dialog instanceof MaterialDialog && dialog.isShowing() ? (MaterialDialog) dialog : null;
        });
    }

    public static String text(MaterialDialog dialog) {
        return dialog.getContentView().getText().toString();
    }

    public static void press(MaterialDialog dialog, DialogAction action) {
        dialog.getActionButton(action).performClick();
        ShadowLooper.idleMainLooper();
    }

    public static void choose(MaterialDialog dialog, int position) {
        ListView list = dialog.getListView();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        ShadowLooper.idleMainLooper();
    }

    public static WebCam insertWebCam(Context context, String name, boolean stream, String url, double lat, double lng) {
        WebCam webCam = new WebCam(stream, name, "tags", url, "", lat, lng, new Date());
        FavoriteDatabase database = new FavoriteDatabase(context);
        database.insertWebCam(webCam, new java.util.ArrayList<>());
        database.close();
        return webCam;
    }
}

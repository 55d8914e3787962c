package cz.ixbevex.webcams;

import android.app.Dialog;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import cz.ixbevex.webcams.database.FavoriteDatabase;
import cz.ixbevex.webcams.model.WebCam;

import javax.imageio.ImageIO;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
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

    public static void tap(View view, float x, float y) {
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    /**
     * Writes a real JPEG of the given size, for the stand-in server to serve.
     */
    public static File jpeg(File file, int width, int height) throws IOException {
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }

    public static File write(File file, String text) throws IOException {
        Files.write(file.toPath(), text.getBytes("UTF-8"));
        return file;
    }

    public static WebCam insertWebCam(Context context, String name, boolean stream, String url, double lat, double lng) {
        WebCam webCam = new WebCam(stream, name, "tags", url, "", lat, lng, new Date());
        FavoriteDatabase database = new FavoriteDatabase(context);
        database.insertWebCam(webCam, new java.util.ArrayList<>());
        database.close();
        return webCam;
    }
}

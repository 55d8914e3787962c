package cz.ixbevex.webcams.helpers;

import org.videolan.libvlc.Dialog;

import cz.ixbevex.webcams.utils.AppLogger;

/**
 * The player's own dialogs are not shown: errors are logged and dismissed, as the activity reports
 * a failed stream itself.
 */
public class VlcDialogCallbacks implements Dialog.Callbacks {
    @Override
    public void onDisplay(Dialog.ErrorMessage dialog) {
        AppLogger.warn("VLC", dialog.getTitle() + ": " + dialog.getText());
        dialog.dismiss();
    }

    @Override
    public void onCanceled(Dialog dialog) {
    }
}

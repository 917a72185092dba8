package com.eltetro.ringtones.dialogs;

import android.content.Context;

/**
 * Asks yes or no; yes runs the action.
 */
public class ConfirmDialog extends MessageDialog {

    /**
     * Yes is the positive button and no the negative one; unset texts fall back to OK and Cancel.
     */
    public ConfirmDialog(Context context, Runnable onYes) {
        super(context, onYes);
    }

    public void setYesText(String yesText) {
        setPositiveText(yesText);
    }

    public void setNoText(String noText) {
        setNegativeText(noText);
    }
}

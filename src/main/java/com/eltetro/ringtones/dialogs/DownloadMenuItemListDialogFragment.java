/*
 * A two-item menu for one download: it keeps only the download's id in its arguments and, on a
 * tap, cancels or removes that id through DownloadManager.
 */
package com.eltetro.ringtones.dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.eltetro.ringtones.R;
import com.eltetro.ringtones.download.DownloadManager;
import com.eltetro.ringtones.download.DownloadState;

/**
 * The menu of one row of the downloads panel: cancel the download or remove it from the list.
 */
public class DownloadMenuItemListDialogFragment extends DialogFragment {
    private static final String ARG_ID = "id";

    public static DownloadMenuItemListDialogFragment newInstance(DownloadState state, AppCompatActivity activity) {
        DownloadMenuItemListDialogFragment fragment = new DownloadMenuItemListDialogFragment();
        Bundle args = new Bundle();
        // Storing the id rather than the state keeps the argument Bundle to a plain int, which the
        // system restores when it recreates the fragment.
        args.putInt(ARG_ID, state.getId());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The id is read back on every creation, including after recreation.
        int id = requireArguments().getInt(ARG_ID);
        return new AlertDialog.Builder(requireContext())
                .setItems(new String[]{getString(R.string.download_cancel), getString(R.string.download_remove)}, (dialog, which) -> {
                    // which follows the array order: 0 is cancel, 1 is remove.
                    if (which == 0) {
                        DownloadManager.cancelById(id);
                    } else {
                        DownloadManager.remove(id);
                    }
                })
                .create();
    }
}

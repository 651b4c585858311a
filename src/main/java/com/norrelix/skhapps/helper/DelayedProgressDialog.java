package com.norrelix.skhapps.helper;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.ProgressBar;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/**
 * A progress spinner that shows only when the request it waits for outlasts a short delay, so
 * quick answers do not flash a dialog. cancel() ends it, whether it is shown yet or not.
 */
public class DelayedProgressDialog extends DialogFragment {
    private static final long DELAY_MILLIS = 500;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable showRunnable;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(requireContext());
        dialog.setContentView(new ProgressBar(requireContext()));
        setCancelable(false);
        return dialog;
    }

    @Override
    public void show(final FragmentManager manager, final String tag) {
        showRunnable = new Runnable() {
            @Override
            public void run() {
                if (!manager.isStateSaved()) {
                    showNow(manager, tag);
                }
            }
        };
        handler.postDelayed(showRunnable, DELAY_MILLIS);
    }

    public void cancel() {
        handler.removeCallbacks(showRunnable);
        if (isAdded()) {
            dismissAllowingStateLoss();
        }
    }
}

package com.renvetro.cam_coach_v2.platform.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.os.Bundle;

/**
 * Dialog with a title, a message and an OK button
 */
public class OkDialogFragment extends DialogFragment {

    /** argument key of the title */
    private static final String KEY_TITLE = "title";
    /** argument key of the message */
    private static final String KEY_MESSAGE = "message";

    /**
     * Set the texts before show()
     * @param target fragment the dialog belongs to, or null
     * @param titleId string resource of the title
     * @param messageId string resource of the message
     */
    public void init(Fragment target, int titleId, int messageId) {
        Bundle args = new Bundle();
        args.putInt(KEY_TITLE, titleId);
        args.putInt(KEY_MESSAGE, messageId);
        setArguments(args);
        setTargetFragment(target, 0);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getInt(KEY_TITLE))
                .setMessage(getArguments().getInt(KEY_MESSAGE))
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}

package net.dravafen.papertrell.customviews;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

/**
 * A dialog that shows one layout as it is.
 */
public class StaticDialogFragment extends DialogFragment {
    private static final String LAYOUT = "layout";

    /**
     * Kept in the arguments, so that the dialog shows it again when it is made anew.
     */
    public void setLayout(int layoutId) {
        Bundle arguments = new Bundle();
        arguments.putInt(LAYOUT, layoutId);
        setArguments(arguments);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getArguments().getInt(LAYOUT), container, false);
    }
}

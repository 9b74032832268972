/*
 * Builds a single centred TextView in code, with no layout file, showing the text passed to
 * newInstance.
 */
package app.status;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * One status tab: shows the status's count text.
 */
public class StatusFragment extends Fragment {

    /**
     * The text travels in the arguments bundle, which the framework keeps when it recreates the
     * fragment, so the tab shows the same text after recreation.
     */
    public static StatusFragment newInstance(String countText) {
        StatusFragment fragment = new StatusFragment();
        Bundle args = new Bundle();
        args.putString("count_text", countText);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView text = new TextView(getContext());
        text.setGravity(Gravity.CENTER);
        if (getArguments() != null)
            text.setText(getArguments().getString("count_text"));
        return text;
    }
}

/*
 * Base for the main screen's fragments: onCreate stores the host activity as the shared context
 * and casts it to ActivityMain, so subclasses can call that activity's methods.
 */
package app.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.talsatra.app.talsatra.view.activity.ActivityMain;

public class BaseMainFragment extends Fragment {
     protected ActivityMain activity;
     protected Context context;
     protected View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        activity = (ActivityMain)context;
    }
}

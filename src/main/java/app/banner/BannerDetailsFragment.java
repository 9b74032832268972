/*
 * Collects the banner's title, count, size and description and reports them to a parent fragment
 * that implements DetailsListener. onAttach requires that parent, and onDetach clears it. The
 * fields exist only after onViewCreated calls bindViews, so the text watchers and every later
 * field read depend on that call. onResume copies width and height from the listener's selected
 * MediaSize and decides whether those two fields can be edited. As an OrderStep, isValid checks
 * the fields and toasts on the first one that fails, while save copies every value to the listener
 * in one pass.
 */
package app.banner;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talsatra.app.talsatra.core.component.persian.PersianText;
import com.talsatra.app.talsatra.core.component.persian.PersianTextView;
import com.parse.R;

import app.fragment.BaseMainFragment;
import app.model.MediaSize;
import app.product.order.OrderStep;
import app.util2.IdParser;
import app.util2.ViewUtils;

/**
 * Step of the banner order flow that collects title, count, size and description and pushes each
 * value to the hosting fragment through DetailsListener.
 */
public class BannerDetailsFragment extends BaseMainFragment implements OrderStep {
    /**
     * Bundle keys written by newInstance and read back in onCreate: the first holds the count
     * label and the second the editable flag.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Label shown above the count field. When it is null or empty, bindViews falls back to the
     * generic number string.
     */
    private String countTitle;

    // region Variables (Views)
    private PersianText titleText;
    private PersianText countText;
    private PersianText heightText;
    private PersianText widthText;
    private PersianText descriptionText;
    // endregion

    private boolean editable;

    /**
     * Set in onAttach and set back to null in onDetach, so every callback checks it before use.
     */
    private DetailsListener listener;

    public BannerDetailsFragment() {
        // Required empty public constructor
    }

    /**
     * Values go through the arguments Bundle rather than fields, so the platform restores them in
     * onCreate when it re-creates the fragment.
     */
    public static BannerDetailsFragment newInstance(String countTitle, boolean editable) {
        BannerDetailsFragment fragment = new BannerDetailsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, countTitle);
        args.putBoolean(ARG_PARAM2, editable);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Title, count and description are pushed to the listener on every keystroke; width and height
     * are only read in save(), so they reach the listener there and nowhere else.
     */
    private void addTextWatchers() {
        titleText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (listener != null)
                    listener.setTitle(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        countText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The whole text is re-parsed on every change, so the listener sees the running
                // value: typing "1" then "2" sends parseInt("1") and then parseInt("12").
                if (listener != null)
                    listener.setCount(IdParser.parseInt(s.toString()));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        descriptionText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Unlike save(), this path also sends the empty string when the field is cleared.
                if (listener != null)
                    listener.setDescription(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * rootView must already be set by onCreateView, which is why this runs from onViewCreated.
     */
    private void bindViews() {
        titleText = rootView.findViewById(R.id.orderTitleExt);
        countText = rootView.findViewById(R.id.orderCountExt);
        widthText = rootView.findViewById(R.id.orderWidthExt);
        heightText = rootView.findViewById(R.id.orderHeightExt);
        descriptionText = rootView.findViewById(R.id.orderDescriptionExt);
        PersianTextView qsTxt = rootView.findViewById(R.id.countTitleTxt);
        // A null or "" countTitle shows the number string resource; for example, "Copies" is shown
        // as given.
        qsTxt.setText(countTitle == null || countTitle.equals("") ? getString(R.string.number) : countTitle);
        // Watchers are attached only after every field is looked up, so no watcher runs against a
        // null view.
        addTextWatchers();
    }

    @Override
    public boolean isValid() {
        // A null Editable fails silently, with no toast; the checks below each show one toast and
        // stop at the first failure.
        if (titleText.getText() == null || countText.getText() == null || heightText.getText() == null || widthText.getText() == null)
            return false;
        if (titleText.getText() != null && titleText.getText().toString().equals("")) {
            ViewUtils.showToast(getContext(), getString(R.string.order_title_is_required));
            return false;
        }

        // Count must be at least 1, so "0" or an empty field is rejected.
        if (IdParser.parseInt(countText.getText().toString()) < 1) {
            ViewUtils.showToast(getContext(), getString(R.string.order_count_is_required));
            return false;
        }

        // Math.ceil lets any positive fraction pass: 0.3 rounds up to 1 and passes, while 0 or
        // -0.5 stay below 1 and fail.
        if (Math.ceil(IdParser.parseDouble(heightText.getText().toString())) < 1) {
            ViewUtils.showToast(getContext(), getString(R.string.order_size_is_required));
            return false;
        }
        if (Math.ceil(IdParser.parseDouble(widthText.getText().toString())) < 1) {
            ViewUtils.showToast(getContext(), getString(R.string.order_size_is_required));
            return false;
        }
        return true;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is taken from the parent fragment, not from the context argument, and any
        // host fragment that does not implement DetailsListener throws here.
        if (getParentFragment() instanceof DetailsListener) {
            listener = (DetailsListener) getParentFragment();
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            countTitle = getArguments().getString(ARG_PARAM1);
            // Without arguments, editable keeps its default of false.
            editable = getArguments().getBoolean(ARG_PARAM2);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_frg_banner_details, container, false);
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Watchers can still fire after detach, and clearing the listener makes them stop
        // reporting to the old parent.
        listener = null;
    }

    /**
     * Size fields are handled only when the listener returns a non-null size.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (listener != null) {
            MediaSize size = listener.getSelectedSize();
            if (size != null) {
                // A checked size overwrites both fields with its values, so a width of 50 becomes
                // the text "50.0".
                if (size.checked) {
                    double width = size.width;
                    double height = size.height;

                    widthText.setText(String.valueOf(width));
                    heightText.setText(String.valueOf(height));
                } else {
                    heightText.setEnabled(true);
                    widthText.setEnabled(true);
                }
                // Later rules override earlier ones. size.enabled disables both fields, but a
                // false editable or a locked listener re-enables them. For example, checked and
                // enabled with editable true and not locked leaves both disabled.
                if (size.enabled) {
                    heightText.setEnabled(false);
                    widthText.setEnabled(false);
                }
                if (!editable) {
                    heightText.setEnabled(true);
                    widthText.setEnabled(true);
                }
                if (listener.isLocked()) {
                    heightText.setEnabled(true);
                    widthText.setEnabled(true);
                }
            }

        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews();
    }

    /**
     * Called by the order flow; if the listener is null, nothing is sent.
     */
    @Override
    public void save() {
        if (listener != null) {
            // Any null field stops the save before a single setter runs, so the listener never
            // receives a partial update.
            if (titleText.getText() == null || countText.getText() == null || widthText.getText() == null || heightText.getText() == null) {
                ViewUtils.showToast(getContext(), getString(R.string.error_read_fileds));
                return;
            }
            listener.setTitle(titleText.getText().toString());
            listener.setCount(IdParser.parseInt(countText.getText().toString()));
            listener.setWidth(IdParser.parseDouble(widthText.getText().toString()));
            listener.setHeight(IdParser.parseDouble(heightText.getText().toString()));

            // An empty description is not sent here.
            if (descriptionText.getText() != null && !descriptionText.getText().toString().equals(""))
                listener.setDescription(descriptionText.getText().toString());
        }
    }

    /**
     * Implemented by the parent fragment. onResume reads getSelectedSize and isLocked, while the
     * watchers and save() call the setters.
     */
    public interface DetailsListener {
        void setTitle(String title);

        void setDescription(String description);

        void setWidth(double width);

        boolean isLocked();

        MediaSize getSelectedSize();

        void setHeight(double height);

        void setCount(int count);
    }
}

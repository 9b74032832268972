/*
 * Builds one widget per option group of a product and collects the user's choices as one step of
 * an order flow. newInstance packs the product id and groups into arguments, onCreate reads them
 * back, and onViewCreated renders the widgets into optionContainer. Widgets call back through
 * OptionGroupHost: a file option opens the image chooser, and each picked image is saved, attached
 * to its widget and uploaded. Upload and field results are routed back to the widget that owns the
 * returned option id. isValid asks every widget, and save gathers their selected options and hands
 * them to the parent fragment.
 */
package app.banner;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.callback.ImageInfo;
import app.callback.ResponseCallback;
import app.fragment.BaseMainFragment;
import app.model.ApiResponse;
import app.model.Attachment;
import app.model.OptionGroup;
import app.model.ProductFileOption;
import app.model.UploadedFile;
import app.network.MediaFileManager;
import app.product.order.OrderStep;
import app.util2.ViewUtils;

import com.talsatra.app.talsatra.core.component.OptionGroup.FileOptionListener;
import com.talsatra.app.talsatra.core.component.OptionGroup.OptionGroupFactory;
import com.talsatra.app.talsatra.core.component.OptionGroup.OptionGroupHost;
import com.talsatra.app.talsatra.core.component.OptionGroup.OptionGroupWidget;
import com.talsatra.app.talsatra.core.component.OptionGroup.OptionItem;
import com.parse.R;

import java.util.ArrayList;
import java.util.List;

public class ProductOptionsFragment extends BaseMainFragment implements OptionGroupHost, OrderStep {
    private OnOptionsChangedListener listener;
    private LinearLayout optionContainer;

    /**
     * Defaults to an empty list so renderOptions does nothing when no arguments were given.
     */
    private List<OptionGroup> options = new ArrayList<>();

    private int productId;

    /**
     * Null until renderOptions runs with at least one group; isValid and save treat null as
     * nothing to check or send.
     */
    private ArrayList<OptionGroupWidget> optionGroups;
    /**
     * The option whose file pick is in progress; each onOptionChanged replaces it, and uploadImage
     * reads its group and option id when an image arrives.
     */
    private OptionItem pendingOption;

    private void bindViews() {
        optionContainer = (LinearLayout) rootView.findViewById(R.id.optionContainer);
        renderOptions(options);
    }

    /**
     * An empty list returns before clearing, so any views already in the container stay. Groups
     * for which the factory gives no widget are skipped, and all widgets are built before any view
     * is added.
     */
    private void renderOptions(List<OptionGroup> groups) {
        if (groups.size() == 0) return;

        optionContainer.removeAllViews();

        optionGroups = new ArrayList<>();

        for (OptionGroup group : groups) {
            OptionGroupWidget widget = OptionGroupFactory.create(group.type, this);

            if (widget != null) {
                for (int i = 0; i < group.options.size(); i++) {
                    widget.addOption(group.options.get(i));

                    // The group's heading info is taken from its first option only.
                    if (i == 0)
                        widget.setGroupInfo(group.options.get(i));
                }

                optionGroups.add(widget);
            }
        }

        for (OptionGroupWidget widget : optionGroups) {
            optionContainer.addView(widget.getView());
        }
    }

    /**
     * Stores the option, then opens the activity's image chooser with the option's description and
     * with a flag that is true when the option's position equals 8. The result arrives either as a
     * single Uri or as an Intent: ClipData uploads each clip item, otherwise the data Uri is used,
     * and an Intent with neither uploads nothing. Errors passed to onResponse are ignored.
     */
    @Override
    public void onOptionChanged(OptionItem option) {
        this.pendingOption = option;

        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResult(ApiResponse response) {
                if (response.success) {
                    if (response.result instanceof Uri)
                        uploadImage((Uri) response.result);
                    else {
                        Intent intent = (Intent) response.result;

                        if (intent.getClipData() != null) {
                            int count = intent.getClipData().getItemCount();

                            for (int i = 0; i < count; i++) {
                                Uri imageUri = intent.getClipData().getItemAt(i).getUri();
                                uploadImage(imageUri);
                            }
                        } else if (intent.getData() != null)
                            uploadImage(intent.getData());
                    }
                }
            }

            @Override
            public void onResponse(String error) {

            }
        };

        activity.showImageChooser(option.getPosition() == 8, callback, option.getDescription());
    }

    /**
     * Copies the image through MediaFileManager first; if that fails a toast is shown and nothing
     * is attached or uploaded. Otherwise the attachment is shown on the widget of the pending
     * option's group before the upload starts, and the upload result goes to handleUploadResult.
     * If no widget has that group id, the upload is skipped.
     */
    private void uploadImage(Uri imageUri) {
        MediaFileManager fileManager = new MediaFileManager(getContext());
        ImageInfo imageInfo = fileManager.saveFile(imageUri, false);

        if (imageInfo == null) {
            ViewUtils.showToast(getContext(), getString(R.string.errorReadImages));
            return;
        }

        OptionGroupWidget widget = findGroupById(optionGroups, pendingOption.getGroupId());
        if (widget == null) return;

        Attachment attachment = new Attachment(imageUri, imageInfo.mimeType);
        if (widget instanceof FileOptionListener) {
            ((FileOptionListener) widget).onFileSelected(pendingOption.getOptionId(), attachment);
        }

        // Upload
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResult(ApiResponse response) {
                handleUploadResult(response);
            }

            @Override
            public void onResponse(String error) {
            }
        };
        ProductFileOption.uploadOption(productId, pendingOption.getOptionId(), attachment.getId(), imageInfo, context, callback);
    }


    /**
     * Does nothing once the fragment is no longer added. response.code is used as an option id to
     * find the widget. A success without an UploadedFile, or a failure, removes the item from the
     * widget; a success with a file updates it with the message, the value 2 and the file path,
     * then shows a toast. On failure each error string gets its own toast.
     */
    private void handleUploadResult(ApiResponse response) {
        if (!isAdded()) return;
        if (response.success) {
            UploadedFile uploadedFile = (UploadedFile) response.result;

            if (uploadedFile == null) {
                OptionGroupWidget widget = findGroupByOptionId(optionGroups, response.code);
                if (widget != null) {
                    ((FileOptionListener) widget).onItemRemoved(response.code, response.message);
                }
            } else {
                OptionGroupWidget widget = findGroupByOptionId(optionGroups, response.code);
                if (widget != null) {
                    ((FileOptionListener) widget).onItemChanged(response.code, response.message, 2, uploadedFile.path);

                    ViewUtils.showToast(getContext(), getString(R.string.successfullyUploaded));
                }
            }
        } else {
            OptionGroupWidget widget = findGroupByOptionId(optionGroups, response.code);
            if (widget != null) {
                ((FileOptionListener) widget).onItemRemoved(response.code, response.message);
            }

            if (response.errors != null && response.errors.size() > 0) {
                for (String error : response.errors) {
                    ViewUtils.showToast(getContext(), error);
                }
            }
        }
    }

    /**
     * Returns the first widget with this group id, or null if none matches.
     */
    private OptionGroupWidget findGroupById(List<OptionGroupWidget> groups, int groupId) {
        for (OptionGroupWidget widget : groups) {
            if (widget.getGroupId() == groupId)
                return widget;
        }

        return null;
    }

    /**
     * Searches every option of every widget; widgets with a null option list are skipped, and the
     * first widget holding the id is returned.
     */
    private OptionGroupWidget findGroupByOptionId(List<OptionGroupWidget> groups, int optionId) {
        for (OptionGroupWidget widget : groups) {
            if (widget.getOption() != null) {
                for (OptionItem option : widget.getOption()) {
                    if (option.getOptionId() == optionId)
                        return widget;
                }
            }
        }

        return null;
    }

    @Override
    public void onValueChanged(int optionId, int value) {

    }

    /**
     * Sends the key and value for this option to the server; the reply goes to handleRemoveResult,
     * so a true result removes the item from its widget.
     */
    @Override
    public void onFieldChanged(int optionId, String key, String value) {
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResult(ApiResponse response) {
                handleRemoveResult(response);
            }

            @Override
            public void onResponse(String error) {
            }
        };
        ProductFileOption.uploadTarget(productId, optionId, key, value, context, callback);
    }

    @Override
    public void onStateChanged(int group, boolean enabled, Object tag) {

    }


    /**
     * Checks every widget with no early exit, so each widget's isValid runs even after one fails.
     * No rendered groups counts as valid.
     */
    @Override
    public boolean isValid() {
        if (optionGroups == null) return true;

        boolean valid = true;

        for (int i = 0; i < optionGroups.size(); i++) {
            if (!optionGroups.get(i).isValid())
                valid = false;
        }

        return valid;
    }

    private void handleRemoveResult(ApiResponse response) {
        if (!isAdded()) return;
        // The cast expects result to hold a Boolean whenever success is true.
        if (response.success && (Boolean) response.result) {
            OptionGroupWidget widget = findGroupByOptionId(optionGroups, response.code);
            if (widget != null) {
                ((FileOptionListener) widget).onItemRemoved(response.code, response.message);

                ViewUtils.showToast(getContext(), getString(R.string.succssfully_removed));
            }
        }
    }

    /**
     * The cast requires the options list to be an ArrayList of Parcelable items; onCreate reads
     * back the same two keys.
     */
    public static ProductOptionsFragment newInstance(int productId, List<OptionGroup> options) {
        ProductOptionsFragment fragment = new ProductOptionsFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("options", (ArrayList<? extends Parcelable>) options);
        args.putInt("product_id", productId);
        fragment.setArguments(args);

        return fragment;
    }

    public ProductOptionsFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host fragment must implement OnOptionsChangedListener, otherwise attaching throws.
        if (getParentFragment() instanceof OnOptionsChangedListener) {
            listener = (OnOptionsChangedListener) getParentFragment();
        } else {
            throw new RuntimeException(
                context.toString() +
                    " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments, options stays the empty default and productId stays 0.
            options = getArguments().getParcelableArrayList("options");
            productId = getArguments().getInt("product_id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        return rootView = inflater.inflate(R.layout.fragment_frg_banner_options, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared with the view so save() does not call back into the host after the view is
        // gone.
        listener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The listener is read again here because onDestroyView clears it, and onAttach does not
        // run again when only the view is recreated.
        if (getParentFragment() instanceof OnOptionsChangedListener)
            listener = (OnOptionsChangedListener) getParentFragment();
        bindViews();
    }


    /**
     * Collects the selected options of every widget, in display order, into one list. It returns
     * early when no groups were rendered, and the host is called only while the listener is set.
     */
    @Override
    public void save() {
        List<OptionItem> optionItems = new ArrayList<>();

        if (optionGroups == null)
            return;

        for (int i = 0; i < optionGroups.size(); i++) {
            optionItems.addAll(optionGroups.get(i).getSelectedOption());
        }

        if (listener != null)
            listener.onOptionsSelected(optionItems);
    }

    public interface OnOptionsChangedListener {
        void onOptionsSelected(List<OptionItem> options);
    }
}

/*
 * Renders an upload tile and a three-column thumbnail grid for each option, and keeps one
 * ImageGalleryAdapter per option id in fileAdapters. buildViews, run from getView, creates those
 * adapters. It must run before onFileSelected, onItemChanged or onItemRemoved, because those
 * callbacks look up the adapter by option id and dereference it without a null check. Tapping a
 * tile passes the option to the host through onOptionChanged. Item changes and removals are
 * relayed to the host with onStateChanged, together with that option's current attachment list.
 * isValid, getContent, getFiles and getSelectedOption all read the adapters' items to check the
 * group, build an HTML summary of links, collect files, and mark chosen options.
 */
package app.options;

import android.content.Context;
import android.os.Build;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talsatra.app.talsatra.core.component.OptionGroup.BaseOptionGroup;
import com.talsatra.app.talsatra.core.component.OptionGroup.FileOptionListener;
import com.talsatra.app.talsatra.core.component.OptionGroup.OptionGroupWidget;
import com.talsatra.app.talsatra.core.component.OptionGroup.OptionGroupHost;
import com.talsatra.app.talsatra.core.component.OptionGroup.OptionItem;
import com.talsatra.app.talsatra.core.component.persian.PersianTextView;
import com.parse.R;

import app.model.Attachment;
import app.model.Company;
import app.adapter.ImageGalleryAdapter;
import app.util2.ViewUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FileOptionGroup2 extends BaseOptionGroup implements OptionGroupWidget, FileOptionListener {
    /**
     * The current host, used for every callback. It is set to null on detach and restored from
     * host on attach.
     */
    private OptionGroupHost listener;
    /**
     * Keeps the constructor's host so that onAttachedToWindow can restore listener after a detach
     * has cleared it.
     */
    private final OptionGroupHost host;
    private SparseArray<List<String>> optionValues = new SparseArray<>();
    /**
     * Keyed by option id and filled in buildViews. A later buildViews call replaces each entry
     * through put.
     */
    private SparseArray<ImageGalleryAdapter> fileAdapters = new SparseArray<>();
    /**
     * Field initializers run after super(context) returns, so getContext() is already usable here.
     * The cached company's id is put into every link path in getContent.
     */
    private Company company = Company.loadCachedCompany(getContext());
    public FileOptionGroup2(Context context, OptionGroupHost listener) {
        super(context);
        this.listener = listener;
        this.host = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        listener = host;
    }

    /**
     * Returns true when any stored adapter reports hasSelectedItem. isValid rejects the group
     * while this holds, even when the group is optional.
     */
    private boolean hasUploadingFile() {
        if (fileAdapters.size() == 0) {
            return false;
        }

        for (int i = 0; i < fileAdapters.size(); i++) {
            if (fileAdapters.valueAt(i) != null && fileAdapters.valueAt(i).hasSelectedItem()) {
                return true;
            }
        }

        return false;
    }

    /**
     * The checks run in a fixed order. A group with no options passes. Any adapter with a selected
     * item fails, with a toast. A group that is not required passes. A required group passes only
     * if at least one option's adapter holds an item; for example, with two options holding 0 and
     * 2 items it passes.
     */
    @Override
    public boolean isValid() {
        if (options.size() < 1) {
            return true;
        }

        if (hasUploadingFile()) {
            ViewUtils.showToast(getContext(), "در حال اپلود فایل");
            return false;
        }

        if (!required) {
            return true;
        }

        for (OptionItem optionItem : options) {
            if (fileAdapters.get(optionItem.getOptionId()) != null && fileAdapters.get(optionItem.getOptionId()).getItems().size() > 0) {
                return true;
            }
        }

        // With more than one option, a prefix phrase goes before the inherited content caption.
        // With one option the placeholder is left empty.
        String errorMessage = options.size() > 1 ? "یکی از موارد" : "";

        ViewUtils.showToast(getContext(), String.format("پر کردن %s %s الزامی است.", errorMessage, content));

        return false;
    }

    @Override
    public void addOption(OptionItem optionItem) {
        options.add(optionItem);
    }

    /**
     * Updates the item reported by the adapter. If the option still has items, it shows that
     * option's input and sends the full item list with state true. If the option has no items, it
     * only hides the input and sends nothing to the host.
     */
    @Override
    public void onItemChanged(int optionId, String error, int errorId, String value) {
        fileAdapters.get(optionId).updateItem(error, errorId, value);
        if (fileAdapters.get(optionId).getItems().size() > 0) {
            showInput(optionId);
            listener.onStateChanged(optionId, true, fileAdapters.get(optionId).getItems());
        } else {
            hideInput(optionId);
        }
    }

    /**
     * Removes the item whose key matches errorId. When the last item goes, the host receives state
     * false with a false value and the input is hidden. Otherwise the host receives the remaining
     * list.
     */
    @Override
    public void onItemRemoved(int optionId, String errorId) {
        fileAdapters.get(optionId).removeItem(errorId);
        if (fileAdapters.get(optionId).getItems().size() == 0) {
            listener.onStateChanged(optionId, false, false);
            hideInput(optionId);
        } else {
            listener.onStateChanged(optionId, true, fileAdapters.get(optionId).getItems());
        }
    }

    /**
     * Only appends to the grid. The host hears about the option's state later, through
     * onItemChanged or onItemRemoved.
     */
    @Override
    public void onFileSelected(int optionId, Attachment attachment) {
        fileAdapters.get(optionId).addItem(attachment);
    }


    /**
     * Builds one HTML line per option that has attachments, in the form "[label - ]description :
     * links<br>". For example, with groupId -1, an option described "Photo" and two attachments,
     * the result is "Photo : <a…></a><a…></a><br>".
     */
    @Override
    public String getContent() {
        StringBuilder content = new StringBuilder();
        for (OptionItem optionItem : options) {


            StringBuilder path = new StringBuilder();
            List<Attachment> attachmentList = null;
            if (fileAdapters.get(optionItem.getOptionId()) != null) {
                attachmentList = fileAdapters.get(optionItem.getOptionId()).getItems();
            if (attachmentList != null && attachmentList.size() > 0) {
                for (Attachment attachment : attachmentList) {
                    // Each link points to /upload/<companyId>/product_special/<attachment path>
                    // and opens in a new tab.
                    path.append("<a href=\"/upload/");
                    path.append(company.companyId);
                    path.append("/product_special/");
                    path.append(attachment.getPath());
                    path.append("\" target=\"_blank\">");
                    path.append("  (کلیک کنید) </a>");
                }
            }
            }
            // Options without an adapter, or with no attachments, leave path empty and add nothing
            // to the output.
            if (!path.toString().equals("")) {
                StringBuilder groupContent = new StringBuilder();
                // The option label prefix is added only when the group has a real id. A groupId of
                // -1 omits it.
                if (groupId != -1) {
                    groupContent.append(optionItem.getLabel());
                    groupContent.append(" - ");
                }

                content.append(groupContent);
                content.append(optionItem.getDescription());
                content.append(" : ");
                content.append(path);
                content.append("<br>");
            }
        }



        return content.toString();
    }

    /**
     * Collects every attachment's file, keyed by its path. Because HashMap.put overwrites, two
     * attachments with the same path keep only the later one.
     */
    @Override
    public HashMap<String, File> getFiles() {
        HashMap<String, File> files = new HashMap<>();

        for (OptionItem optionItem : options) {

            List<Attachment> attachmentList = null;
            if (fileAdapters.get(optionItem.getOptionId()) != null) {
                attachmentList = fileAdapters.get(optionItem.getOptionId()).getItems();
                if (attachmentList != null && attachmentList.size() > 0) {
                    for (Attachment attachment : attachmentList) {
                        files.put(attachment.getPath(), attachment.getFile());
                    }
                }
            }
        }

        return files;
    }

    @Override
    public int getGroupId() {
        return groupId;
    }

    @Override
    public List<OptionItem> getOption() {
        return options;
    }


    /**
     * Mutates the OptionItem objects held in options: each option with at least one image URL gets
     * that URL list as its value before it is returned.
     */
    @Override
    public List<OptionItem> getSelectedOption() {
        List<OptionItem> selectedOptions = new ArrayList<>();
        for (OptionItem optionItem : options) {
            List<String> imageUrls  = null;
            if (fileAdapters.get(optionItem.getOptionId()) != null) {
                  imageUrls = fileAdapters.get(optionItem.getOptionId()).getImageUrls();
                if (imageUrls.size() > 0){
                    optionItem.setValue(imageUrls);
                    selectedOptions.add(optionItem);
                }
            }
        }
        return selectedOptions;
    }

    /**
     * Runs buildViews on every call, so each call builds new widgets and replaces the adapters
     * stored in fileAdapters.
     */
    @Override
    public View getView() {
        buildViews();
        return rootView;
    }

    /**
     * Forwards without a null check, so this throws if it is called while the view is detached.
     */
    @Override
    protected void onInputChanged(int optionId, int value) {
        listener.onValueChanged(optionId, value);
    }

    /**
     * For each option, adds a description label, then a vertical wrapper that holds the clickable
     * tile and the grid below it.
     */
    public void buildViews() {
        for (final OptionItem optionItem : options) {
            TextView descriptionText = new PersianTextView(getContext());
            String description = String.format("%s", optionItem.getDescription());
            ViewUtils.setHtmlText(descriptionText, description, getContext());
            // Context.getColor(int) exists only from API 23 (M). Older devices fall back to
            // Resources.getColor.
            descriptionText.setTextColor(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? getContext().getColor(R.color.gray_text) : getContext().getResources().getColor(R.color.gray_text));
            descriptionText.setTextSize(15f);
            descriptionText.setPadding(3, 3, 3, 3);
            addOptionView(descriptionText);

            LinearLayout wrapper = new LinearLayout(getContext());
            wrapper.setOrientation(LinearLayout.VERTICAL);
            addOptionView(wrapper);

            RelativeLayout actionWrapper = new RelativeLayout(getContext());
            // The tile takes the option id as its view id, so the tile can be found in rootView by
            // option id.
            actionWrapper.setId(optionItem.getOptionId());
            actionWrapper.setPadding(7, 7, 7, 7);
            actionWrapper.setBackgroundResource(R.drawable.file_option_background);

            TextView actionDescriptor = new PersianTextView(getContext());
            actionDescriptor.setTextSize(13f);
            actionDescriptor.setTextColor(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? getContext().getColor(R.color.white) : getContext().getResources().getColor(R.color.white));
            actionDescriptor.setPadding(7, 7, 7, 7);
            actionDescriptor.setText(description);
            actionWrapper.addView(actionDescriptor);

            // addView has already given the child its parent's default LayoutParams. That is why
            // this cast, and the casts for actionWrapper and the icon, come after each view is
            // added.
            RelativeLayout.LayoutParams actionDetailParam = (RelativeLayout.LayoutParams) actionDescriptor.getLayoutParams();
            // Within the tile, the text is pinned to the right and the icon to the left,
            // vertically centred.
            actionDetailParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            actionDescriptor.setLayoutParams(actionDetailParam);
            wrapper.addView(actionWrapper);

            LinearLayout.LayoutParams wrapperParams = (LinearLayout.LayoutParams) actionWrapper.getLayoutParams();
            wrapperParams.leftMargin = margin;
            wrapperParams.bottomMargin = margin;
            wrapperParams.topMargin = margin;
            wrapperParams.rightMargin = margin;
            actionWrapper.setLayoutParams(wrapperParams);

            ImageView icon = new ImageView(getContext());
            icon.setImageResource(R.drawable.ic_upload_white);
            icon.setPadding(7, 7, 7, 7);
            actionWrapper.addView(icon);

            RelativeLayout.LayoutParams iconParams = (RelativeLayout.LayoutParams) icon.getLayoutParams();
            iconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            iconParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            icon.setLayoutParams(iconParams);

            actionWrapper.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Null-checked, because a tap can arrive while the view is detached and
                    // listener has been cleared.
                    if (listener != null) {
                        listener.onOptionChanged(optionItem);
                    }
                }
            });

            RecyclerView fileList = new RecyclerView(getContext());
            fileList.setHasFixedSize(false);
            fileList.setNestedScrollingEnabled(false);
            RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getContext(), 3);
            fileList.setLayoutManager(mLayoutManager);
            // Each adapter starts with an empty list and is tied to its option id. Its select
            // callback is forwarded to the host's onFieldChanged.
            ImageGalleryAdapter adapter = new ImageGalleryAdapter(optionItem.getOptionId(), getContext(), new ArrayList<Attachment>(), new ImageGalleryAdapter.ImageSelectListener() {
                @Override
                public void onImageSelected(int optionId, String error, String errorId) {
                    listener.onFieldChanged(optionId, error, errorId);
                }
            });

            fileAdapters.put(optionItem.getOptionId(), adapter);

            fileList.setAdapter(adapter);
            wrapper.addView(fileList);

            // Options already marked selected get the extra input under their grid. The callbacks
            // later show or hide it by the same option id.
            if (optionItem.isSelected()) {
                addInput(wrapper, optionItem.getOptionId());
            }
        }
    }

    /**
     * Drops the host reference until the next attach; callbacks while detached that use listener
     * without a null check would throw.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        listener = null;
    }

    @Override
    public void setGroupInfo(OptionItem groupInfo) {
        super.setGroupInfo(groupInfo);
    }


}

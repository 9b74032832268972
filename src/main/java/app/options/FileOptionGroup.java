/*
 * Gives each option an upload area: a tappable header and a two-column image grid, whose
 * ImageGalleryAdapter is stored in uploaders under the option's id. Tapping a header reports that
 * option to the host through onOptionChanged. The FileOptionListener methods then change the
 * matching adapter by option id and show or hide that option's input. isValid, getContent,
 * getFiles and getSelectedOption read only these adapters, so they find nothing until
 * buildUploadViews has run. Download links in the content use the company id from the Company
 * cached when the group is constructed, and callback holds the host only while the view is
 * attached.
 */
package app.options;

import android.content.Context;
import android.os.Build;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talsatra.app.talsatra.core.component.OptionGroup.BaseOptionGroup;
import com.talsatra.app.talsatra.core.component.OptionGroup.FileOptionListener;
import com.talsatra.app.talsatra.core.component.OptionGroup.OptionGroupHost;
import com.talsatra.app.talsatra.core.component.OptionGroup.OptionGroupWidget;
import com.talsatra.app.talsatra.core.component.OptionGroup.OptionItem;
import com.talsatra.app.talsatra.core.component.persian.PersianTextView;
import com.parse.R;

import app.model.Attachment;
import app.model.Company;
import app.util2.ViewUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.adapter.ImageGalleryAdapter;

public class FileOptionGroup extends BaseOptionGroup implements OptionGroupWidget, FileOptionListener {

    /**
     * Reference used by the event handlers; it equals host while attached and is null after detach
     * until the next attach.
     */
    private OptionGroupHost callback;
    /**
     * Permanent copy of the host, used to restore callback on attach.
     */
    private final OptionGroupHost host;
    private SparseArray<String> fileNames = new SparseArray<>();
    /**
     * One adapter per option id, filled by buildUploadViews; get returns null for an id that has
     * no built view.
     */
    private SparseArray<ImageGalleryAdapter> uploaders = new SparseArray<>();

    private Company settings;


    public FileOptionGroup(Context context, OptionGroupHost callback) {
        super(context);
        // Loaded once here; getContent uses its companyId in every link.
        this.settings = Company.loadCachedCompany(getContext());
        this.callback = callback;
        this.host = callback;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.callback = this.host;
    }

    private boolean isUploading() {
        // No adapters means nothing is uploading.
        if (uploaders.size() == 0) return false;
        for (int j = 0; j < uploaders.size(); j++) {
            if (uploaders.valueAt(j) == null) continue;
            // The group counts as uploading as soon as any adapter reports a selected item; null
            // entries are skipped.
            if (uploaders.valueAt(j).hasSelectedItem()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isValid() {
        // A group with no options is valid even while adapters exist.
        if (this.options.size() < 1) {
            return true;
        }
        // Uploading is checked before required, so even an optional group fails validation and
        // shows a toast while any upload is in progress.
        if (isUploading()) {
            ViewUtils.showToast(getContext(),
                    "در حال اپلود فایل");
            return false;
        }
        else if (!required) return true;
        // One option whose adapter holds at least one item makes a required group valid.
        for (OptionItem option : this.options) {
            if (uploaders.get(option.getOptionId()) != null &&
                    uploaders.get(option.getOptionId()).getItems().size() > 0) return true;
        }
        String entityString = "";
        // The extra phrase meaning "one of the items" is only added when there is more than one
        // option.
        if (this.options.size() > 1) {
            entityString = "یکی از موارد";
        }
        ViewUtils.showToast(getContext(),
                String.format("پر کردن %s %s الزامی است.", entityString, this.content));
        return false;
    }

    @Override
    public void addOption(OptionItem item) {
        this.options.add(item);
    }


    @Override
    public void onItemChanged(int optionId, String entity, int position, String state) {
        // optionId must already have an adapter, which exists only after buildUploadViews has run.
        this.uploaders.get(optionId).updateItem(entity, position, state);
        // While the option holds items, its input is shown and the first item is reported to the
        // host as the value; once it holds none, the input is hidden.
        if (this.uploaders.get(optionId).getItems().size() > 0) {
            showInput(optionId);
            callback.onStateChanged(optionId, true, this.uploaders.get(optionId).getItems().get(0));
        }
        else
            hideInput(optionId);
    }

    @Override
    public void onItemRemoved(int optionId, String entity) {
        // The host always gets a false state, but the input is hidden only after the option's last
        // item is removed.
        this.uploaders.get(optionId).removeItem(entity);
        callback.onStateChanged(optionId, false, false);
        if (this.uploaders.get(optionId).getItems().size() == 0)
            hideInput(optionId);
    }

    @Override
    public void onFileSelected(int optionId, Attachment attachment) {
        // Clearing first replaces the previous file, so selecting twice leaves only the second
        // attachment.
        this.uploaders.get(optionId).clearItems();
        this.uploaders.get(optionId).addItem(attachment);
    }


    @Override
    public String getContent() {
        StringBuilder builder = new StringBuilder();
        // Each attachment adds "label - description : link<br>"; with companyId 12 and path a.jpg
        // the link's href is /upload/12/product_special/a.jpg.
        for (OptionItem option : options) {
            if (uploaders.get(option.getOptionId()) == null) continue;
            List<Attachment> attachments = uploaders.get(option.getOptionId()).getItems();
            // Options with no adapter, a null list or an empty list add nothing.
            if (attachments == null || attachments.size() <= 0) continue;
            for (Attachment file : attachments) {
                String url = String.format("<a href=\"/upload/%s/product_special/%s\" target=\"_blank\">کلیک کنید</a>",
                        String.valueOf(settings.companyId), file.getPath());
                builder.append(option.getLabel());
                builder.append(" - ");
                builder.append(option.getDescription());
                builder.append(" : ");
                builder.append(url);
                builder.append("<br>");
            }
        }
        return builder.toString();
    }

    @Override
    public HashMap<String, File> getFiles() {
        // Files are keyed by attachment path, so equal paths from two options end up as one entry,
        // the one put last.
        HashMap<String, File> files = new HashMap<>();
        for (OptionItem option : options) {
            if (uploaders.get(option.getOptionId()) == null) continue;
            List<Attachment> attachments = uploaders.get(option.getOptionId()).getItems();
            if (attachments == null || attachments.size() <= 0) continue;
            for (Attachment attachment : attachments)
                files.put(attachment.getPath(), attachment.getFile());
        }
        return files;
    }

    @Override
    public int getGroupId() {
        return this.groupId;
    }

    @Override
    public List<OptionItem> getOption() {
        return this.options;
    }

    @Override
    public List<OptionItem> getSelectedOption() {
        List<OptionItem> option = new ArrayList<>();
        for (OptionItem item : options) {
            if (uploaders.get(item.getOptionId()) == null) continue;
            // Only options with at least one image URL are returned, each with its first URL set
            // as its value.
            List<String> urls = uploaders.get(item.getOptionId()).getImageUrls();
            if (urls.size() > 0) {
                item.setValue(urls.get(0));
                option.add(item);
            }
        }
        return option;
    }


    @Override
    public View getView() {
        // The upload views are built again on every call.
        buildUploadViews();
        return rootView;
    }

    @Override
    protected void onInputChanged(int inputId, int parentOptionId) {
        // Forwards changes in an option's extra input to the host.
        this.callback.onValueChanged(inputId, parentOptionId);
    }

    /**
     * For each option, adds a label, then a vertical block holding the tappable header, the image
     * grid and, for selected options, the extra input.
     */
    public void buildUploadViews() {
        for (final OptionItem item : this.options) {
            PersianTextView tagText = new PersianTextView(getContext());
            String label = String.format("%s", item.getDescription());
            // The description is set as HTML, so markup in it is rendered.
            ViewUtils.setHtmlText(tagText, label, getContext());
            // Context.getColor exists only from API 23 (M); older versions read the color through
            // Resources.
            tagText.setTextColor(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    ? getContext().getColor(R.color.gray_text)
                    : getContext().getResources().getColor(R.color.gray_text));
            tagText.setTextSize(15);
            tagText.setPadding(3, 3, 3, 3);
            addOptionView(tagText);


            final LinearLayout layout = new LinearLayout(getContext());
            layout.setOrientation(LinearLayout.VERTICAL);
            addOptionView(layout);

            RelativeLayout relativeLayout = new RelativeLayout(getContext());
            // The header takes the option id, so a findViewById on that id finds this header.
            relativeLayout.setId(item.getOptionId());
            relativeLayout.setPadding(7, 7, 7, 7);
            relativeLayout.setBackgroundResource(R.drawable.file_option_background);

            TextView textView = new PersianTextView(getContext());
            textView.setTextSize(13);
            textView.setTextColor(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    ? getContext().getColor(R.color.white)
                    : getContext().getResources().getColor(R.color.white));
            textView.setPadding(7, 7, 7, 7);
            textView.setText(label);
            relativeLayout.addView(textView);

            // The params are RelativeLayout params because the text was just added to the
            // RelativeLayout; the rule places it on the right side.
            RelativeLayout.LayoutParams textLayoutParams = (RelativeLayout.LayoutParams) textView.getLayoutParams();
            textLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            textView.setLayoutParams(textLayoutParams);


            layout.addView(relativeLayout);
            // The header's params come from the vertical LinearLayout it was just added to, so
            // they can be cast to LinearLayout params.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) relativeLayout.getLayoutParams();
            layoutParams.leftMargin = this.margin;
            layoutParams.bottomMargin = this.margin;
            layoutParams.topMargin = this.margin;
            layoutParams.rightMargin = this.margin;
            relativeLayout.setLayoutParams(layoutParams);

            ImageView uploadView = new ImageView(getContext());
            uploadView.setImageResource(R.drawable.ic_upload_white);
            uploadView.setPadding(7, 7, 7, 7);

            relativeLayout.addView(uploadView);
            RelativeLayout.LayoutParams relativeLayoutParams = (RelativeLayout.LayoutParams) uploadView.getLayoutParams();
            // The upload icon sits on the left and is centered vertically, opposite the text.
            relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            relativeLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            uploadView.setLayoutParams(relativeLayoutParams);

            relativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The null check skips taps that arrive while the view is detached.
                    if (callback != null)
                        callback.onOptionChanged(item);
                }
            });

            final RecyclerView recyclerView = new RecyclerView(getContext());
            recyclerView.setHasFixedSize(false);
            recyclerView.setNestedScrollingEnabled(false);
            // Images are laid out in two columns.
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
            // Each adapter starts empty and knows its option id; image selections in it are
            // forwarded to the host through onFieldChanged.
            ImageGalleryAdapter adapter = new ImageGalleryAdapter(item.getOptionId(),
                    getContext(), new ArrayList<>(),
                    new ImageGalleryAdapter.ImageSelectListener() {
                        @Override
                        public void onImageSelected(int optionId, String string, String url) {
                            callback.onFieldChanged(optionId, string, url);
                        }
                    });

            // Registering the adapter under the option id is what lets the listener methods and
            // the queries reach this grid.
            uploaders.put(item.getOptionId(), adapter);
            recyclerView.setAdapter(adapter);
            // Posting runs after layout, when the width is known; the left padding is w/2 -
            // (w/2)/3 in integer math, so a width of 900 gives 450 - 150 = 300.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    int padding = (recyclerView.getWidth() / 2 - ((recyclerView.getWidth() / 2) / 3));
                    recyclerView.setPadding(padding, 7, 7, 7);

                }
            });
            // The grid fills the block's width and wraps its height.
            layout.addView(recyclerView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            // Options that are already selected get their extra input in the same vertical block.
            if (item.isSelected()) {
                addInput(layout, item.getOptionId());
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cleared here and restored from host in onAttachedToWindow.
        this.callback = null;
    }

    @Override
    public void setGroupInfo(OptionItem item) {
        super.setGroupInfo(item);
    }

}

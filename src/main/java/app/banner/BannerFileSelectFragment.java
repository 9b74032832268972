/*
 * Shows an HTML description in a web view under a pull-up bottom sheet, and offers file, gallery
 * and no-file choices according to the flags passed to newInstance. onCreate copies the arguments
 * into fields before onViewCreated runs initViews, so the views depend on those flags. A picked
 * file goes through uploadUri, which saves it locally with MediaFileManager, tells the parent that
 * an upload started and sends it with Product2.fetchPrice. The reply reaches handleUploadResult,
 * which reports to the parent or shows toasts. The parent fragment must implement UploadListener;
 * onAttach checks this and onDetach clears the reference, so callbacks test it for null.
 */
package app.banner;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.util2.IdParser;
import app.util2.ViewUtils;
import com.talsatra.app.talsatra.core.component.persian.PersianButton;
import com.talsatra.app.talsatra.core.component.persian.PersianTextView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.parse.R;
import app.network.MediaFileManager;
import app.callback.ImageInfo;
import app.callback.ResponseCallback;
import app.model.ApiResponse;
import app.model.ImageSpec;
import app.model.Product2;
import app.main.MainActivity;
import app.fragment.BaseMainFragment;

import java.io.UnsupportedEncodingException;

public class BannerFileSelectFragment extends BaseMainFragment {

    /**
     * Keys of the arguments bundle. newInstance writes them and onCreate reads them back.
     */
    private final static String DESCRIPTION = "description";
    private final static String FILES = "files";
    private final static String GALLERY = "gallery";
    private final static String ID = "id";
    private final static String NO_FILE = "no_file";

    private String description;
    private boolean filesAllowed;
    private boolean galleryAllowed;
    private boolean noFileOption;
    /**
     * Passed unchanged to every fetchPrice call made by uploadUri.
     */
    private int uploadId;

    private BottomSheetBehavior<LinearLayout> bottomSheet;

    /**
     * Holds the parent fragment only while attached. Upload replies can arrive after onDetach has
     * set it to null, so every use checks it first.
     */
    private UploadListener listener;

    private ProgressBar progressBar;

    private ImageView expandArrow;

    /**
     * Each file upload calls onUploadStarted before its request goes out. toggleProgress is then
     * called once for each reply that arrives while the fragment is still added.
     */
    public interface UploadListener {
        void onFileUploaded(ImageSpec imageSpec);
        void toggleProgress();
        void onUploadStarted();
        void onNoFileSelected();
        void onGallerySelected();
    }

    /**
     * Every flag is kept in the arguments bundle and read back in onCreate, so the settings survive the
     * fragment being recreated. The id is passed to Product2.fetchPrice with each uploaded file.
     */
    public static BannerFileSelectFragment newInstance(String description, boolean gallery, boolean files, boolean noFile, int id) {
        final BannerFileSelectFragment fragment = new BannerFileSelectFragment();
        final Bundle args = new Bundle();
        args.putString(DESCRIPTION, description);
        args.putBoolean(GALLERY, gallery);
        args.putBoolean(FILES, files);
        args.putInt(ID, id);
        args.putBoolean(NO_FILE, noFile);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Needs rootView from onCreateView and the fields read in onCreate, which is why onViewCreated
     * calls it.
     */
    private void initViews() {
        final Button gallery = (PersianButton) rootView.findViewById(R.id.chooseFromGalleryBtn);
        final Button chooseFile = (PersianButton) rootView.findViewById(R.id.chooseFileBtn);
        final Button noFileButton = (PersianButton) rootView.findViewById(R.id.noFile);
        final WebView webView = rootView.findViewById(R.id.webView);
        progressBar = rootView.findViewById(R.id.progressBar);
        expandArrow = rootView.findViewById(R.id.expandArrowImg);

        final TextView helpText = (PersianTextView) rootView.findViewById(R.id.bannerHelpTxt);

        // progressBar is hidden only by onPageFinished below, so it stays visible until the
        // description has loaded.
        ViewUtils.loadHtmlInWebView(description, webView, getActivity());

        LinearLayout layoutBottomSheet = rootView.findViewById(R.id.bottom_sheet);
        bottomSheet = BottomSheetBehavior.from(layoutBottomSheet);

        bottomSheet.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {

            }
            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
                // slideOffset is 0 when collapsed and 1 when expanded, so the arrow turns from 90
                // to 270 degrees as the sheet is pulled up.
                expandArrow.setRotation(180 * slideOffset + 90);
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.INVISIBLE);

            }

            // Internal links open in-app screens; anything else is opened externally.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A link such as "…/static-pages?id=X" splits into exactly two parts. A link with
                // no "id=", or with more than one, gives a different length and is opened
                // externally below. Because split drops trailing empty strings, a link ending in
                // "id=" also gives one part.
                String[] linkStruct = url.split("id=");
                if (linkStruct.length == 2) {
                    if (linkStruct[0].contains("static-pages")) {
                        // Static-page ids arrive Base64-encoded. After decoding, every non-digit
                        // is stripped before parsing; for example, decoded text "p12x" becomes
                        // "12".
                        byte[] data = Base64.decode(linkStruct[1], Base64.DEFAULT);
                        try {
                            final String id = new String(data, "UTF-8").replaceAll("[^0-9]", "");
                            ((MainActivity) context).showStaticPage(IdParser.parseInt(id));
                            return true;

                        } catch (UnsupportedEncodingException e) {
                            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            view.getContext().startActivity(intent);
                        }
                    } else if (linkStruct[0].contains("product-item-link")) {
                        ((MainActivity)context).showProductOrder(IdParser.parseInt(linkStruct[1]));
                        return true;

                    } else if (linkStruct[0].contains("banner-item-link")) {
                        ((MainActivity)context).showProductBanner(IdParser.parseInt(linkStruct[1]));
                        return true;
                    }
                }

                // Any link that matched none of the cases above is handed to another app through
                // ACTION_VIEW. Returning true keeps the web view from loading it itself.
                final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                view.getContext().startActivity(intent);
                return true;
            }
        });

        // Tapping this layout flips the sheet. Expanded goes to collapsed, and any other state,
        // such as collapsed or settling, goes to expanded.
        final FrameLayout detactiveLayout = rootView.findViewById(R.id.detactive);
        gallery.setVisibility(galleryAllowed ? View.VISIBLE : View.GONE);
        chooseFile.setVisibility(filesAllowed ? View.VISIBLE : View.GONE);

        // The help text changes only when exactly one of gallery or files is allowed. With both
        // allowed, or neither, the layout's own text stays.
        if (galleryAllowed && !filesAllowed) {
            helpText.setText(R.string.please_select_from_gallery);
        }

        if (filesAllowed && !galleryAllowed) {
            helpText.setText(R.string.please_upload_file);
        }

        if (!noFileOption) {
            noFileButton.setVisibility(View.GONE);
        } else {
            noFileButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onNoFileSelected();
                    }
                }
            });
        }

        detactiveLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomSheet.setState(
                        bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED
                        ? BottomSheetBehavior.STATE_COLLAPSED
                        : BottomSheetBehavior.STATE_EXPANDED
                );
            }
        });
        gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onGallerySelected();
                }
                // The parent is told first, then the activity closes its chooser.
                activity.hideImageChooser();
            }
        });

        chooseFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The chooser returns either a Uri, which is uploaded with fromGallery true, or an
                // Intent, whose picks are uploaded with false. A failed result, or an Intent with
                // neither clip data nor data, uploads nothing.
                final ResponseCallback responseCallback = new ResponseCallback() {
                    @Override
                    public void onResult(ApiResponse apiResult) {
                        if (apiResult.success) {
                            if (apiResult.result instanceof Uri) {
                                Uri uri = (Uri)apiResult.result;
                                uploadUri(uri, true);
                            } else {
                                Intent intent = (Intent)apiResult.result;
                                //check multiple selection.
                                if(intent.getClipData() != null){
                                    // Each picked item is uploaded separately. Three files lead to
                                    // three saveFile calls, three onUploadStarted calls and three
                                    // fetchPrice requests.
                                    int count = intent.getClipData().getItemCount();
                                    for(int i = 0; i < count; i++){
                                        Uri uri = intent.getClipData().getItemAt(i).getUri();
                                        uploadUri(uri, false);
                                    }
                                }else if(intent.getData()!=null)
                                    uploadUri(intent.getData(), false);
                            }
                        }
                    }

                    @Override
                    public void onResponse(String error) {

                    }
                };

                activity.showImageChooser(false, responseCallback, getString(R.string.selecte_file));
            }
        });
    }

    private void uploadUri(Uri uri, boolean fromGallery) {
        // saveFile returns null when the Uri cannot be read. In that case only a toast is shown,
        // and the parent is not told that an upload started.
        final ImageInfo mediaFile = new MediaFileManager(getContext())
                .saveFile(uri, fromGallery);
        if (mediaFile == null) {
            ViewUtils.showToast(getContext(), getString(R.string.error_in_reading_file));

            return;
        }

        final ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void onResult(ApiResponse apiResult) {
                handleUploadResult(apiResult);
            }

            @Override
            public void onResponse(String error) {

            }
        };

        if (listener != null) {
            listener.onUploadStarted();
        }

        // The upload request uses the uploadId from the arguments. The reply goes to
        // handleUploadResult, and failures in onResponse are ignored.
        Product2.fetchPrice(uploadId, mediaFile, context, responseCallback);
    }

    private void handleUploadResult(ApiResponse apiResult) {
        // The reply can come after the fragment has been removed. getString needs an attached
        // fragment, so the method stops here in that case.
        if (!isAdded()) {
            return;
        }

        if (listener != null) {
            // Called before the result is checked, so the parent gets one toggle for every reply,
            // whether it succeeded or failed.
            listener.toggleProgress();
        }

        if (apiResult.success) {
            // A successful reply with no result counts as an upload error. Otherwise the result is
            // cast to ImageSpec and passed to the parent.
            if (apiResult.result == null) {
                ViewUtils.showToast(context, getString(R.string.upload_file_error));

            } else if (listener != null) {
                listener.onFileUploaded((ImageSpec)apiResult.result);
            }
        } else {
            // On failure, each error message gets its own toast. A null or empty error list shows
            // nothing.
            if (apiResult.errors != null && apiResult.errors.size() > 0) {
                for (String err : apiResult.errors) {
                    ViewUtils.showToast(context, err);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initViews reads views through this rootView field.
        rootView = inflater.inflate(R.layout.fragment_frg_banner_select_file, container, false);
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener must be the parent fragment, not the activity. Adding this fragment
        // anywhere else throws during attach.
        if (getParentFragment() instanceof UploadListener) {
            listener = (UploadListener) getParentFragment();
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the fields keep Java defaults: a null description, every option off
        // and uploadId 0.
        if (getArguments() != null) {
            description = getArguments().getString(DESCRIPTION);
            filesAllowed = getArguments().getBoolean(FILES);
            galleryAllowed = getArguments().getBoolean(GALLERY);
            uploadId = getArguments().getInt(ID);
            noFileOption = getArguments().getBoolean(NO_FILE);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }
}

package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import com.talsatra.app.talsatra.core.component.persian.PersianTextView;
import com.parse.R;
import com.squareup.picasso.Picasso;

import app.model.MediaFile;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one gallery image of a category large; selecting it hands the file to the parent
 * fragment, which must implement PickerListener.
 */
public class GalleryPickerDialog extends DialogFragment implements View.OnClickListener {

    private List<MediaFile> files;
    private int index;
    private PickerListener listener;

    public interface PickerListener {
        void onImagePicked(MediaFile file);
    }

    public static GalleryPickerDialog newInstance(List<MediaFile> files, int index) {
        GalleryPickerDialog fragment = new GalleryPickerDialog();
        Bundle args = new Bundle();
        args.putParcelableArrayList("files", new ArrayList<>(files));
        args.putInt("index", index);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getParentFragment() instanceof PickerListener) {
            listener = (PickerListener) getParentFragment();
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement PickerListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            files = getArguments().getParcelableArrayList("files");
            index = getArguments().getInt("index");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_gallery_picker, container, false);
        MediaFile file = files.get(index);
        ImageView image = view.findViewById(R.id.dialog_gallery_picker_img);
        Picasso.get().load("https://client.printshop.example/" + file.path).into(image);
        ((PersianTextView) view.findViewById(R.id.dialog_gallery_picker_txt_title)).setText(file.realName);
        view.findViewById(R.id.dialog_gallery_picker_btn_select).setOnClickListener(this);

        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().setCanceledOnTouchOutside(true);
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onClick(View v) {
        if (listener != null)
            listener.onImagePicked(files.get(index));
        dismiss();
    }
}

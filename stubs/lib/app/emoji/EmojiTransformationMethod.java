// Stand-in for androidx.emoji2.viewsintegration.EmojiTransformationMethod (emoji2-views-helper),
// which is package-private in the library, so the copy app/emoji/EmojiTextViewHelper cannot use
// it: wraps the view's original TransformationMethod and runs its result through EmojiCompat.
package app.emoji;

import android.graphics.Rect;
import android.text.method.TransformationMethod;
import android.view.View;

import androidx.emoji2.text.EmojiCompat;

class EmojiTransformationMethod implements TransformationMethod {
    private final TransformationMethod original;

    EmojiTransformationMethod(TransformationMethod original) {
        this.original = original;
    }

    @Override
    public CharSequence getTransformation(CharSequence source, View view) {
        if (view.isInEditMode()) {
            return source;
        }
        if (original != null) {
            source = original.getTransformation(source, view);
        }
        if (source != null && EmojiCompat.isConfigured()
                && EmojiCompat.get().getLoadState() == EmojiCompat.LOAD_STATE_SUCCEEDED) {
            return EmojiCompat.get().process(source);
        }
        return source;
    }

    @Override
    public void onFocusChanged(View view, CharSequence sourceText, boolean focused, int direction, Rect previouslyFocusedRect) {
        if (original != null) {
            original.onFocusChanged(view, sourceText, focused, direction, previouslyFocusedRect);
        }
    }

    TransformationMethod getOriginal() {
        return original;
    }
}

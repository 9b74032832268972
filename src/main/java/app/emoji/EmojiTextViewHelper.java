/*
 * Adds emoji support to a TextView by keeping an emoji input filter in its filter array and
 * wrapping its transformation method. The public helper forwards each call to one implementation
 * picked at construction. EmojiEnabledHelper applies changes directly, while
 * EmojiCompatAwareHelper checks on each call whether EmojiCompat is configured and skips the work
 * if it is not. The enabled flag decides whether filterInputs adds or strips emoji filters and
 * whether the transformation is wrapped or unwrapped.
 */
package app.emoji;

import android.text.InputFilter;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.SparseArray;
import android.widget.TextView;

import androidx.core.util.Preconditions;
import androidx.emoji2.text.EmojiCompat;

public final class EmojiTextViewHelper {
    private final EmojiHelperBase impl;

    public EmojiTextViewHelper(final TextView textView, final boolean expectInitializedEmojiCompat) {
        Preconditions.checkNotNull(textView, "textView cannot be " + "null");

        // When EmojiCompat may not yet be configured, the aware wrapper is used, so calls made
        // before configuration do not touch the view.
        if (!expectInitializedEmojiCompat) {
            impl = new EmojiCompatAwareHelper(textView);
        } else {
            impl = new EmojiEnabledHelper(textView);
        }
    }

    /**
     * Returns an array to pass to setFilters; callers should route their own filter arrays through
     * here so the emoji filter is kept or removed according to the enabled flag.
     */
    public InputFilter[] filterInputs(final InputFilter[] filters) {
        return impl.filterInputs(filters);
    }

    public void setTextChangeEnabled(final boolean enabled) {
        impl.setTextChangeEnabled(enabled);
    }

    public void setEnabled(final boolean enabled) {
        impl.setEnabled(enabled);
    }

    static class EmojiHelperBase {

        InputFilter[] filterInputs(final InputFilter[] filters) {
            throw null;
        }

        void setTextChangeEnabled(final boolean enabled) {
            throw null;
        }

        void setEnabled(final boolean enabled) {
            throw null;
        }
    }

    /**
     * Skips emoji processing while EmojiCompat is not configured, otherwise delegates all calls
     * to {@link EmojiEnabledHelper}.
     *
     */
    private static class EmojiCompatAwareHelper extends EmojiHelperBase {

        private final EmojiEnabledHelper helper;

        EmojiCompatAwareHelper(final TextView textView) {
            super();
            helper = new EmojiEnabledHelper(textView);
        }

        /*
         * True while EmojiCompat is not configured.
         */
        private boolean isEmojiUnsupported() {
            return !EmojiCompat.isConfigured();
        }

        @Override
        InputFilter[] filterInputs(final InputFilter[] filters) {
            if (isEmojiUnsupported()) {
                return filters;
            } else {
                return helper.filterInputs(filters);
            }
        }

        @Override
        void setTextChangeEnabled(final boolean enabled) {
            if (isEmojiUnsupported()) {
                return;
            } else {
                helper.setTextChangeEnabled(enabled);
            }
        }

        @Override
        void setEnabled(final boolean enabled) {
            if (isEmojiUnsupported()) {
                // Only the flag is stored while EmojiCompat is unconfigured, so a later call made
                // after configuration uses the latest value.
                helper.setEnabledFlag(enabled);
            } else {
                helper.setEnabled(enabled);
            }
        }
    }

    /**
     * Manages a set of filters local to {@link TextView}.
     *
     */
    private static class EmojiEnabledHelper extends EmojiHelperBase {

        private final TextView textView;

        /**
         * One filter instance per helper; addEmojiFilter checks for it by identity, so filtering
         * the same array again does not add it twice.
         */
        private final EmojiInputFilter filter;

        /**
         * Starts true; read by filterInputs and selectTransformationMethod.
         */
        private boolean enabled;

        EmojiEnabledHelper(final TextView textView) {
            super();
            this.textView = textView;
            this.enabled = true;
            this.filter = new EmojiInputFilter(textView);
        }

        /**
         * Appends this helper's filter unless that exact instance is already present; other
         * EmojiInputFilter instances do not count. Example: [A, B] becomes [A, B, filter], and [A,
         * filter] is returned unchanged.
         */
        private InputFilter[] addEmojiFilter(final InputFilter[] filters) {
            final int count = filters.length;
            for (int index = 0; index < count; index++) {
                if (filters[index] == filter) {
                    // already added
                    return filters;
                }
            }

            // new length is +1 as we will be adding a filter
            final InputFilter[] newFilters = new InputFilter[filters.length + 1];
            System.arraycopy(filters, 0, newFilters, 0, count);
            newFilters[count] = filter;

            return newFilters;
        }

        /**
         * @param filters to look through
         * @return sparse array with key = index in source, value = {@link EmojiInputFilter}
         * instance
         */
        private SparseArray<InputFilter> collectEmojiFilters(final InputFilter[] filters) {
            // Keys are positions in the input array, which lets removeEmojiFilters test each index
            // with indexOfKey.
            final SparseArray<InputFilter> sparseArray = new SparseArray<>(1);

            for (int index = 0; index < filters.length; index++) {
                final InputFilter inputFilter = filters[index];
                if (inputFilter instanceof EmojiInputFilter) {
                    sparseArray.put(index, filters[index]);
                }
            }
            return sparseArray;
        }

        /**
         * Removes every EmojiInputFilter, not just this helper's. Example: [A, E1, B, E2] collects
         * indexes 1 and 3, sizes the result at 4 - 2 = 2, and copies A and B in order. When none
         * are found, the same array is returned.
         */
        private InputFilter[] removeEmojiFilters(final InputFilter[] filters) {
            final SparseArray<InputFilter> sparseArray = collectEmojiFilters(filters);
            if (sparseArray.size() == 0) {
                return filters;
            }

            final int length = filters.length;
            final InputFilter[] newFilters = new InputFilter[filters.length - sparseArray.size()];

            int newFilterIndex = 0;
            for (int index = 0; index < length; index++) {
                if (sparseArray.indexOfKey(index) < 0) {
                    // index does not exist, add the original filter
                    newFilters[newFilterIndex] = filters[index];
                    newFilterIndex++;
                }
            }
            return newFilters;
        }

        private TransformationMethod unwrapTransformation(
                final TransformationMethod transformationMethod) {
            // Returns the method held inside an emoji transformation, or the input unchanged.
            if (transformationMethod instanceof EmojiTransformationMethod) {
                return ((EmojiTransformationMethod) transformationMethod).getOriginal();
            } else {
                return transformationMethod;
            }
        }

        /**
         * Reads the view's current filters and writes back the result of filterInputs, so
         * non-emoji filters are kept.
         */
        private void applyFilters() {
            final InputFilter[] filters = textView.getFilters();
            textView.setFilters(filterInputs(filters));
        }

        /**
         * Password transformations are left unwrapped, and an existing emoji wrapper is kept as it
         * is, so wrappers are never nested.
         */
        private TransformationMethod wrapTransformation(
                final TransformationMethod transformationMethod) {
            if (transformationMethod instanceof EmojiTransformationMethod) {
                return transformationMethod;
            } else if (transformationMethod instanceof PasswordTransformationMethod) {
                return transformationMethod;
            } else {
                return new EmojiTransformationMethod(transformationMethod);
            }
        }

        @Override
        InputFilter[] filterInputs(final InputFilter[] filters) {
            return (enabled) ? addEmojiFilter(filters) : removeEmojiFilters(filters);
        }

        @Override
        void setTextChangeEnabled(final boolean enabled) {
            // Disabling has no effect here; only enabling re-applies the wrapping.
            if (enabled) {
                // re-wrap if necessary
                updateTransformationMethod();
            }
        }

        @Override
        void setEnabled(final boolean enabled) {
            // The flag must be set first, since both update steps read it.
            this.enabled = enabled;
            updateTransformationMethod();
            applyFilters();
        }

        /**
         * Sets the enabled flag without updating the {@link TextView}.
         *
         * @param enabled flag to check
         */
        void setEnabledFlag(final boolean enabled) {
            this.enabled = enabled;
        }

        /**
         * Reads and replaces the view's transformation method in one pass; when enabled, a null
         * method is wrapped too.
         */
        void updateTransformationMethod() {
            final TransformationMethod wrappedTransformationMethod = selectTransformationMethod(
                    textView.getTransformationMethod());
            textView.setTransformationMethod(wrappedTransformationMethod);
        }

        /**
         * For the given {@link TransformationMethod} returns the correct wrapped or unwrapped state.
         *
         * @param transformationMethod input transformation method
         * @return wrapped or unwrapped transformation
         */
        TransformationMethod selectTransformationMethod(
                final TransformationMethod transformationMethod) {
            if (enabled) {
                return wrapTransformation(transformationMethod);
            } else {
                return unwrapTransformation(transformationMethod);
            }
        }
    }
}

// Stand-in for the toast styling library's global configuration (served by no registry here), with
// the fluent Config that app/main/MainActivity sets up at start: apply() makes the set values the
// current style; the app reads nothing back.
package font;

import android.graphics.Typeface;

public class FontStyle {

    public static class Config {
        private static Config current = new Config();

        private boolean styleEnabled;
        private Typeface typeface;
        private int textSize = -1;
        private boolean overrideEnabled;

        private Config() {
        }

        /** A new configuration to fill and apply. */
        public static Config getInstance() {
            return new Config();
        }

        public Config setStyleEnabled(boolean styleEnabled) {
            this.styleEnabled = styleEnabled;
            return this;
        }

        public Config setTypeface(Typeface typeface) {
            this.typeface = typeface;
            return this;
        }

        public Config setTextSize(int textSize) {
            this.textSize = textSize;
            return this;
        }

        public Config setOverrideEnabled(boolean overrideEnabled) {
            this.overrideEnabled = overrideEnabled;
            return this;
        }

        public void apply() {
            current = this;
        }
    }
}

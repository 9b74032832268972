/*
 * Static helpers for views, HTML text, number and price formatting, preferences and URLs. HTML
 * goes through fixHtmlLinks, which points relative src and href values at the company domain
 * before a WebView or TextView renders it. The price and currency helpers share two static fields
 * loaded from the cached company, so the first successful load sets the unit for later calls. The
 * preference helpers map a numeric type code to the matching SharedPreferences getter or setter.
 */
package app.util2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ImageSpan;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.html.ImageClickSpan;
import app.html.ImageGetter;
import app.model.Company;
import app.toast.Toasts;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.parse.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;

public class ViewUtils {
    /**
     * Unit name and divisor cached from the company. formatPrice reads them only when both are
     * set, and getCurrencyName returns the name alone.
     */
    private static String sCurrencyName = null;
    private static Float sCurrencyScale = null;

    /**
     * A missing view or any other failure is ignored.
     */
    public static void showView(View v, int id) {
        try {
            v.findViewById(id).setVisibility(View.VISIBLE);
        } catch (Exception ignored) {
        }
    }

    /**
     * Same lookup as showView, but GONE also takes the view out of the layout.
     */
    public static void hideView(View v, int id) {
        try {
            v.findViewById(id).setVisibility(View.GONE);
        } catch (Exception ignored) {
        }
    }

    public static String toPlainText(Context c, String html) {
        String res;
        // On API 24 and up, each pair of newlines becomes one and the text is trimmed; older
        // versions return the parsed text unchanged. Pairs do not overlap, so three newlines
        // become two.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            res = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY).toString().replaceAll("\n\\n", "\n").trim();
        else res = Html.fromHtml(html).toString();
        return res;
    }

    public static String stripHtml(String html) {
        String res;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            res = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY).toString();
        else
            res = Html.fromHtml(html).toString();
        // Every newline is removed, so separate paragraphs join with no space between them.
        res = res.replaceAll("\n", "").trim();
        return res;
    }

    public static String stripHtmlWithoutTables(String html) {
        String res;
        // Style blocks, tables and img tags are cut out before parsing. The patterns are
        // case-sensitive, so upper-case tags stay.
        html = html.replaceAll("<style((.|\\n|\\r)*?)<\\/style>", "");
        html = html.replaceAll("<table((.|\\n|\\r)*?)<\\/table>", "");
        html = html.replaceAll("<img.+?>", "");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            res = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY).toString();
        else
            res = Html.fromHtml(html).toString();
        res = res.replaceAll("\n", "").trim();
        return res;
    }

    public static Drawable tintDrawable(Drawable drawable, int color) {
        // mutate gives this drawable its own state, so the tint does not spread to other drawables
        // loaded from the same resource. Callers must use the returned drawable.
        Drawable newDrawable = androidx.core.graphics.drawable.DrawableCompat.wrap(drawable).mutate();
        androidx.core.graphics.drawable.DrawableCompat.setTint(newDrawable, color);
        newDrawable.invalidateSelf();
        return newDrawable;
    }

    public static String truncate(String str, int len) {
        if (str.length() > len) {
            return str.substring(0, len);
        }
        return str;
    }

    public static String truncateHtml(String html, int len) {
        String t = truncate(html, len);
        StringBuilder sb = new StringBuilder(t);
        // If the cut does not end on '>', characters are added up to the next '>' or the end of
        // the text. "<b>hello</b>world" cut at 5 gives "<b>he", which is extended to
        // "<b>hello</b>".
        if (!sb.toString().endsWith(">")) {
            // extend the cut up to the end of the current tag
            while (!sb.toString().endsWith(">") && len < html.length()) {
                sb.append(html.charAt(len++));
            }
        }
        return sb.toString();
    }

    public static void setHtmlText(TextView t, String html, Context c) {
        CharSequence sequence = html;
        t.setText(sequence);
        t.setMovementMethod(LinkMovementMethod.getInstance());
        Linkify.addLinks(t, Linkify.ALL);
        // The second setText replaces the linkified raw text with the parsed HTML, using compact
        // mode on API 24 and up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            sequence = Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT);
        else
            sequence = Html.fromHtml(html);
        t.setText(sequence);
    }

    public static float dpToPx(Context context, float valueInDp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // 16 dp at a density of 2 gives 32 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, valueInDp, metrics);
    }

    public static void loadHtmlInWebView(String html, WebView c, Context coreContext) {
        Company cmp = Company.loadCachedCompany(coreContext);
        // Nothing is loaded when no company is cached, because the links need its domain.
        if (cmp == null) return;
        html = fixHtmlLinks(html, cmp.masterDomain);
        c.getSettings().setLoadWithOverviewMode(true);
        // Using the asset folder as the base URL lets the style's relative font URL resolve to a
        // file bundled in the app's assets. The customStyle string is appended inside the same
        // style block.
        c.loadDataWithBaseURL("file:///android_asset/",
                "<style> @font-face {font-family: 'IranSans';src: url('IRANSansMobile.ttf');}" +
                        "body{color:#606060;font-family: 'IranSans', serif;direction:rtl;}" +
                        ".child {\n" +
                        "        display: inline-block;\n" +
                        "        width: 335px;\n" +
                        "        margin: 4px;\n" +
                        "        vertical-align: top;\n" +
                        "        page-break-inside: avoid;\n" +
                        "    }\n" +
                        "\n" +
                        "    .sticker-child {\n" +
                        "        display: inline-block;\n" +
                        "        margin: 4px;\n" +
                        "        vertical-align: top;\n" +
                        "        page-break-inside: avoid;\n" +
                        "    }\n" +
                        "\n" +
                        "    .rtl {\n" +
                        "        direction: rtl;\n" +
                        "    }\n" +
                        "    table{\n" +
                        "        border-left:1px solid #94878a;\n" +
                        "        border-bottom:1px solid #94878a;\n" +
                        "        border-spacing: 0;\n" +
                        "        border-collapse: collapse;\n" +
                        "        margin: 0 1%;\n" +
                        "    }\n" +
                        "    th,td{\n" +
                        "        border-right:1px solid #94878a;\n" +
                        "        border-top:1px solid #94878a;\n" +
                        "        overflow-wrap: break-word;\n" +
                        "        font-size: 13px;\n" +
                        "        padding: 3px;\n" +
                        "        color: #000000 !important;\n" +
                        "    }\n" +
                        "    th{\n" +
                        "        font-weight: bold !important;\n" +
                        "        background: #e3e3e3 !important;\n" +
                        "    }" + coreContext.getString(R.string.customStyle) + "</style>" + html, "text/html", "UTF-8", null);
    }

    private static String fixHtmlLinks(String html, String domain) {
        final Pattern p = Pattern.compile("src=\"(..\\/|\\/)!*(.*?)\"", Pattern.MULTILINE);
        Matcher matcher = p.matcher(html);
        while (matcher.find()) {
            // Each matched text is replaced everywhere in html, while the matcher keeps scanning
            // the original string.
            if (matcher.groupCount() > 1 && matcher.group(0) != null)
                html = html.replace(matcher.group(0), "src=\"http://" + domain + "/" + matcher.group(2) + "\"");
        }

        final Pattern pa = Pattern.compile("href=\"(..\\/|\\/)!*(.*?)\"", Pattern.MULTILINE);
        matcher = pa.matcher(html);
        while (matcher.find()) {
            if (matcher.groupCount() > 1 && matcher.group(0) != null)
                html = html.replace(matcher.group(0), "href=\"http://" + domain + "/" + matcher.group(2) + "\"");
        }

        // The remaining replacements are plain text, applied to every occurrence anywhere in the
        // markup. Every img tag gets a 98% max-width style in front of its attributes.
        html = html.replace("\n", "");
        html = html.replace("\r", "");
        html = html.replace("width=", "width=\"98%;\"");
        html = html.replace("width:", "width:\"98%;\"");
        html = html.replace("line-height:", "line-height:\"1em;\"");
        html = html.replace("height=", "height=\"auto;\"");
        html = html.replace("<p>&nbsp;</p>", "");
        html = html.replace("<img", "<img style=\"max-width:98%;\"");
        return html;
    }

    /**
     * Without a cached company or its unit the ratio is 1. The cast truncates toward zero.
     */
    public static int convertAmount(Context c, int value) {
        Company cmp = Company.loadCachedCompany(c);
        float ratio = 1;
        if (cmp != null && cmp.settingUnit != 0)
            ratio = cmp.settingUnit;
        // A product outside the int range saturates to Integer.MAX_VALUE or Integer.MIN_VALUE, as
        // float-to-int casts do.
        return (int) (value * ratio);
    }

    public static String formatThousands(double amount) {
        // No fraction digits and half-even rounding: 1234567.6 gives 1,234,568 and 2.5 gives 2.
        // The separator follows the default locale.
        DecimalFormat df = new DecimalFormat("#,###,###");
        return df.format(amount);
    }

    public static float[] getScreenSizeDp(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        // The pixel width and height are divided by the resource density, and the result lists
        // width first.
        float density = context.getResources().getDisplayMetrics().density;
        float dpHeight = outMetrics.heightPixels / density;
        float dpWidth = outMetrics.widthPixels / density;
        return new float[]{dpWidth, dpHeight};
    }

    public static String formatDecimal(double amount) {
        boolean isNegative = amount < 0;
        amount = Math.abs(amount);
        NumberFormat nf = NumberFormat.getInstance();
        nf.setMaximumFractionDigits(2);
        String result = nf.format(amount);
        // The minus sign goes after the number: in a locale that groups with commas, -1234.567
        // gives 1,234.57- with at most two fraction digits.
        if (isNegative) result += "-";
        return result;
    }

    public static String formatOneDecimal(double amount) {
        DecimalFormat df = new DecimalFormat("#.#");
        // 3.0 gives 3 and 3.14 gives 3.1, with no grouping.
        return df.format(amount);
    }

    public static String formatInt(int amount) {
        boolean isNegative = amount < 0;
        // Integer.MIN_VALUE has no positive counterpart, so Math.abs returns it unchanged and the
        // text carries a leading minus as well as the trailing one.
        amount = Math.abs(amount);
        NumberFormat nf = NumberFormat.getInstance();
        nf.setMaximumFractionDigits(2);
        String result = nf.format(amount);
        if (isNegative) result += "-";
        return result;
    }

    public static String formatPriceDouble(Context c, double price, boolean addUnit) {
        double num = price;
        // Narrowing to float keeps whole numbers exact only up to 16,777,216, so larger prices may
        // be rounded to a nearby float.
        return formatPrice(c, (float) num, addUnit);
    }

    public static String formatPrice(Context c, float price, boolean addUnit) {
        float div = 1;
        // Built-in unit name, used when neither the cache nor the company supplies one.
        String unit = "تومان";

        // The cache is read only when both fields are set. A company with a unit name but a zero
        // unit leaves the scale null, so each call reloads the company.
        if (sCurrencyScale != null && sCurrencyName != null) {
            div = sCurrencyScale;
            unit = sCurrencyName;
        } else {
            // caches the company settings and uses them for this call too
            Company cmp = Company.loadCachedCompany(c);
            if (cmp != null) {
                if (cmp.settingUnit != 0)
                    div = sCurrencyScale = cmp.settingUnit;
                if (cmp.settingUnitName != null && !cmp.settingUnitName.equalsIgnoreCase(""))
                    unit = sCurrencyName = cmp.settingUnitName;
            }
        }
        // The price is divided and floored before the sign is split off. Price 125000 with divisor
        // 10 gives 12,500, and -15 gives -2, because flooring moves toward negative infinity.
        price = (float) Math.floor(price / div);
        String sign = "";
        if (price < 0) sign = "-";
        price = Math.abs(price);
        DecimalFormat df = new DecimalFormat("#,###,###");
        String fixed = df.format(price);
        String ret;
        if (addUnit)
            ret = String.format("%s%s %s", sign, fixed, unit);
        else ret = fixed;
        return ret;
    }

    public static String getCurrencyName(Context c) {
        // Returns null when no company is cached or its unit name is empty, unlike formatPrice,
        // which falls back to its built-in name. The scale is cached here too.
        if (sCurrencyName != null)
            return sCurrencyName;

        Company cmp = Company.loadCachedCompany(c);
        if (cmp != null) {
            if (cmp.settingUnit != 0)
                sCurrencyScale = cmp.settingUnit;
            if (cmp.settingUnitName != null && !cmp.settingUnitName.equalsIgnoreCase(""))
                sCurrencyName = cmp.settingUnitName;
        }
        return sCurrencyName;
    }

    public static int randomInt() {
        Random r = new Random();
        // Gives a value from 0 to Integer.MAX_VALUE - 1, using a new Random on each call.
        return r.nextInt(Integer.MAX_VALUE);
    }

    public static Object getPreference(Context c, String prefName, String key, int type) {
        /*
        1 = String
        2 = Int
        3 = Long
        4 = Float
        5 = Boolean
         */
        SharedPreferences pref = c.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        // Missing keys give null for strings, -1 for numbers and false for booleans. Stored text
        // null, in any case, comes back empty, and an unknown type code gives null.
        switch (type) {
            case 1:
                String value = pref.getString(key, null);
                if (value != null && value.equalsIgnoreCase("null"))
                    value = "";
                return value;
            case 2:
                return pref.getInt(key, -1);
            case 3:
                return pref.getLong(key, -1);
            case 4:
                return pref.getFloat(key, -1);
            case 5:
                return pref.getBoolean(key, false);
            default:
                return null;
        }
    }

    public static void putPreference(Context c, String prefName, String key, Object value, int type) {
        /*
        1 = String
        2 = Int
        3 = Long
        4 = Float
        5 = Boolean
         */
        SharedPreferences.Editor pref = c.getSharedPreferences(prefName, Context.MODE_PRIVATE).edit();
        // value must be boxed as the type code says, or the cast throws ClassCastException. An
        // unknown code changes nothing, and commit writes to storage on the calling thread.
        switch (type) {
            case 1:
                pref.putString(key, (String) value);
                break;
            case 2:
                pref.putInt(key, (Integer) value);
                break;
            case 3:
                pref.putLong(key, (Long) value);
                break;
            case 4:
                pref.putFloat(key, (Float) value);
                break;
            case 5:
                pref.putBoolean(key, (Boolean) value);
                break;
        }
        pref.commit();
    }

    public static String getThumbnailUrl(String url) {
        if (url == null || url.equals(""))
            return "";

        String pattern = ".";
        int lastIndex = url.lastIndexOf(pattern);
        // No dot, or a dot only at index 0, gives an empty string.
        if (lastIndex < 1)
            return "";

        // Everything from the last dot is the suffix, and -tmb is put in front of every occurrence
        // of it, so a/b.jpg gives a/b-tmb.jpg.
        String ext = url.substring(lastIndex);
        String tmdExt = "-tmb" + ext;
        String path = url.replace(ext, tmdExt);
        return path;
    }

    public static void hideKeyboard(Activity a) {
        InputMethodManager imm = (InputMethodManager) a.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = a.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(a);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static String extractText(String html) {
        // Jsoup returns only the visible text, with whitespace collapsed.
        return Jsoup.parse(html).text();
    }

    public static void setHtmlWithImages(TextView t, String html, String domain, Context k) {
        String fixedHtml = fixHtmlLinks(html, domain);
        t.setText(fixedHtml);
        t.setMovementMethod(LinkMovementMethod.getInstance());
        Linkify.addLinks(t, Linkify.ALL);
        ImageGetter imgGetter = new ImageGetter(t, domain, k);
        Spanned spanned2;


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            spanned2 = Html.fromHtml(fixedHtml, Html.FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH, imgGetter, null);
        } else {
            spanned2 = Html.fromHtml(fixedHtml, imgGetter, null);
        }

        // The cast relies on Html.fromHtml returning spannable text. Each image span is swapped
        // for one with an absolute source, plus an ImageClickSpan over the same range.
        Spannable spannable = (Spannable) spanned2;
        Object[] spans = spannable.getSpans(0, spannable.length(), ImageSpan.class);
        for (Object span : spans) {
            int start = spannable.getSpanStart(span);
            int end = spannable.getSpanEnd(span);
            spannable.removeSpan(span);
            String realSrc = "";
            if (((ImageSpan) span).getSource() != null && !((ImageSpan) span).getSource().startsWith("http"))
                realSrc = "https://" + domain + "/" + ((ImageSpan) span).getSource().replace("../", "");
            else if (((ImageSpan) span).getSource() != null)
                realSrc = ((ImageSpan) span).getSource();
            ImageSpan imageSpan = new ImageSpan(((ImageSpan) span).getDrawable(), realSrc);
            spannable.setSpan(imageSpan, start, end, 0);
            spannable.setSpan(new ImageClickSpan(realSrc), start, end, 0);
        }

        t.setText(spannable);
    }

    public static void openUrl(Context c, String url) {
        try {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
            String link;
            if (!url.startsWith("http://") && !url.startsWith("https://"))
                link = "http://" + url;
            else
                link = url;
            browserIntent.setData(Uri.parse(link));
            c.startActivity(browserIntent);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public static void showToast(Context c, String str) {
        Toasts.make(c, str).show();
    }

    public static void runLayoutAnimation(final RecyclerView recyclerView) {
        final Context context = recyclerView.getContext();
        final LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation_slide_from_bottom);

        recyclerView.setLayoutAnimation(controller);
        // Notifying the adapter makes the items lay out again, so the animation runs on them.
        if (recyclerView.getAdapter() != null) {
            recyclerView.getAdapter().notifyDataSetChanged();
        }
        recyclerView.scheduleLayoutAnimation();
    }

    public static void logDebug(String m) {
        Log.d("BP", m);
    }

    /**
     * Percent-encodes each segment of a relative path and keeps the slashes, so the result can be
     * appended after a host: "/files/my pic.jpg" gives "/files/my%20pic.jpg". Null gives null.
     */
    public static String encodeUrlPath(String path) {
        return Uri.encode(path, "/");
    }
}

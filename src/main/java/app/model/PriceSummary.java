/*
 * Holds the price breakdown parsed from one JSON object: several totals and amounts stored as
 * doubles, plus a deposit flag and an integer deposit value.
 */
package app.model;

import app.util2.IdParser;

import org.json.JSONObject;

@SuppressWarnings("unused")
public class PriceSummary {

    public double lifaPrice;
    public double punchPrice;
    public double whitePrice;
    public double orderOptionPrice;

    public boolean hasDeposit;
    public int productDeposit;

    public double printPrice;
    public double paymentAmount;
    public double pureAmount;
    public double uselessPrice;
    public double orderPrice;

    public static PriceSummary fromJson(JSONObject jsonObject) {
        try {

            final PriceSummary summary = new PriceSummary();
            // Three field names leave out the _total part of their keys: lifa_total_price,
            // punch_total_price and white_total_price fill lifaPrice, punchPrice and whitePrice.
            summary.lifaPrice = IdParser.optDouble(jsonObject, "lifa_total_price");
            summary.punchPrice = IdParser.optDouble(jsonObject, "punch_total_price");
            summary.whitePrice = IdParser.optDouble(jsonObject, "white_total_price");
            summary.orderOptionPrice = IdParser.optDouble(jsonObject, "order_option_price");
            summary.printPrice = IdParser.optDouble(jsonObject, "print_price");
            summary.paymentAmount = IdParser.optDouble(jsonObject, "payment_amount");
            summary.pureAmount = IdParser.optDouble(jsonObject, "pure_amount");
            summary.uselessPrice = IdParser.optDouble(jsonObject, "useless_price");
            summary.orderPrice = IdParser.optDouble(jsonObject, "order_price");

            summary.hasDeposit = IdParser.optBoolean(jsonObject, "has_deposit");
            summary.productDeposit = IdParser.optInt(jsonObject, "product_deposit");

            return summary;

        } catch (Exception ex) {
            // Any exception gives null rather than a default summary, so callers must check for
            // null before reading fields.
            return null;
        }

    }
}

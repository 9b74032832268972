/*
 * Reads a payment summary from JSON that holds two nested objects. "factor" supplies the id, total
 * paid and user payment amount, and "factor_item" supplies the count. If either object is missing,
 * getJSONObject throws JSONException and parse returns null.
 */
package app.model;

import app.util2.IdParser;

import org.json.JSONException;
import org.json.JSONObject;

public class FactorPayment extends BaseModel {
    private int id;
    private int count;
    private double totalPaid, userPaymentAmount;

    public static FactorPayment parse(JSONObject jsonObject){
        FactorPayment factorPayment = new FactorPayment();
        try {
            JSONObject factorJson=jsonObject.getJSONObject("factor");
            factorPayment.setId(IdParser.optInt(factorJson,"id"));
            // total_paid is read with optInt and widened to double, while user_payment_amount is
            // read with optDouble.
            factorPayment.setTotalPaid(IdParser.optInt(factorJson,"total_paid"));
            factorPayment.setUserPaymentAmount(IdParser.optDouble(factorJson,"user_payment_amount"));

            JSONObject factorItemJson=jsonObject.getJSONObject("factor_item");
            factorPayment.setCount(IdParser.optInt(factorItemJson,"count"));
            return factorPayment;
        } catch (JSONException e) {
            return null;
        }

    }

    public void setTotalPaid(double totalPaid) {
        this.totalPaid = totalPaid;
    }

    public void setUserPaymentAmount(double userPaymentAmount) {
        this.userPaymentAmount = userPaymentAmount;
    }

    public int getId() {
        return id;
    }

    public int getCount() {
        return count;
    }

    public double getTotalPaid() {
        return totalPaid;
    }

    public double getUserPaymentAmount() {
        return userPaymentAmount;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setId(int id) {
        this.id = id;
    }
}

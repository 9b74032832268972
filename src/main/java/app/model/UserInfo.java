/*
 * Serializable holder for a user's email and mobile read from JSON, plus a label that only
 * setLabel fills.
 */
package app.model;

import java.io.Serializable;

import org.json.JSONObject;

import app.util2.IdParser;

public class UserInfo implements Serializable {
    private String email;
    private String mobile;
    private String label;

    private UserInfo(String email, String mobile) {
        this.email = email;
        this.mobile = mobile;
    }

    /**
     * Unlike the other models, fromJson has no try/catch, so any exception from IdParser reaches
     * the caller instead of becoming null.
     */
    public static UserInfo fromJson(JSONObject jsonObject) {
        String email = IdParser.optString(jsonObject, "email");
        String mobile = IdParser.optString(jsonObject, "mobile");
        return new UserInfo(email, mobile);
    }

    public String getEmail() {
        return email;
    }

    public String getMobile() {
        return mobile;
    }

    public String getLabel() {
        return label;
    }
    public void setLabel(String str) {
          this.label = str;
    }
}

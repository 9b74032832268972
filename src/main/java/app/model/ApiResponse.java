/*
 * Carries one parsed server reply: success flag, result payload, and collected error messages.
 */
package app.model;

import java.util.ArrayList;
import java.util.List;

public class ApiResponse {

    public int resultCount;
    public String message;
    public boolean success;
    public int code;
    public Object result;
    public List<String> errors = new ArrayList<>();

}

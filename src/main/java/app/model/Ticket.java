/*
 * Models a Ticket entry with its author, status, dates, price figures and attached files. fromJson
 * fills every field from a JSON object, and listFromJson maps an array. fromSummary copies the
 * subset of fields that an AskPriceItem carries.
 */
package app.model;

import app.util2.IdParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Ticket extends BaseModel {
    public int id;
    public int companyId;
    public int userId;
    public int userType;
    public String title;
    public String content;
    /**
     * createDate and lastAnswerDate are held as ints read by IdParser.optInt. datePersian is a
     * separate String read from date_persian.
     */
    public int createDate;
    public int parentId;
    public int status;
    public int userSeen;
    public int lastAnswerDate;
    public int price;
    public int depositPrice;
    public int count;
    public int width;
    public int height;
    public String file;
    public String suggestionFile;
    public String username;
    public String userPic;
    public String datePersian;
    public boolean lastSuggest;

    /**
     * Copies only identity, author, status and text fields. lastAnswerDate, price, depositPrice,
     * count, width, height, file, suggestionFile and lastSuggest keep their Java defaults of 0,
     * null or false.
     */
    public static Ticket fromSummary(AskPriceItem askPrice) {
        Ticket ticket = new Ticket();
        // askPrice must not be null: this first field access would throw, and unlike fromJson
        // nothing here catches it.
        ticket.id = askPrice.id;
        ticket.companyId = askPrice.companyId;
        ticket.userId = askPrice.userId;
        ticket.userType = askPrice.userType;
        ticket.title = askPrice.title;
        ticket.content = askPrice.content;
        ticket.createDate = askPrice.createDate;
        ticket.parentId = askPrice.parentId;
        ticket.status = askPrice.status;
        ticket.userSeen = askPrice.userSeen;
        ticket.username = askPrice.username;
        ticket.userPic = askPrice.userPic;
        ticket.datePersian = askPrice.datePersian;
        return ticket;
    }

    /**
     * Any exception during reading returns null rather than a partial ticket.
     */
    public static Ticket fromJson(JSONObject jsonObject) {
        try {
            Ticket ticket = new Ticket();
            ticket.id = IdParser.optInt(jsonObject, "id");
            ticket.companyId = IdParser.optInt(jsonObject, "company_id");
            ticket.userId = IdParser.optInt(jsonObject, "user_id");
            ticket.userType = IdParser.optInt(jsonObject, "user_type");
            ticket.title = IdParser.optString(jsonObject, "title");
            ticket.content = IdParser.optString(jsonObject, "content");
            ticket.createDate = IdParser.optInt(jsonObject, "create_date");
            ticket.parentId = IdParser.optInt(jsonObject, "parent_id");
            ticket.status = IdParser.optInt(jsonObject, "status");
            ticket.userSeen = IdParser.optInt(jsonObject, "user_seen");
            ticket.lastAnswerDate = IdParser.optInt(jsonObject, "last_answer_date");
            ticket.price = IdParser.optInt(jsonObject, "price");
            ticket.depositPrice = IdParser.optInt(jsonObject, "deposit_price");
            ticket.count = IdParser.optInt(jsonObject, "count");
            ticket.width = IdParser.optInt(jsonObject, "width");
            ticket.height = IdParser.optInt(jsonObject, "height");
            ticket.file = IdParser.optString(jsonObject, "file");
            ticket.suggestionFile = IdParser.optString(jsonObject, "suggestion_file");

            ticket.username = IdParser.optString(jsonObject, "username");
            ticket.userPic = IdParser.optString(jsonObject, "user_pic");
            ticket.datePersian = IdParser.optString(jsonObject, "date_persian");
            // lastSuggest is the only boolean field and is read with optBoolean.
            ticket.lastSuggest = IdParser.optBoolean(jsonObject, "last_suggest");
            return ticket;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Tickets that fail to parse are left out, so the result can be shorter than the input. An
     * element that is not a JSON object makes the whole call return null.
     */
    public static List<Ticket> listFromJson(JSONArray jsonArray) {
        try {
            List<Ticket> tickets = new ArrayList<>();
            int count = jsonArray.length();
            for (int i = 0; i < count; i++) {
                Ticket ticket = Ticket.fromJson(jsonArray.getJSONObject(i));
                if (ticket != null)
                    tickets.add(ticket);
            }
            return tickets;
        } catch (Exception e) {
            return null;
        }
    }
}

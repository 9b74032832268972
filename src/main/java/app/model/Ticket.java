package app.model;

import app.util.IdParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Model of one ticket as parsed from the API; fromSummary fills only the fields an AskPriceItem
 * carries, so lastAnswerDate, price, depositPrice, count, width, height, file, suggestionFile and
 * lastSuggest keep their Java defaults (0, null, false) there.
 */
public class Ticket extends BaseModel {
    public int id;
    public int companyId;
    public int userId;
    public int userType;
    public String title;
    public String content;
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
     * Copies field by field from the summary; fields added to Ticket later must be added here too
     * if AskPriceItem has them, or they stay at their defaults.
     */
    public static Ticket fromSummary(AskPriceItem askPrice) {
        Ticket ticket = new Ticket();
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
     * Any exception while reading a field makes the whole ticket null rather than a partly filled
     * object; callers must handle null.
     */
    public static Ticket fromJson(JSONObject jsonObject) {
        try {
            Ticket ticket = new Ticket();
            ticket.id = IdParser.getInt(jsonObject, "id");
            ticket.companyId = IdParser.getInt(jsonObject, "company_id");
            ticket.userId = IdParser.getInt(jsonObject, "user_id");
            ticket.userType = IdParser.getInt(jsonObject, "user_type");
            ticket.title = IdParser.getString(jsonObject, "title");
            ticket.content = IdParser.getString(jsonObject, "content");
            ticket.createDate = IdParser.getInt(jsonObject, "create_date");
            ticket.parentId = IdParser.getInt(jsonObject, "parent_id");
            ticket.status = IdParser.getInt(jsonObject, "status");
            ticket.userSeen = IdParser.getInt(jsonObject, "user_seen");
            ticket.lastAnswerDate = IdParser.getInt(jsonObject, "last_answer_date");
            ticket.price = IdParser.getInt(jsonObject, "price");
            ticket.depositPrice = IdParser.getInt(jsonObject, "deposit_price");
            ticket.count = IdParser.getInt(jsonObject, "count");
            ticket.width = IdParser.getInt(jsonObject, "width");
            ticket.height = IdParser.getInt(jsonObject, "height");
            ticket.file = IdParser.getString(jsonObject, "file");
            ticket.suggestionFile = IdParser.getString(jsonObject, "suggestion_file");

            // These display fields come from the joined user and date data in the same object, not
            // from a nested object.
            ticket.username = IdParser.getString(jsonObject, "username");
            ticket.userPic = IdParser.getString(jsonObject, "user_pic");
            ticket.datePersian = IdParser.getString(jsonObject, "date_persian");
            ticket.lastSuggest = IdParser.getBoolean(jsonObject, "last_suggest");
            return ticket;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Tickets that fail to parse are skipped, so the result can be shorter than the array and
     * indexes need not match. A failure reading the array itself returns null, not an empty list.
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

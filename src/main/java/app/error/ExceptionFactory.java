package app.error;

import org.jsoup.nodes.Document;

import org.jsoup.parser.Parser;

public class ExceptionFactory {

    /**
     * Only the message varies. The builder always receives an empty second argument.
     */
    public static Document create(String message) {
        return Parser.parse(message, "");
    }
}

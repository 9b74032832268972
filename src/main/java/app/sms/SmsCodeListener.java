package app.sms;

/**
 * Told the text of each verification SMS while its receiver is registered.
 */
public interface SmsCodeListener<T> {
    /**
     * Called once per event; for SmsCodeReceiver, T is the whole SMS text.
     */
    void onReceive(T event);
}

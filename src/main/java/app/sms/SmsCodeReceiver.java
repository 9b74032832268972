package app.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

/**
 * Reads the verification SMS through Google Play services' SMS Retriever: register() starts the
 * retriever and listens for its broadcast (only Play services, holding SmsRetriever.SEND_PERMISSION,
 * may send it); the message text of a successful one goes to the listener. unregister() stops
 * listening.
 */
public class SmsCodeReceiver extends BroadcastReceiver {
    private final Context context;
    private final SmsCodeListener<String> listener;
    /**
     * Lets unregister be called twice, or before register, without unregisterReceiver throwing.
     */
    private boolean registered;

    public SmsCodeReceiver(Context context, SmsCodeListener<String> listener) {
        this.context = context;
        this.listener = listener;
    }

    public void register() {
        // Without Play services the start fails; the receiver still listens
        SmsRetriever.getClient(context).startSmsRetriever();
        IntentFilter filter = new IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION);
        // From API 33 the exported flag can be passed. The broadcast comes from Play services,
        // another app, so the receiver must be exported; the permission still limits who may send.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(this, filter, SmsRetriever.SEND_PERMISSION, null, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(this, filter, SmsRetriever.SEND_PERMISSION, null);
        }
        registered = true;
    }

    public void unregister() {
        if (registered) {
            context.unregisterReceiver(this);
            registered = false;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Ignores any other action the receiver may be handed.
        if (!SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
            return;
        }
        Bundle extras = intent.getExtras();
        if (extras == null) {
            return;
        }
        // Only a SUCCESS status carries the message. A timeout or any other status is dropped, and
        // the listener hears nothing.
        Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);
        if (status != null && status.getStatusCode() == CommonStatusCodes.SUCCESS) {
            String message = extras.getString(SmsRetriever.EXTRA_SMS_MESSAGE);
            if (message != null) {
                listener.onReceive(message);
            }
        }
    }
}

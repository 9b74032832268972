/*
 * Main screen: onCreate builds the layout and the shared parts inherited from MainActivity, asks
 * for notification and storage permissions, opens the notification list when launched from a
 * notification tap, and routes payment and cart deep links. handleDeepLink always reads the
 * activity's current intent, so onNewIntent stores the new intent with setIntent before calling
 * it. On a recreated activity, where savedInstanceState is not null, the deep link is skipped so
 * toasts and navigation are not repeated.
 */
package com.talsatra.app.talsatra.view.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.main.MainActivity;
import app.model.ApiResponse;
import app.network.TokenFetcher;

import app.util2.ViewUtils;

import app.callback.CallbackHelper;
import app.callback.ResponseCallback;

import com.parse.R;

public class ActivityMain extends MainActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The token request is started before any views are set up.
        initApiClient();

        setupToolbar();
        setupDrawer();
        setupNotification();
        setupCart();
        setupImageChooser();
        showMainWithBack(true);

        // handle premission
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            // The request result comes back through onRequestPermissionsResult under
            // REQUEST_CODE_4.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.POST_NOTIFICATIONS},
                    REQUEST_CODE_4);
        }

        // Runtime permission checks exist only from API 23; below that, storage permission is
        // granted at install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE_PERMISSION);
            }
        }

        initPlaceholder();

        Bundle data = getIntent().getExtras();
        if (data != null) {
            // NotificationService sets this extra on the tap intent, and only its presence
            // matters.
            if (data.containsKey("go_to_notification")) {
                showNotifications();
            }
        }

        // Only the first creation handles the link, which keeps a configuration change from
        // replaying it.
        if (savedInstanceState == null) {
            handleDeepLink();
        }
    }

    /**
     * This is called from onCreate and from onNewIntent, so a deep link is handled whether or not
     * the activity was already running. The action is read but never used.
     */
    private void handleDeepLink() {
        Intent intent = getIntent();
        String action = intent.getAction();
        Uri data = intent.getData();

        if (data != null) {
            // The last path segment picks the branch, ignoring case, and any other value is
            // ignored.
            String lastPath = data.getLastPathSegment();
            // A URI with no path segments gives a null lastPath and is ignored.
            if (lastPath == null) {
                return;
            }
            if (lastPath.equalsIgnoreCase("charge")) {
                try {
                    // A missing status returns null, so equalsIgnoreCase throws and the catch
                    // shows the failure toast.
                    String status = data.getQueryParameter("status");
                    if (status.equalsIgnoreCase("true")) {
                        ViewUtils.showToast(context, getString(R.string.alert_charge_done));
                    } else {
                        ViewUtils.showToast(context, getString(R.string.alert_charge_failed));
                    }
                } catch (Exception ex) {
                    ViewUtils.showToast(context, getString(R.string.alert_charge_failed));
                }
            } else if (lastPath.equalsIgnoreCase("pay-order")) {
                try {
                    String status = data.getQueryParameter("status");
                    if (status.equalsIgnoreCase("true")) {
                        // A missing or non-numeric order_id throws before popAllFragments runs, so
                        // the back stack stays as it was and the failure toast appears.
                        int orderId = Integer.parseInt(data.getQueryParameter("order_id"));
                        // The stack is cleared first so the order detail opens on top of the home
                        // screen.
                        popAllFragments();
                        showOrderDetail(orderId);
                    } else {
                        ViewUtils.showToast(context, getString(R.string.alert_order_payment_failed));
                    }
                } catch (Exception ex) {
                    ViewUtils.showToast(context, getString(R.string.alert_order_payment_failed));
                }
            } else if (lastPath.equalsIgnoreCase("cart-payment")) {
                try {
                    String status = data.getQueryParameter("status");
                    if (status.equalsIgnoreCase("true")) {
                        // Here the cart id comes from the "id" parameter, not "order_id".
                        int cartId = Integer.parseInt(data.getQueryParameter("id"));
                        ViewUtils.showToast(context, getString(R.string.alert_order_payment_success));
                        popAllFragments();
                        showCartDetail(cartId);
                    } else {
                        ViewUtils.showToast(context, getString(R.string.alert_order_payment_failed));
                    }
                } catch (Exception ex) {
                    ViewUtils.showToast(context, getString(R.string.alert_order_payment_failed));
                }
            } else if (lastPath.equalsIgnoreCase("send-cart")) {
                try {
                    String status = data.getQueryParameter("status");
                    // Unlike the other branches, a missing status reaches the cancelled toast
                    // instead of throwing.
                    if (status != null && status.equalsIgnoreCase("true")) {
                        ViewUtils.showToast(context, getString(R.string.alert_order_send_cart_success));
                        popAllFragments();
                        currentPage = 1; // only the home screen is left, so send orders is not a duplicate
                        showSendOrders(1);
                    } else {
                        ViewUtils.showToast(context, getString(R.string.alert_order_send_cart_canceled));
                    }
                } catch (Exception ex) {
                    // An exception in this branch shows the payment-failed text, not the send-cart
                    // text.
                    ViewUtils.showToast(context, getString(R.string.alert_order_payment_failed));
                }
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, getIntent would still return the launch intent and the old URI would
        // be handled again.
        setIntent(intent);
        handleDeepLink();
    }

    private void initPlaceholder() {

    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Requests a token with a callback; only a successful response is read, and any exception
     * thrown by fetchToken itself is swallowed.
     */
    private void initApiClient() {
        TokenFetcher api = new TokenFetcher();
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResult(ApiResponse response) {
                if (response.success) {
                    String token = (String) response.result;
                }
            }

            @Override
            public void onCode(Integer code) {
                // The callback passes itself and the code on to the shared helper.
                CallbackHelper.handleCode(this, code);
            }

            @Override
            public void onResponse(String message) {
            }
        };
        try {
            api.fetchToken(callback);
        } catch (Exception ex) {
        }

    }

}

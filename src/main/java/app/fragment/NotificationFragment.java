/*
 * Shows the user's notifications in a vertical list and reports how many there are to
 * `MainActivity` as its notification count. Pull-to-refresh and the floating button both lead back
 * to `loadNotifications`: the button first calls `markNotificationsSeen` and reloads once that
 * call answers, whatever its outcome. Every response rebuilds the list's adapter and layout
 * manager from scratch.
 */
package app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.parse.R;

import app.util2.ViewUtils;
import app.callback.CallbackHelper;
import app.callback.ResponseCallback;
import app.model.ApiResponse;
import app.model.Notification2;
import app.main.MainActivity;
import app.adapter.NotificationAdapter;

import java.util.List;

public class NotificationFragment extends BaseMainFragment {

    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recycler;
    private FloatingActionButton deleteButton;

    private void loadNotifications() {

        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResult(ApiResponse apiResult) {
                onNotificationsLoaded(apiResult);
            }

            @Override
            public void onProgress(Integer progress) {
                CallbackHelper.onProgress(this, progress);
            }

            @Override
            public void onResponse(String message) {
            }
        };

        Notification2.fetchNotifications(context, callback);
    }

    private void onNotificationsLoaded(ApiResponse apiResult) {

        // The response can arrive after the fragment has left its activity, and then `rootView`
        // and `context` must not be touched.
        if (!isAdded())
            return;

        // The loader and the refresh spinner are stopped before the success check, so a failed
        // load does not leave either one running.
        ViewUtils.hideView(rootView, R.id.component_loader_container);
        swipeRefresh.setRefreshing(false);
        try {
            if (!apiResult.success)
                return;

            List notifications = (List) apiResult.result;
            ((MainActivity) context).setNotificationCount(notifications.size());

            NotificationAdapter adapter = new NotificationAdapter(context, notifications);
            recycler.setLayoutManager(new LinearLayoutManager(context));
            recycler.setAdapter(adapter);
        } catch (Exception ex) {
            // Any failure while building the list is shown as a toast with the exception message,
            // and the previous adapter stays in place.
            ViewUtils.showToast(context, ex.getMessage());
        }
    }

    private void deleteNotifications() {
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResult(ApiResponse apiResult) {
                // The reload runs even when the call failed, so the list always reflects the
                // current server response.
                loadNotifications();
            }

            @Override
            public void onProgress(Integer progress) {
                CallbackHelper.onProgress(this, progress);
            }

            @Override
            public void onResponse(String message) {
            }
        };

        Notification2.markNotificationsSeen(context, callback);
    }

    private void bindViews() {
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.frg_notification_swipe_refresh);
        recycler = (RecyclerView) rootView.findViewById(R.id.frg_notification_recycle);
        deleteButton = (FloatingActionButton) rootView.findViewById(R.id.frg_notification_delete);

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteNotifications();
            }
        });

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Only a refresh shows the loader overlay here; `onNotificationsLoaded` hides it
                // again.
                ViewUtils.showView(rootView, R.id.component_loader_container);
                loadNotifications();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = LayoutInflater.from(context).inflate(R.layout.frg_notification, container, false);
        activity.setToolbarTitle(getString(R.string.page_title_notifications));

        bindViews();
        loadNotifications();

        return rootView;
    }
}

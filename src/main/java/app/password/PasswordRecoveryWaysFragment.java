/*
 * Shows which recovery channels an account has and sends a verification code through the chosen
 * one. The UserInfo given to newInstance is stored in the arguments under "param1" and read back
 * in onCreate. onViewCreated fills the email and mobile texts and, after a 150 ms delay, shows the
 * email card, the phone card, or the admin card when both are empty. Tapping email calls
 * sendRecovery(1) and tapping phone calls sendRecovery(2). The chosen id is kept in selectedWay so
 * handleSendResult can pick the next screen.
 */
package app.password;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.talsatra.app.talsatra.core.component.persian.PersianTextView;
import com.parse.R;

import app.fragment.BaseMainFragment;
import app.main.MainActivity;
import app.model.ApiResponse;
import app.model.UserInfo;
import app.model.User;
import app.callback.ResponseCallback;
import app.util2.ViewUtils;

public class PasswordRecoveryWaysFragment extends BaseMainFragment {

    private CardView emailCard;
    private CardView phoneCard;
    private CardView adminCard;
    private PersianTextView emailTxt;
    private PersianTextView phoneTxt;
    /**
     * Set only in onCreate, from the fragment arguments.
     */
    private UserInfo recoveryInfo;

    /**
     * Holds 0 until a card is tapped, then 1 for email or 2 for phone.
     */
    private int selectedWay = 0;
    /**
     * Created in onCreateView and used only for the delayed card reveal.
     */
    private Handler handler;


    private boolean checkSmsPermissions()
    {
        // Only the first missing permission is requested per call; the result is ignored by onCreateView, so
        // the screen works whether or not it is granted.
        int permission1 = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECEIVE_SMS);
        int permission2 = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_SMS);
        // Example: with RECEIVE_SMS granted and READ_SMS denied, this branch is skipped and
        // READ_SMS is requested with the same request code.
        if (permission1 != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{android.Manifest.permission.RECEIVE_SMS},
                    MainActivity.REQUEST_CODE_3);
            return false;
        }
        if (permission2 != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{android.Manifest.permission.READ_SMS},
                    MainActivity.REQUEST_CODE_3);
            return false;
        }

        return true;
    }

    public static PasswordRecoveryWaysFragment newInstance(UserInfo r) {
        PasswordRecoveryWaysFragment fragment = new PasswordRecoveryWaysFragment();
        Bundle args = new Bundle();
        // The key must match the one onCreate reads back, and UserInfo must be Serializable to be
        // stored this way.
        args.putSerializable("param1", r);
        fragment.setArguments(args);
        return fragment;
    }

    private void handleSendResult(ApiResponse r)
    {
        if(!isAdded())
            return;

        if(r.success)
        {
            // Way 2 (phone) opens the change-password screen. Any other way is treated as email: a
            // toast is shown and two back-stack entries are popped.
            if(this.selectedWay==2)
            {
                activity.showChangePassword();
            }
            else {
                ViewUtils.showToast(getContext(), getString(R.string.emailRecoveryString));
                activity.popBackStack(2);
            }
        }
        else {
            // Only the generic message is shown here; the server's error list is not read.
            ViewUtils.showToast(getContext(), getString(R.string.errorSendData));
        }


        // Skips touching the cards when isAdded() is false, because navigation above may already have
        // moved away from this screen.
        if(!isAdded())
            return;
        phoneCard.setEnabled(true);
        emailCard.setEnabled(true);
    }

    private void sendRecovery(final int areaId)
    {
        // Both cards stay disabled until handleSendResult re-enables them, blocking another tap
        // while a request runs.
        phoneCard.setEnabled(false);
        emailCard.setEnabled(false);

        this.selectedWay = areaId;
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResult(ApiResponse result) {
                handleSendResult(result);
            }

            @Override
            public void onResponse(String response) {

            }
        };
        // recoveryInfo.getLabel() identifies the account, and areaId picks the channel: 1 for
        // email, 2 for phone.
        User.sendVerificationCode(recoveryInfo.getLabel(), areaId, context, callback);
    }


    private void populateRecoveryInfo()
    {
        // Texts are set only for non-null values; card visibility is decided later, in the delayed
        // runnable.
        if(recoveryInfo.getMobile()!=null)
            phoneTxt.setText(recoveryInfo.getMobile());
        if(recoveryInfo.getEmail()!=null)
            emailTxt.setText(recoveryInfo.getEmail());

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The admin card appears only when both email and mobile are empty strings.
                // Otherwise each non-empty channel shows its own card.
                if(recoveryInfo.getEmail().equals("") && recoveryInfo.getMobile().equals(""))
                    adminCard.setVisibility(View.VISIBLE);
                else {

                    if(!recoveryInfo.getEmail().equals(""))
                        emailCard.setVisibility(View.VISIBLE);


                    if(!recoveryInfo.getMobile().equals(""))
                        phoneCard.setVisibility(View.VISIBLE);
                }

            }
        }, 150);

    }


    public PasswordRecoveryWaysFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Cast back from the Serializable stored by newInstance.
            recoveryInfo = (UserInfo) getArguments().getSerializable("param1");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        handler = new Handler();
        View rootView = inflater.inflate(R.layout.fragment_frg_password_recovery_ways, container, false);
        activity.setToolbarTitle(getString(R.string.recoveryWays));
        emailCard = rootView.findViewById(R.id.recoveryByEmail);
        phoneCard = rootView.findViewById(R.id.recoveryByPhone);
        adminCard = rootView.findViewById(R.id.recoveryByAdmin);
        emailTxt = rootView.findViewById(R.id.emailTxt);
        phoneTxt = rootView.findViewById(R.id.phoneNumberTxt);

        checkSmsPermissions();
        return rootView;
    }


    @Override
    public void onDetach() {
        super.onDetach();

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        populateRecoveryInfo();

        emailCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendRecovery(1);
            }
        });

        phoneCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendRecovery(2);
            }
        });


    }
}

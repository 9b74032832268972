package register;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * Runs registration inside com.parse.R.id.main: RegisterFragment first, then ActivationFragment.
 * Once activation succeeds, it forwards the stored credentials to RegisterHostListener.
 */
public class RegisterHostFragment extends Fragment implements RegisterFragment.RegisterListener, ActivationFragment.ActivationListener {

    //region Fields

    private String username;
    private String password;

    private String firstArgument;
    private String secondArgument;

    private RegisterHostListener loginListener;
    //endregion

    //region System Calls
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (e1() instanceof RegisterHostListener) {
            loginListener = (RegisterHostListener) e1();
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void O1(Bundle savedInstanceState) {
        super.O1(savedInstanceState);
        if (Q0() != null) {
            // Both values stay null when Q0() returns null.
            firstArgument = Q0().getString("param1");
            secondArgument = Q0().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(com.parse.R.layout.fragment_frg_dialog_register_page, container, false);

        // This runs on every onCreateView, so each new view gets a fresh RegisterFragment named
        // "registerFrg".
        R0()
                .l()
                .s(com.parse.R.id.main, new RegisterFragment())
                .h("registerFrg")
                .j();
        return view;
    }

    @Override
    public void W1() {
        super.W1();
        loginListener = null;
    }

    //endregion

    //region Override Methods

    @Override
    public void onActivated() {
        // Sends whatever setCredentials last stored, or null for both if it was never called.
        loginListener.register(username, password);
        R0().Y0();
    }

    @Override
    public void showActivation(String mobile) {
        ActivationFragment activationFragment = new ActivationFragment();
        // Set before the fragment is passed on, because ActivationFragment sends mobile with the
        // code.
        activationFragment.setMobile(mobile);
        R0()
                .l()
                .s(com.parse.R.id.main, activationFragment)
                .h("activeMobileFrg")
                .j();
    }

    @Override
    public void setCredentials(String username, String password) {
        this.username = username;
        this.password = password;
    }
    //endregion

    //region Interfaces
    public interface RegisterHostListener {
        void register(String username, String password);
    }
    //endregion

}

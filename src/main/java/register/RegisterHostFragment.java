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
        if (getParentFragment() instanceof RegisterHostListener) {
            loginListener = (RegisterHostListener) getParentFragment();
        } else if (context instanceof RegisterHostListener) {
            // Hosted straight by the activity (MainActivity.showRegister).
            loginListener = (RegisterHostListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Both values stay null when getArguments() returns null.
            firstArgument = getArguments().getString("param1");
            secondArgument = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(com.parse.R.layout.fragment_frg_dialog_register_page, container, false);

        // A fresh RegisterFragment named "registerFrg" is added only when no child fragment is
        // already shown in the container.
        if (getChildFragmentManager().findFragmentById(com.parse.R.id.main) == null) {
            getChildFragmentManager()
                    .beginTransaction()
                    .replace(com.parse.R.id.main, new RegisterFragment())
                    .addToBackStack("registerFrg")
                    .commit();
        }
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        loginListener = null;
    }

    //endregion

    //region Override Methods

    @Override
    public void onActivated() {
        // Sends whatever onRegisterAttempt last stored, or null for both if it was never called.
        loginListener.register(username, password);
        getChildFragmentManager().popBackStackImmediate();
    }

    @Override
    public void onRegisterSuccess(String mobile) {
        ActivationFragment activationFragment = new ActivationFragment();
        // Set before the fragment is passed on, because ActivationFragment sends mobile with the
        // code.
        activationFragment.setMobile(mobile);
        getChildFragmentManager()
                .beginTransaction()
                .replace(com.parse.R.id.main, activationFragment)
                .addToBackStack("activeMobileFrg")
                .commit();
    }

    @Override
    public void onRegisterAttempt(String username, String password) {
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

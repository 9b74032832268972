/*
 * Builds and submits a sign-up form whose extra fields come from a server list of ProductCode
 * entries. onCreateView binds the fixed inputs, then loadRegisterFields fetches the codes and
 * buildFormFields adds one control per recognised code; codes 3 to 15 become views whose id is the
 * code itself, while codes 1 and 2 only relabel the fixed email and mobile inputs. Focus listeners
 * and server checks set boolean flags that validateForm reads before submitRegister gathers every
 * value into ContentValues and calls User.updateProfile. Toggling the partner checkbox reruns
 * buildFormFields(false), which rewrites hints only, and the parent fragment, as RegisterListener,
 * hears the attempt and the success.
 */
package register;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.talsatra.app.talsatra.core.component.persian.PersianButton;
import com.talsatra.app.talsatra.core.component.persian.PersianText;
import com.talsatra.app.talsatra.core.component.persian.PersianTextView;
import com.google.android.material.textfield.TextInputLayout;
import com.parse.R;

import app.model.SpinnerItem;
import app.model.Province;
import app.model.Province2;
import app.model.User;
import app.model.Company;
import app.model.ProductCode;
import app.model.ApiResponse;
import app.model.Department;

import app.adapter.SpinnerItemAdapter;

import app.fragment.BaseMainFragment;
import app.callback.CallbackHelper;
import app.callback.ResponseCallback;
import ir.hamsaa.persiandatepicker.PersianDatePickerDialog;
import app.util2.ViewUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves as the click listener for exactly two views, the submit button and the law text, and
 * onClick tells them apart by view id.
 */
public class RegisterFragment extends BaseMainFragment implements View.OnClickListener {
    /**
     * Parent LinearLayout that receives each control buildFormFields creates, in the order the
     * codes arrive from the server, followed by the law row when that is shown.
     */
    private LinearLayout containerLayout;
    /**
     * Holds the partner checkbox; bindViews hides it when the cached company has
     * settingPartnerDisable set.
     */
    private RelativeLayout partnerContainer;
    /**
     * Inputs inflated from the layout rather than built from codes; validateForm and
     * submitRegister read their text directly.
     */
    private PersianText nameText, emailText, usernameText, mobileText, passwordText, passwordConfirmText;
    /**
     * Null until ProductCode.fetchCodes succeeds. buildFormFields returns early and validateForm
     * refuses the form while it is null, and submitRegister walks it only after validateForm has
     * passed.
     */
    private List<ProductCode> registerFields;

    /**
     * The city spinner of code 7, which is the view given id 7, so every lookup of id 7 in
     * validateForm and submitRegister reads the city rather than the province; loadCities swaps
     * its adapter each time a province is chosen.
     */
    private Spinner cityStateSpinner;

    /**
     * View ids for the law row. They differ from the field codes 1 to 15 used as ids and from the
     * offset ids 10007 and 58796, so lookups by code never reach the law views; validateForm uses
     * findViewById(lawCheckBoxId) to learn whether the row was built.
     */
    private final int lawCheckBoxId = 1000;
    private final int lawTextId = 1001;

    /**
     * Its text and click listener are swapped while a registration request is in flight, and
     * onRegisterResult restores both.
     */
    private PersianButton submitButton;
    /**
     * Its checked state decides, in hints and in validation, whether a field's requiredForPartner
     * or its required value applies.
     */
    private CheckBox partnerCheckBox;

    /**
     * Flags shared by focus listeners, server callbacks, buildFormFields and validateForm.
     * emailValid, mobileValid and nationalCodeValid start true, so an untouched field passes until
     * something marks it bad; usernameValid and passwordValid start false, so their fields must
     * pass a check at least once before the form is accepted.
     */
    private boolean emailValid = true;
    /**
     * emailRequired records that code 1 is required for ordinary users and emailRequiredChecked
     * that it is required for partners; validateEmail picks one by the partner checkbox to decide
     * whether an empty address is allowed.
     */
    private boolean emailRequired = false;
    private boolean emailRequiredChecked = false;
    private boolean mobileRequired = false;
    private boolean usernameValid = false;
    /**
     * Set when the username check fails. While it is set, every edit of the username reruns the
     * check, and validateForm rejects the form with the used-before message ahead of the other
     * flags.
     */
    private boolean usernameTaken = false;
    private boolean mobileValid = true;
    private boolean passwordValid = false;
    private boolean lawAccepted = false;
    /**
     * addressFilled follows whether the code 10 address box holds text, and stateSelected whether
     * a city with a non-zero id is chosen; validateForm uses each one to make the other field
     * required.
     */
    private boolean addressFilled;
    private boolean stateSelected;
    private boolean nationalCodeValid = true;

    /**
     * Cached company loaded in onCreateView before bindViews reads it. When it is null, or
     * mergeUsernameMobile is false, the username and mobile stay separate inputs with separate
     * checks.
     */
    private Company appConfig = null;

    /**
     * Implemented by the parent fragment. onRegisterAttempt receives the username and password
     * just before the profile request is sent, and onRegisterSuccess receives the mobile text once
     * the server reports success.
     */
    public interface RegisterListener {
        void onRegisterSuccess(String mobile);

        void onRegisterAttempt(String user, String pass);
    }

    /**
     * Assigned in onAttach and cleared in onDetach.
     */
    private RegisterListener listener;

    public RegisterFragment() {

    }

    /**
     * Takes the listener from the parent fragment rather than from the hosting activity; with no
     * parent fragment, or one that does not implement RegisterListener, attaching throws a
     * RuntimeException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (getParentFragment() instanceof RegisterListener) {
            listener = (RegisterListener) getParentFragment();
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Order matters here: appConfig must be loaded before bindViews, which reads it to merge
     * username and mobile, and the views must be bound before the field fetch, whose callback
     * reads partnerCheckBox and fills containerLayout. context and rootView are inherited from
     * BaseMainFragment.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        appConfig = Company.loadCachedCompany(context);

        rootView = LayoutInflater.from(context)
                .inflate(R.layout.frg_register, container, false);

        bindViews();

        loadRegisterFields();

        return rootView;
    }

    /**
     * Callbacks that can arrive after detaching check isAdded() first, so they return before
     * reaching the cleared listener.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Requests the field list once per view creation. On success the list is stored and every
     * control is built; on failure only the first server error is shown, and nothing is shown when
     * the error list is empty.
     */
    private void loadRegisterFields() {
        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void onResult(ApiResponse response) {
                // Replies that arrive once isAdded() reports false are dropped before any view is
                // touched.
                if (!isAdded()) return;

                if (response.success) {
                    // The cast is unchecked; every later pass treats the elements as ProductCode
                    // entries with code, description, required and requiredForPartner.
                    registerFields = (List<ProductCode>) response.result;

                    buildFormFields(true);

                } else {
                    if (response.errors.size() > 0) {
                        String errorMessage = response.errors.get(0);
                        ViewUtils.showToast(context, errorMessage);
                    }
                }
            }

            // Status codes are handed to CallbackHelper together with this callback; every
            // callback in this class follows the same pattern.
            @Override
            public void onCode(Integer status) {
                CallbackHelper.handleCode(this, status);
            }

            @Override
            public void onResponse(String message) {

            }
        };

        ProductCode.fetchCodes(context, responseCallback);
    }

    /**
     * With buildAll true, creates a control for each recognised code in list order and appends the
     * law row; with false, it only rewrites hints, labels and adapters on controls already
     * present, found by view id. Codes outside 1 to 15 are ignored. Each hint is the base label,
     * then " - description" when the description is non-empty, then the require marker when the
     * field is required for the current partner state.
     */
    private void buildFormFields(boolean buildAll) {
        // The first return covers calls before the codes arrive, such as a partner toggle made
        // early; the second covers calls after the fragment has left its activity, where getString
        // would throw.
        if (registerFields == null) return;
        if (!isAdded()) return;

        // Read once for the whole pass. A field with required true and requiredForPartner false,
        // for example, shows the require marker only while the checkbox is clear.
        boolean checked = partnerCheckBox.isChecked();

        // Margin and padding sizes in pixels, reused by every control built below.
        int horizontalSpace = (int) ViewUtils.dpToPx(context,
                5);
        int padding = (int) ViewUtils.dpToPx(context, 7);

        for (ProductCode field : registerFields) {
            if (field.code == 1) {
                // With description "work" the hint becomes the email label, " - ", then "work"; an
                // empty description leaves just the label. Every later code builds its hint the
                // same way.
                String hint = field.description.equalsIgnoreCase("") ? getString(R.string.email) :
                        String.format("%s - %s", getString(R.string.email), field.description);

                // Partner state picks which flag records the requirement, and either way
                // emailValid drops to false so an empty required address fails until validateEmail
                // accepts a value.
                if (checked) {
                    if (field.requiredForPartner) {
                        hint += String.format(" %s", getString(R.string.require));

                        emailValid = false;
                        emailRequiredChecked = true;
                    }
                } else if (field.required) {
                    hint += String.format(" %s", getString(R.string.require));

                    emailValid = false;
                    emailRequired = true;
                }

                emailText.setHint(hint);
            }

            if (field.code == 2) {
                // The required and requiredForPartner values of code 2 do not change this hint,
                // although validateForm still reads them when deciding whether an empty mobile
                // fails.
                String hint = field.description.equalsIgnoreCase("") ? getString(R.string.mobile) :
                        String.format("%s - %s", getString(R.string.mobile), field.description);

                // Mobile is always required
                hint += String.format(" %s", getString(R.string.require));

                mobileText.setHint(hint);
            }

            if (field.code == 3) {
                String hint = field.description.equalsIgnoreCase("") ? getString(R.string.phone) :
                        String.format("%s - %s", getString(R.string.phone), field.description);

                if (checked) {
                    if (field.requiredForPartner) {
                        hint += String.format(" %s", getString(R.string.require));
                    }
                } else if (field.required) {
                    hint += String.format(" %s", getString(R.string.require));
                }

                // The phone input gets a phone keyboard and right-aligned text, and view id 3 is
                // what validateForm and submitRegister look up. In the hint-only pass a missing
                // view is skipped, not created, so a field absent on the first build stays absent.
                if (buildAll) {
                    PersianText field1 = new PersianText(context);
                    field1.setId(field.code);
                    field1.setHint(hint);
                    field1.setInputType(InputType.TYPE_CLASS_PHONE);
                    field1.setTextSize(12);
                    field1.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                    field1.setPadding(padding, padding, padding, padding);
                    field1.setBackgroundResource(R.drawable.background_border_gray);
                    // Adding with width and height makes the LinearLayout create
                    // LinearLayout.LayoutParams for the child, which is why the cast below holds;
                    // margins are then set and reapplied with setLayoutParams.
                    containerLayout.addView(field1, ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);

                    LinearLayout.LayoutParams layoutParams =
                            (LinearLayout.LayoutParams) field1.getLayoutParams();
                    layoutParams.rightMargin = horizontalSpace;
                    layoutParams.topMargin = horizontalSpace;
                    layoutParams.leftMargin = horizontalSpace;
                    layoutParams.bottomMargin = horizontalSpace;
                    field1.setLayoutParams(layoutParams);
                } else {
                    PersianText field1 = rootView.findViewById(field.code);
                    if (field1 != null) {
                        field1.setHint(hint);
                    }
                }
            }

            if (field.code == 4) {
                // The office field uses plain text input and default gravity, unlike the phone
                // fields.
                String hint = field.description.equalsIgnoreCase("") ? getString(R.string.office) :
                        String.format("%s - %s", getString(R.string.office), field.description);

                if (checked) {
                    if (field.requiredForPartner) {
                        hint += " " + getString(R.string.require);
                    }
                } else if (field.required) {
                    hint += " " + getString(R.string.require);
                }

                if (buildAll) {
                    PersianText field1 = new PersianText(context);
                    field1.setId(field.code);
                    field1.setHint(hint);
                    field1.setInputType(InputType.TYPE_CLASS_TEXT);
                    field1.setTextSize(12);
                    field1.setPadding(padding, padding, padding, padding);
                    field1.setBackgroundResource(R.drawable.background_border_gray);
                    containerLayout.addView(field1, ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);

                    LinearLayout.LayoutParams layoutParams =
                            (LinearLayout.LayoutParams) field1.getLayoutParams();
                    layoutParams.rightMargin = horizontalSpace;
                    layoutParams.topMargin = horizontalSpace;
                    layoutParams.leftMargin = horizontalSpace;
                    layoutParams.bottomMargin = horizontalSpace;
                    field1.setLayoutParams(layoutParams);
                } else {
                    PersianText field1 = rootView.findViewById(field.code);
                    if (field1 != null) {
                        field1.setHint(hint);
                    }
                }
            }

            if (field.code == 5) {
                String hint = field.description.equalsIgnoreCase("") ? getString(R.string.postal_code) :
                        String.format("%s - %s", getString(R.string.postal_code), field.description);

                if (checked) {
                    if (field.requiredForPartner) {
                        hint += " " + getString(R.string.require);
                    }
                } else if (field.required) {
                    hint += " " + getString(R.string.require);
                }

                if (buildAll) {
                    PersianText field1 = new PersianText(context);
                    field1.setId(field.code);
                    field1.setHint(hint);
                    // Numeric keyboard for the postal code; validateForm checks this value only
                    // for emptiness.
                    field1.setInputType(InputType.TYPE_CLASS_NUMBER);
                    field1.setTextSize(12);
                    field1.setPadding(padding, padding, padding, padding);
                    field1.setBackgroundResource(R.drawable.background_border_gray);
                    containerLayout.addView(field1, ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);

                    LinearLayout.LayoutParams layoutParams =
                            (LinearLayout.LayoutParams) field1.getLayoutParams();
                    layoutParams.rightMargin = horizontalSpace;
                    layoutParams.topMargin = horizontalSpace;
                    layoutParams.leftMargin = horizontalSpace;
                    layoutParams.bottomMargin = horizontalSpace;
                    field1.setLayoutParams(layoutParams);
                } else {
                    PersianText field1 = rootView.findViewById(field.code);
                    if (field1 != null) {
                        field1.setHint(hint);
                    }
                }
            }

            if (field.code == 6) {
                List<SpinnerItem> items = new ArrayList<>();

                // Gender entries: the placeholder has id 0 (what validateForm rejects when gender is
                // required), and the choices have ids 2 and 3 with keys "1" and "2". submitRegister
                // sends the selected id, not the key.
                SpinnerItem genderItem = new SpinnerItem();
                genderItem.id = 0;
                genderItem.key = getString(R.string.gender);

                String hint = field.description.equalsIgnoreCase("") ? getString(R.string.gender) :
                        String.format("%s - %s", getString(R.string.gender), field.description);
                if (checked) {
                    if (field.requiredForPartner) {
                        hint += " " + getString(R.string.require);
                    }
                } else if (field.required) {
                    hint += " " + getString(R.string.require);
                }
                // The placeholder row carries the full hint, so the require marker appears inside
                // the spinner itself rather than in a separate label.
                genderItem.label = hint;

                SpinnerItem genderItem1 = new SpinnerItem();
                genderItem1.id = 2;
                genderItem1.key = String.valueOf(1);
                genderItem1.label = getString(R.string.male);

                SpinnerItem genderItem2 = new SpinnerItem();
                genderItem2.id = 3;
                genderItem2.key = String.valueOf(2);
                genderItem2.label = getString(R.string.female);

                items.add(genderItem);
                items.add(genderItem1);
                items.add(genderItem2);

                // A new adapter is made on every pass, so the hint-only pass also rebuilds the
                // three entries with the updated placeholder label.
                SpinnerItemAdapter adapter = new SpinnerItemAdapter(context, items);

                if (buildAll) {
                    Spinner field1 = new Spinner(context);
                    field1.setId(field.code);
                    field1.setBackgroundResource(R.drawable.background_border_gray);
                    field1.setPadding(padding, padding, padding, padding);
                    field1.setAdapter(adapter);
                    containerLayout.addView(field1, ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);

                    LinearLayout.LayoutParams layoutParams =
                            (LinearLayout.LayoutParams) field1.getLayoutParams();
                    layoutParams.rightMargin = horizontalSpace;
                    layoutParams.topMargin = horizontalSpace;
                    layoutParams.leftMargin = horizontalSpace;
                    layoutParams.bottomMargin = horizontalSpace;
                    field1.setLayoutParams(layoutParams);
                } else {
                    // A fresh adapter replaces the old one so the placeholder row shows the new
                    // hint.
                    Spinner field1 = rootView.findViewById(field.code);
                    if (field1 != null) {
                        field1.setAdapter(adapter);
                    }
                }
            }

            // Code 7 builds a label above a row of two spinners, one for the province and one for
            // the city. Only the city spinner gets view id 7; the province spinner has no id and
            // is reached only through the callback below.
            if (field.code == 7) {
                String hint = field.description.equalsIgnoreCase("") ? getString(R.string.select_city_state) :
                        String.format("%s - %s", getString(R.string.select_city_state), field.description);
                if (checked) {
                    if (field.requiredForPartner) {
                        hint += " " + getString(R.string.require);
                    }
                } else if (field.required) {
                    hint += " " + getString(R.string.require);
                }

                if (buildAll) {
                    Spinner stateSpinner = new Spinner(context);
                    stateSpinner.setPadding(padding, padding, padding, padding);
                    stateSpinner.setBackgroundResource(R.drawable.background_border_gray);

                    LinearLayout spinnerContainer = new LinearLayout(context);
                    // With a weight sum of 2 and each spinner at weight 1 and width 0, each
                    // spinner takes half of the row.
                    spinnerContainer.setWeightSum(2);

                    cityStateSpinner = new Spinner(context);
                    cityStateSpinner.setPadding(padding, padding, padding, padding);
                    cityStateSpinner.setBackgroundResource(R.drawable.background_border_gray);
                    cityStateSpinner.setId(7);
                    // The 0 here is the width, so the weights alone divide the row; the city
                    // spinner is added first and the province second, so the city comes first in
                    // layout order.
                    spinnerContainer.addView(cityStateSpinner, 0, ViewGroup.LayoutParams.WRAP_CONTENT);
                    spinnerContainer.addView(stateSpinner, 0, ViewGroup.LayoutParams.WRAP_CONTENT);

                    LinearLayout.LayoutParams layoutParams1 =
                            (LinearLayout.LayoutParams) stateSpinner.getLayoutParams();
                    layoutParams1.rightMargin = horizontalSpace;
                    layoutParams1.topMargin = horizontalSpace;
                    layoutParams1.leftMargin = horizontalSpace;
                    layoutParams1.bottomMargin = horizontalSpace;
                    layoutParams1.weight = 1;

                    LinearLayout.LayoutParams layoutParams2 =
                            (LinearLayout.LayoutParams) cityStateSpinner.getLayoutParams();
                    layoutParams2.rightMargin = horizontalSpace;
                    layoutParams2.topMargin = horizontalSpace;
                    layoutParams2.leftMargin = horizontalSpace;
                    layoutParams2.bottomMargin = horizontalSpace;
                    layoutParams2.weight = 1;

                    stateSpinner.setLayoutParams(layoutParams1);
                    cityStateSpinner.setLayoutParams(layoutParams2);

                    LinearLayout container = new LinearLayout(context);
                    container.setOrientation(LinearLayout.VERTICAL);

                    PersianTextView label = new PersianTextView(context);
                    label.setText(hint);
                    label.setGravity(Gravity.RIGHT);
                    // For code 7 this id is 7 + 58789 = 58796, which the hint-only pass uses to
                    // find and relabel the label.
                    label.setId(field.code + 58789);
                    container.addView(label);

                    LinearLayout.LayoutParams layoutParams3 =
                            (LinearLayout.LayoutParams) label.getLayoutParams();
                    layoutParams3.gravity = Gravity.RIGHT;
                    layoutParams3.rightMargin = horizontalSpace;
                    layoutParams3.topMargin = horizontalSpace;
                    layoutParams3.leftMargin = horizontalSpace;
                    layoutParams3.bottomMargin = horizontalSpace;
                    label.setLayoutParams(layoutParams3);

                    container.addView(spinnerContainer);

                    containerLayout.addView(container, ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);

                    // Fills the province spinner once the province list arrives; the spinner stays
                    // without an adapter until then.
                    ResponseCallback responseCallback = new ResponseCallback() {
                        @Override
                        public void onResult(ApiResponse response) {
                            if (!isAdded()) return;

                            if (response.success) {
                                List<Province> provinces = (List<Province>) response.result;

                                List<SpinnerItem> items = new ArrayList<>();

                                // Placeholder with id 0, so selecting it reaches loadCities(0),
                                // which empties the city spinner.
                                SpinnerItem stateItem = new SpinnerItem();
                                stateItem.id = 0;
                                stateItem.key = getString(R.string.state);
                                stateItem.label = getString(R.string.state);
                                items.add(stateItem);

                                // Each province id doubles as its key string; a province with id
                                // 12 gets key "12".
                                for (Province province : provinces) {
                                    SpinnerItem item = new SpinnerItem();
                                    item.id = province.id;
                                    item.key = String.valueOf(item.id);
                                    item.label = province.name;
                                    items.add(item);
                                }

                                SpinnerItemAdapter stateAdapter = new SpinnerItemAdapter(context, items);
                                stateSpinner.setAdapter(stateAdapter);
                                // Every selection, including the placeholder at position 0, loads
                                // the cities of the chosen province into the city spinner.
                                stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                        SpinnerItem item = stateAdapter.getItem(position);
                                        loadCities(item.id);
                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> parent) {

                                    }
                                });
                            } else {
                                if (response.errors.size() > 0) {
                                    String error = response.errors.get(0);
                                    ViewUtils.showToast(context, error);
                                }
                            }
                        }

                        @Override
                        public void onCode(Integer status) {
                            CallbackHelper.handleCode(this, status);
                        }

                        @Override
                        public void onResponse(String message) {

                        }
                    };

                    Province.fetchAll(context, responseCallback);
                } else {
                    // Only the label changes on the hint-only pass; the spinners and their
                    // contents stay as they are.
                    PersianTextView label = rootView.findViewById(field.code + 58789);
                    if (label != null) {
                        label.setText(hint);
                    }
                }

            }

            if (field.code == 8) {
                String hint = field.description.equalsIgnoreCase("") ? getString(R.string.birthday) :
                        String.format("%s - %s", getString(R.string.birthday), field.description);
                if (checked) {
                    if (field.requiredForPartner) {
                        hint += " " + getString(R.string.require);
                    }
                } else if (field.required) {
                    hint += " " + getString(R.string.require);
                }

                if (buildAll) {
                    // The text field sits inside a TextInputLayout whose id is 8 + 9999 = 10007,
                    // so the hint-only pass can find the wrapper as well as the field.
                    TextInputLayout field1Parent = new TextInputLayout(context);
                    PersianText field1 = new PersianText(context);
                    field1.setId(field.code);
                    field1Parent.setId(field.code + 9999);
                    field1.setHint(hint);

                    LinearLayout container = new LinearLayout(context);
                    container.setOrientation(LinearLayout.HORIZONTAL);
                    // A weight sum of 10 split as 8 for the field and 2 for the button gives the
                    // date box four fifths of the row and the button one fifth.
                    container.setWeightSum(10);

                    // The box is disabled, so its text changes only through the date picker below.
                    field1.setEnabled(false);
                    field1.setTextSize(12);
                    field1.setPadding(padding, padding, padding, padding);
                    field1Parent.addView(field1, ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);

                    PersianButton selectDateButton = new PersianButton(context);
                    selectDateButton.setText(getString(R.string.select_date));
                    selectDateButton.setTextColor(ContextCompat.getColor(context,
                            R.color.white));
                    selectDateButton.setBackgroundResource(R.drawable.file_option_background);
                    selectDateButton.setTextSize(12);
                    selectDateButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Each tap opens a new picker dialog, and the chosen date is written
                            // into field1 captured from this pass.
                            new PersianDatePickerDialog(context)
                                    .setPositiveButtonString(getString(R.string.ok))
                                    .setNegativeButton(getString(R.string.canceled))
                                    .setTodayButton(getString(R.string.today))
                                    .setTodayButtonVisible(true)
                                    .setMaxYear(-1)
                                    .setMinYear(1300)
                                    .setActionTextColor(Color.GRAY)
                                    .setListener(new ir.hamsaa.persiandatepicker.api.PersianPickerListener() {
                                        @Override
                                        public void onDateSelected(ir.hamsaa.persiandatepicker.api.PersianPickerDate date) {
                                            // The picked date is written as three parts separated
                                            // by slashes: year/month/day.
                                            field1.setText(String.format("%s/%s/%s",
                                                    date.getPersianYear(), date.getPersianMonth(), date.getPersianDay()));
                                        }

                                        @Override
                                        public void onDismissed() {
                                        }
                                    })
                                    .show();
                        }
                    });

                    // Both children are added with width 0, so their weights, set below, decide
                    // their widths; the button is added first and the field second.
                    container.addView(selectDateButton, 0, ViewGroup.LayoutParams.WRAP_CONTENT);
                    container.addView(field1Parent, 0, ViewGroup.LayoutParams.WRAP_CONTENT);

                    containerLayout.addView(container, ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);

                    LinearLayout.LayoutParams layoutParams =
                            (LinearLayout.LayoutParams) field1Parent.getLayoutParams();
                    layoutParams.rightMargin = horizontalSpace;
                    layoutParams.topMargin = horizontalSpace;
                    layoutParams.leftMargin = horizontalSpace;
                    layoutParams.bottomMargin = horizontalSpace;
                    layoutParams.weight = 8;

                    LinearLayout.LayoutParams layoutParams1 =
                            (LinearLayout.LayoutParams) selectDateButton.getLayoutParams();
                    layoutParams1.rightMargin = horizontalSpace;
                    layoutParams1.topMargin = horizontalSpace;
                    layoutParams1.leftMargin = horizontalSpace;
                    layoutParams1.bottomMargin = horizontalSpace;
                    layoutParams1.weight = 2;

                    field1Parent.setLayoutParams(layoutParams);
                    selectDateButton.setLayoutParams(layoutParams1);
                } else {
                    PersianText field1 = rootView.findViewById(field.code);
                    if (field1 != null) {
                        field1.setHint("");
                        field1.setHint(hint);
                    }

                    // The wrapper's hint is refreshed along with the field's own hint, since both
                    // were set on the first build.
                    TextInputLayout field1Parent = rootView.findViewById(field.code + 9999);
                    if (field1Parent != null) {
                        field1Parent.setHint("");
                        field1Parent.setHint(hint);
                    }
                }
            }

            if (field.code == 9) {
                String hint = field.description.equalsIgnoreCase("") ? getString(R.string.occupation) :
                        String.format("%s - %s", getString(R.string.occupation), field.description);
                if (checked) {
                    if (field.requiredForPartner) {
                        hint += " " + getString(R.string.require);
                    }
                } else if (field.required) {
                    hint += " " + getString(R.string.require);
                }

                // Held in a final local so the departments callback, which may run later, can use
                // the hint computed in this pass.
                final String occupationLabel = hint;

                if (buildAll) {
                    Spinner field1 = new Spinner(context);
                    field1.setPadding(padding, padding, padding, padding);
                    field1.setBackgroundResource(R.drawable.background_border_gray);
                    field1.setId(field.code);
                    containerLayout.addView(field1, ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);

                    LinearLayout.LayoutParams layoutParams =
                            (LinearLayout.LayoutParams) field1.getLayoutParams();
                    layoutParams.rightMargin = horizontalSpace;
                    layoutParams.topMargin = horizontalSpace;
                    layoutParams.leftMargin = horizontalSpace;
                    layoutParams.bottomMargin = horizontalSpace;
                    field1.setLayoutParams(layoutParams);

                    ResponseCallback responseCallback = new ResponseCallback() {
                        @Override
                        public void onResult(ApiResponse response) {
                            // Both conditions share one test, so a failed request and a reply
                            // arriving after detaching both go to the error branch.
                            if (response.success && isAdded()) {
                                List<Department> departments = (List<Department>) response.result;

                                List<SpinnerItem> items = new ArrayList<>();

                                // Placeholder with id 0, which validateForm rejects when
                                // occupation is required.
                                SpinnerItem defaultItem = new SpinnerItem();
                                defaultItem.id = 0;
                                defaultItem.key = getString(R.string.occupation);
                                defaultItem.label = occupationLabel;
                                items.add(defaultItem);

                                for (Department department : departments) {
                                    SpinnerItem item = new SpinnerItem();
                                    item.id = department.id;
                                    item.key = String.valueOf(item.id);
                                    item.label = department.name;
                                    items.add(item);
                                }

                                // The spinner stays empty until departments arrive; submitRegister
                                // and validateForm catch the failure of reading a selection that
                                // does not exist.
                                SpinnerItemAdapter occupationAdapter = new SpinnerItemAdapter(
                                        context, items);
                                field1.setAdapter(occupationAdapter);
                            } else {
                                if (response.errors.size() > 0) {
                                    String error = response.errors.get(0);
                                    ViewUtils.showToast(context, error);
                                }
                            }
                        }

                        @Override
                        public void onCode(Integer status) {
                            CallbackHelper.handleCode(this, status);
                        }

                        @Override
                        public void onResponse(String message) {

                        }
                    };

                    Department.fetchDepartments(context, responseCallback);
                } else {
                    // The hint-only pass edits the first item's label in place and sets the same
                    // adapter again so the spinner redraws it. Before the departments arrive there
                    // is no adapter and nothing is changed.
                    Spinner field1 = rootView.findViewById(field.code);
                    if (field1 != null) {
                        SpinnerItemAdapter adapter = (SpinnerItemAdapter) field1.getAdapter();
                        if (adapter != null) {
                            List<SpinnerItem> items = adapter.getItems();
                            if (items.size() > 0) {
                                SpinnerItem item  = items.get(0);
                                item.label = occupationLabel;
                            }

                            field1.setAdapter(adapter);
                        }
                    }
                }
            }

            if (field.code == 10) {
                String hint = field.description.equalsIgnoreCase("") ? getString(R.string.address) :
                        String.format("%s - %s", getString(R.string.address), field.description);
                if (checked) {
                    if (field.requiredForPartner) {
                        hint += " " + getString(R.string.require);
                    }
                } else if (field.required) {
                    hint += " " + getString(R.string.require);
                }

                if (buildAll) {
                    PersianText field1 = new PersianText(context);
                    field1.setId(field.code);
                    field1.setHint(hint);
                    field1.setInputType(InputType.TYPE_CLASS_TEXT);
                    field1.setTextSize(12);
                    field1.setPadding(padding, padding, padding, padding);
                    field1.setBackgroundResource(R.drawable.background_border_gray);
                    field1.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            String text = s.toString();
                            // Any non-empty text, spaces included, counts as filled; for example a
                            // single space sets addressFilled and so makes the city required in
                            // validateForm.
                            addressFilled = !text.equals("");
                        }
                    });
                    containerLayout.addView(field1, ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);

                    LinearLayout.LayoutParams layoutParams =
                            (LinearLayout.LayoutParams) field1.getLayoutParams();
                    layoutParams.rightMargin = horizontalSpace;
                    layoutParams.topMargin = horizontalSpace;
                    layoutParams.leftMargin = horizontalSpace;
                    layoutParams.bottomMargin = horizontalSpace;
                    field1.setLayoutParams(layoutParams);
                } else {
                    PersianText field1 = rootView.findViewById(field.code);
                    if (field1 != null) {
                        field1.setHint(hint);
                    }
                }
            }

            if (field.code == 11) {
                // The national code starts valid while empty; validateForm checks whether it is
                // required. Each focus loss sets the flag from the entered value.
                if (buildAll) nationalCodeValid = true;

                String hint = field.description.equalsIgnoreCase("") ? getString(R.string.national_code) :
                        String.format("%s - %s", getString(R.string.national_code), field.description);
                if (checked) {
                    if (field.requiredForPartner) {
                        hint += " " + getString(R.string.require);
                    }
                } else if (field.required) {
                    hint += " " + getString(R.string.require);
                }

                if (buildAll) {
                    PersianText field1 = new PersianText(context);
                    field1.setId(field.code);
                    field1.setHint(hint);
                    field1.setInputType(InputType.TYPE_CLASS_NUMBER);
                    field1.setTextSize(12);
                    field1.setPadding(padding, padding, padding, padding);
                    field1.setBackgroundResource(R.drawable.background_border_gray);
                    field1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View view, boolean hasFocus) {
                            if (!hasFocus) {
                                String nationalCode = field1.getText().toString();
                                nationalCodeValid = nationalCode.equals("");

                                // Exactly 10 characters, all ASCII digits; for example
                                // "0012345678" passes, while "12345" or "00123456ab" shows a
                                // message and leaves nationalCodeValid false.
                                if (nationalCode.length() == 10) {
                                    Pattern r = Pattern.compile("^[0-9]+$");

                                    Matcher m = r.matcher(nationalCode);

                                    if (m.matches()) {
                                        nationalCodeValid = true;
                                    } else {
                                        ViewUtils.showToast(context, getString(
                                                R.string.error_national_malformed));
                                    }
                                } else if (!nationalCodeValid) {
                                    ViewUtils.showToast(context, getString(
                                            R.string.error_national_code_min_is_10));
                                }
                            }
                        }
                    });
                    containerLayout.addView(field1, ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);

                    LinearLayout.LayoutParams layoutParams =
                            (LinearLayout.LayoutParams) field1.getLayoutParams();
                    layoutParams.rightMargin = horizontalSpace;
                    layoutParams.topMargin = horizontalSpace;
                    layoutParams.leftMargin = horizontalSpace;
                    layoutParams.bottomMargin = horizontalSpace;
                    field1.setLayoutParams(layoutParams);
                } else {
                    PersianText field1 = rootView.findViewById(field.code);
                    if (field1 != null) {
                        field1.setHint(hint);
                    }
                }
            }

            if (field.code == 12) {
                String hint = field.description.equalsIgnoreCase("") ? getString(R.string.tel_2) :
                        String.format("%s - %s", getString(R.string.tel_2), field.description);
                if (checked) {
                    if (field.requiredForPartner) {
                        hint += " " + getString(R.string.require);
                    }
                } else if (field.required) {
                    hint += " " + getString(R.string.require);
                }

                if (buildAll) {
                    PersianText field1 = new PersianText(context);
                    field1.setId(field.code);
                    field1.setHint(hint);
                    // The second phone field is built like the first, with a phone keyboard and
                    // right-aligned text, under id 12.
                    field1.setInputType(InputType.TYPE_CLASS_PHONE);
                    field1.setTextSize(12);
                    field1.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                    field1.setPadding(padding, padding, padding, padding);
                    field1.setBackgroundResource(R.drawable.background_border_gray);
                    containerLayout.addView(field1, ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);

                    LinearLayout.LayoutParams layoutParams =
                            (LinearLayout.LayoutParams) field1.getLayoutParams();
                    layoutParams.rightMargin = horizontalSpace;
                    layoutParams.topMargin = horizontalSpace;
                    layoutParams.leftMargin = horizontalSpace;
                    layoutParams.bottomMargin = horizontalSpace;
                    field1.setLayoutParams(layoutParams);
                } else {
                    PersianText field1 = rootView.findViewById(field.code);
                    if (field1 != null) {
                        field1.setHint(hint);
                    }
                }
            }

            if (field.code == 13) {
                String hint = field.description.equalsIgnoreCase("") ? getString(R.string.tel_3) :
                        String.format("%s - %s", getString(R.string.tel_3), field.description);
                if (checked) {
                    if (field.requiredForPartner) {
                        hint += " " + getString(R.string.require);
                    }
                } else if (field.required) {
                    hint += " " + getString(R.string.require);
                }

                if (buildAll) {
                    PersianText field1 = new PersianText(context);
                    field1.setId(field.code);
                    field1.setHint(hint);
                    // The third phone field repeats the same setup under id 13.
                    field1.setInputType(InputType.TYPE_CLASS_PHONE);
                    field1.setTextSize(12);
                    field1.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                    field1.setPadding(padding, padding, padding, padding);
                    field1.setBackgroundResource(R.drawable.background_border_gray);
                    containerLayout.addView(field1, ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);

                    LinearLayout.LayoutParams layoutParams =
                            (LinearLayout.LayoutParams) field1.getLayoutParams();
                    layoutParams.rightMargin = horizontalSpace;
                    layoutParams.topMargin = horizontalSpace;
                    layoutParams.leftMargin = horizontalSpace;
                    layoutParams.bottomMargin = horizontalSpace;
                    field1.setLayoutParams(layoutParams);
                } else {
                    PersianText field1 = rootView.findViewById(field.code);
                    if (field1 != null) {
                        field1.setHint(hint);
                    }
                }
            }

            if (field.code == 14) {
                String hint = field.description.equalsIgnoreCase("") ? getString(R.string.method_acquainting) :
                        String.format("%s - %s", getString(R.string.method_acquainting), field.description);
                if (checked) {
                    if (field.requiredForPartner) {
                        hint += " " + getString(R.string.require);
                    }
                } else if (field.required) {
                    hint += " " + getString(R.string.require);
                }

                if (buildAll) {
                    PersianText field1 = new PersianText(context);
                    field1.setId(field.code);
                    field1.setHint(hint);
                    // Free text under id 14; validateForm checks it only for emptiness.
                    field1.setInputType(InputType.TYPE_CLASS_TEXT);
                    field1.setTextSize(12);
                    field1.setPadding(padding, padding, padding, padding);
                    field1.setBackgroundResource(R.drawable.background_border_gray);
                    containerLayout.addView(field1, ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);

                    LinearLayout.LayoutParams layoutParams =
                            (LinearLayout.LayoutParams) field1.getLayoutParams();
                    layoutParams.rightMargin = horizontalSpace;
                    layoutParams.topMargin = horizontalSpace;
                    layoutParams.leftMargin = horizontalSpace;
                    layoutParams.bottomMargin = horizontalSpace;
                    field1.setLayoutParams(layoutParams);
                } else {
                    PersianText field1 = rootView.findViewById(field.code);
                    if (field1 != null) {
                        field1.setHint(hint);
                    }
                }
            }

            if (field.code == 15) {
                String hint = field.description.equalsIgnoreCase("") ? getString(R.string.reagent_code) :
                        String.format("%s - %s", getString(R.string.reagent_code), field.description);
                if (checked) {
                    if (field.requiredForPartner) {
                        hint += " " + getString(R.string.require);
                    }
                } else if (field.required) {
                    hint += " " + getString(R.string.require);
                }

                if (buildAll) {
                    PersianText field1 = new PersianText(context);
                    field1.setId(field.code);
                    field1.setHint(hint);
                    // Free text under id 15; validateForm checks it only for emptiness, and
                    // submitRegister sends it under the key "15".
                    field1.setInputType(InputType.TYPE_CLASS_TEXT);
                    field1.setTextSize(12);
                    field1.setPadding(padding, padding, padding, padding);
                    field1.setBackgroundResource(R.drawable.background_border_gray);
                    containerLayout.addView(field1, ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);

                    LinearLayout.LayoutParams layoutParams =
                            (LinearLayout.LayoutParams) field1.getLayoutParams();
                    layoutParams.rightMargin = horizontalSpace;
                    layoutParams.topMargin = horizontalSpace;
                    layoutParams.leftMargin = horizontalSpace;
                    layoutParams.bottomMargin = horizontalSpace;
                    field1.setLayoutParams(layoutParams);
                } else {
                    PersianText field1 = rootView.findViewById(field.code);
                    if (field1 != null) {
                        field1.setHint(hint);
                    }
                }
            }
        }

        // Without a cached company, the law checkbox is never added, and validateForm then does
        // not require it.
        Company company = Company.loadCachedCompany(context);
        if (company == null) return;

        String lawLink = company.settingSiteLaw;
        // buildAll is part of the test, so the hint-only pass never adds a second law row.
        if (lawLink != null && !lawLink.equalsIgnoreCase("") && buildAll) {
            // Law views
            RelativeLayout container = new RelativeLayout(context);

            CheckBox lawCheckbox = new CheckBox(context);
            lawCheckbox.setId(lawCheckBoxId);

            container.addView(lawCheckbox);

            // lawAccepted follows the checkbox on each click, and validateForm reads it only when
            // the checkbox view exists.
            lawCheckbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    lawAccepted = lawCheckbox.isChecked();
                }
            });

            // Set layout param for checkbox
            RelativeLayout.LayoutParams lawCheckboxLP = (RelativeLayout.LayoutParams)
                    lawCheckbox.getLayoutParams();
            // The checkbox is pinned to the right edge and the text is placed to its left, so the
            // row reads from right to left.
            lawCheckboxLP.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            lawCheckboxLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            lawCheckboxLP.bottomMargin = horizontalSpace;
            lawCheckboxLP.leftMargin = horizontalSpace;
            lawCheckboxLP.topMargin = horizontalSpace;
            lawCheckboxLP.rightMargin = horizontalSpace;

            lawCheckbox.setLayoutParams(lawCheckboxLP);

            TextView lawText = new PersianTextView(context);
            lawText.setId(lawTextId);
            lawText.setText(getString(R.string.read_law));

            container.addView(lawText);

            // Set layout param for text
            RelativeLayout.LayoutParams lawTextLP = (RelativeLayout.LayoutParams)
                    lawText.getLayoutParams();
            lawTextLP.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            lawTextLP.addRule(RelativeLayout.LEFT_OF, lawCheckBoxId);
            lawTextLP.bottomMargin = horizontalSpace;
            lawTextLP.leftMargin = horizontalSpace;
            lawTextLP.topMargin = horizontalSpace;
            lawTextLP.rightMargin = horizontalSpace;

            lawText.setLayoutParams(lawTextLP);
            // A tap on the text goes to onClick, which opens the law page built from the cached
            // company.
            lawText.setOnClickListener(this);

            containerLayout.addView(container, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Loads the cities of the province with the given id into the city spinner. For id 0 the
     * spinner is emptied and stateSelected cleared first; the request below runs for every id,
     * including 0.
     */
    private void loadCities(int id) {
        if (id == 0) {
            // Set blank adapter for city
            SpinnerItemAdapter adapter = new SpinnerItemAdapter(
                    context, new ArrayList<>());
            cityStateSpinner.setAdapter(adapter);

            stateSelected = false;
        }

        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void onResult(ApiResponse response) {
                if (!isAdded()) return;

                if (response.success) {
                    List<Province2> cities = (List<Province2>) response.result;

                    List<SpinnerItem> items = new ArrayList<>();

                    // No placeholder is added to the city list, so when the list is non-empty the
                    // spinner starts on its first city.
                    for (Province2 city : cities) {
                        SpinnerItem item = new SpinnerItem();
                        item.id = city.id;
                        item.key = String.valueOf(item.id);
                        item.label = city.name;
                        items.add(item);
                    }

                    SpinnerItemAdapter adapter = new SpinnerItemAdapter(context, items);
                    // The selection listener is set before the adapter so that the initial
                    // selection also updates stateSelected.
                    cityStateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            SpinnerItem item = (SpinnerItem) parent.getSelectedItem();
                            // A city counts as selected only when its id is non-zero;
                            // stateSelected then makes the address required in validateForm.
                            stateSelected = item.id != 0;
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });
                    cityStateSpinner.setAdapter(adapter);
                } else {
                    if (response.errors.size() > 0) {
                        String error = response.errors.get(0);
                        ViewUtils.showToast(context, error);
                    }
                }
            }

            @Override
            public void onCode(Integer status) {
                CallbackHelper.handleCode(this, status);
            }

            @Override
            public void onResponse(String message) {
            }
        };

        Province2.fetchCities(id, context,
                responseCallback);
    }

    /**
     * Binds the fixed inputs, applies the username-mobile merge to their hints, and wires the
     * listeners that drive validation, the partner toggle and submission.
     */
    private void bindViews() {
        containerLayout = rootView.findViewById(R.id.frg_register_ll_container);
        partnerContainer = rootView.findViewById(R.id.frg_register_rl_container_partner);
        nameText = rootView.findViewById(R.id.frg_register_txt_name);
        emailText = rootView.findViewById(R.id.frg_register_txt_email);
        usernameText = rootView.findViewById(R.id.frg_register_txt_username);
        mobileText = rootView.findViewById(R.id.frg_register_txt_mobile);
        passwordText = rootView.findViewById(R.id.frg_register_txt_password);
        passwordConfirmText = rootView.findViewById(R.id.frg_register_txt_password_confirm);
        submitButton = rootView.findViewById(R.id.frg_register_btn_submit);
        partnerCheckBox = rootView.findViewById(R.id.frg_register_ch_partner);

        // With merged username and mobile, the username field is hidden and the mobile text
        // becomes the username in validateForm and submitRegister. appConfig is loaded before
        // this runs; a missing company means no merge.
        if (appConfig != null && appConfig.mergeUsernameMobile) {
            usernameText.setVisibility(View.GONE);

            // The merged mode appends the optional marker to the hint taken from the layout, since
            // only the mobile then identifies the user.
            String emailHint = emailText.getHint().toString() + getString(R.string.optional);
            emailText.setHint(emailHint);

            String mobileHint = mobileText.getHint().toString() +
                    String.format(" (%s)", getString(R.string.your_mobile_is_your_username));
            mobileText.setHint(mobileHint);
        }

        usernameText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // A taken username is checked again on every keystroke until a check succeeds and
            // clears usernameTaken.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (usernameTaken) {
                    checkUsernameAvailable(usernameText.getText().toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        partnerCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Rewrites hints for the new partner state without rebuilding any control, so
                // values already entered are kept.
                buildFormFields(false);
            }
        });

        // submitRegister removes this listener while a request runs, and onRegisterResult puts it
        // back.
        submitButton.setOnClickListener(this);

        usernameText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Each focus loss starts a format check and, for a well-formed name, a server
                // request.
                if (!hasFocus) {
                    validateUsername();
                }
            }
        });

        emailText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Email is checked on focus loss; a well-formed address also starts a server
                // request.
                if (!hasFocus) {
                    validateEmail();
                }
            }
        });

        passwordText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    String password = passwordText.getText().toString();

                    if (!password.equalsIgnoreCase("")) {
                        // At least 4 characters. An empty password leaves passwordValid unchanged,
                        // and a short one clears it and shows a message.
                        if (password.length() >= 4) {
                            passwordValid = true;
                        } else {
                            passwordValid = false;
                            ViewUtils.showToast(context, getString(
                                    R.string.error_password_min_is_4));
                        }
                    }
                }
            }
        });

        mobileText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Mobile is checked on focus loss; a well-formed number also starts a server
                // request.
                if (!hasFocus) {
                    validateMobile();
                }
            }
        });

        // The company is loaded again here, separately from appConfig, to decide whether the
        // partner option is shown.
        Company company = Company.loadCachedCompany(context);
        if (company != null) {
            if (company.settingPartnerDisable) {
                partnerContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sends the registration only after validateForm passes, building ContentValues from the fixed
     * inputs and then one entry per extra field keyed by its code as a string. Any failure reading
     * a spinner shows the register-failed message and stops before the request is sent.
     */
    private void submitRegister() {
        if (!validateForm()) return;

        String name = nameText.getText().toString();
        // In merged mode the mobile text is sent as the username, matching the check in
        // validateForm.
        String username = appConfig != null && appConfig.mergeUsernameMobile
                ? mobileText.getText().toString()
                : usernameText.getText().toString();
        String mobile = mobileText.getText().toString();
        String email = emailText.getText().toString();
        String password = passwordText.getText().toString();
        String confirmPassword = passwordConfirmText.getText().toString();
        boolean isPartner = partnerCheckBox.isChecked();

        ContentValues fields = new ContentValues();
        fields.put("name", name);
        fields.put("username", username);
        fields.put("password", password);
        fields.put("email", email);
        fields.put("mobile", mobile);
        // The partner choice is sent as 1 when checked and 0 otherwise.
        fields.put("is_partner", isPartner ? 1 : 0);

        // Add other fields
        for (ProductCode field : registerFields) {
            // Codes 1 and 2 are skipped because email and mobile were already added above.
            if (field.code != 1
                    && field.code != 2) {
                if (field.code == 7) {
                    try {
                        // Id 7 is the city spinner, so the city id is sent under the key "7"; when
                        // no city is selected the key is left out.
                        Spinner spinner = rootView.findViewById(7);
                        SpinnerItem item = (SpinnerItem) spinner.getSelectedItem();
                        if (item != null) {
                            fields.put(String.valueOf(field.code), item.id);
                        }

                    } catch (Exception e) {
                        ViewUtils.showToast(context,
                                getString(R.string.error_register_failed));
                        return;
                    }
                } else if (field.code == 6) {
                    try {
                        // The gender id is sent, not its key: male gives 2, female 3, and the
                        // placeholder 0.
                        Spinner spinner = rootView.findViewById(6);
                        SpinnerItem item = (SpinnerItem) spinner.getSelectedItem();
                        fields.put(String.valueOf(field.code), item.id);

                    } catch (Exception e) {
                        ViewUtils.showToast(context,
                                getString(R.string.error_register_failed));
                        return;
                    }
                } else if (field.code == 9) {
                    try {
                        // The department id is sent under the key "9", or 0 when the placeholder
                        // is still chosen.
                        Spinner spinner = rootView.findViewById(9);
                        SpinnerItem item = (SpinnerItem) spinner.getSelectedItem();
                        fields.put(String.valueOf(field.code), item.id);

                    } catch (Exception e) {
                        ViewUtils.showToast(context,
                                getString(R.string.error_register_failed));
                        return;
                    }
                } else {
                    // For these codes the view id equals the code, and any other code is skipped
                    // by continue and sends nothing.
                    int id;

                    if (field.code == 3) {
                        id = 3;
                    } else if (field.code == 4) {
                        id = 4;
                    } else if (field.code == 5) {
                        id = 5;
                    } else if (field.code == 8) {
                        id = 8;
                    } else if (field.code == 10) {
                        id = 10;
                    } else if (field.code == 11) {
                        id = 11;
                    } else if (field.code == 12) {
                        id = 12;
                    } else if (field.code == 13) {
                        id = 13;
                    } else if (field.code == 14) {
                        id = 14;
                    } else if (field.code == 15) {
                        id = 15;
                    } else {
                        continue;
                    }

                    PersianText editText = rootView.findViewById(id);
                    // Sent as typed; for code 8 this is the picker's year/month/day text.
                    String code = editText.getText().toString();

                    fields.put(String.valueOf(field.code), code);
                }
            }
        }

        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void onResult(ApiResponse response) {
                onRegisterResult(response);
            }

            @Override
            public void onCode(Integer status) {
                CallbackHelper.handleCode(this, status);
            }

            @Override
            public void onResponse(String message) {

            }
        };

        // The listener hears the attempt before the request is made, with the same username and
        // password that are sent.
        listener.onRegisterAttempt(username, password);

        User.updateProfile(fields, context, responseCallback);

        // Removing the click listener keeps repeated taps from sending again until
        // onRegisterResult restores it.
        submitButton.setText(getString(R.string.in_sending));
        submitButton.setOnClickListener(null);
    }

    /**
     * Restores the submit button and then reports the outcome, unless the fragment has been
     * detached by the time the reply arrives.
     */
    private void onRegisterResult(ApiResponse response) {
        if (!isAdded()) return;

        submitButton.setText(getString(R.string.register));
        submitButton.setOnClickListener(this);

        if (response.success) {
            // The success callback receives the mobile text as it stands when the reply arrives.
            listener.onRegisterSuccess(mobileText.getText().toString());
        } else {
            ViewUtils.showToast(context, response.errors.get(0));
        }
    }

    /**
     * Sets emailValid from the entered address. A non-empty value must match
     * Patterns.EMAIL_ADDRESS, so a value with no @ fails at once, while a well-formed one is
     * handed to checkEmailAvailable, whose reply sets the flag.
     */
    private void validateEmail() {
        String email = emailText.getText().toString();
        boolean isPartner = partnerCheckBox.isChecked();

        if (!email.equalsIgnoreCase("")) {
            if (Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                checkEmailAvailable(email);
            } else {
                emailValid = false;
                ViewUtils.showToast(context,
                        getString(R.string.error_email_malformed));
            }
        } else {
            // Partner state picks which requirement applies: with the partner box checked and
            // emailRequiredChecked true, an empty address leaves emailValid false; with the box
            // clear and emailRequired false, an empty address passes.
            boolean emailReallyRequired = (!isPartner && emailRequired) ||
                    (isPartner && emailRequiredChecked);
            emailValid = !emailReallyRequired;
        }
    }

    /**
     * A mobile needs exactly 11 ASCII digits before it is sent to checkMobileAvailable. For
     * example "09123456789" is sent, "0912345678" shows the length message, and "0912345678x"
     * shows the malformed message.
     */
    private void validateMobile() {
        String mobile = mobileText.getText().toString();

        if (!mobile.equalsIgnoreCase("")) {
            if (mobile.length() == 11) {
                Pattern r = Pattern.compile("^[0-9]+$");

                Matcher m = r.matcher(mobile);

                if (m.matches()) {
                    checkMobileAvailable(mobile);
                } else {
                    mobileValid = false;
                    ViewUtils.showToast(context, getString(
                            R.string.error_mobile_malformed));
                }
            } else {
                mobileValid = false;
                ViewUtils.showToast(context,
                        getString(R.string.error_mobile_min_is_11));
            }
        } else {
            // An empty mobile is always invalid, whatever the field settings say.
            mobileValid = false;
        }
    }

    /**
     * Accepts ASCII letters and digits only: "user42" goes on to checkUsernameAvailable, while
     * "user_42" clears usernameValid and shows a message. An empty username leaves both flags
     * unchanged.
     */
    private void validateUsername() {
        String username = usernameText.getText().toString();
        if (!username.equalsIgnoreCase("")) {
            Pattern r = Pattern.compile("^[a-zA-Z0-9]+$");

            Matcher m = r.matcher(username);

            if (m.matches()) {
                checkUsernameAvailable(username);
            } else {
                usernameValid = false;
                ViewUtils.showToast(context, getString(
                        R.string.error_username_english_and_number));
            }
        }
    }

    /**
     * Checks run in a fixed order and the first failing flag ends with one message; only when
     * every flag passes do the per-field checks below run, each showing its own message.
     * validateEmail and validateMobile are called here so that empty and malformed values are
     * judged on submit as well as on focus loss.
     */
    private boolean validateForm() {
        int errorMessageId;

        if (registerFields == null) {
            errorMessageId = R.string.error_no_register_filed;
        } else if ((appConfig == null || !appConfig.mergeUsernameMobile) && usernameTaken) {
            errorMessageId = R.string.error_username_used_before;
        } else if ((appConfig == null || !appConfig.mergeUsernameMobile) && !usernameValid) {
            errorMessageId = R.string.error_username_invalid;
        } else {
            validateEmail();
            // For a well-formed address the flag is set only by the availability reply, so the
            // value read here is whatever that reply, or an earlier one, last left.
            if (!emailValid) {
                errorMessageId = R.string.error_email_invalid;
            } else {
                validateMobile();
                if (!mobileValid) {
                    errorMessageId = R.string.error_mobile_invalid;
                } else if (!nationalCodeValid) {
                    errorMessageId = R.string.error_national_code_invalid;
                } else if (!passwordValid) {
                    errorMessageId = R.string.error_password_invalid;
                } else if (!lawAccepted && rootView.findViewById(lawCheckBoxId) != null) {
                    errorMessageId = R.string.error_no_law_checked;
                } else {
                    // Every check below runs even after one fails, so several messages can appear
                    // together and the method returns false without the single message at the end.
                    boolean result = true;

                    String name = nameText.getText().toString();
                    String username = appConfig != null && appConfig.mergeUsernameMobile
                            ? mobileText.getText().toString()
                            : usernameText.getText().toString();
                    String mobile = mobileText.getText().toString();
                    String email = emailText.getText().toString();
                    String password = passwordText.getText().toString();
                    String confirmPassword = passwordConfirmText.getText().toString();
                    boolean isPartnerChecked = partnerCheckBox.isChecked();

                    if (name.equalsIgnoreCase("")) {
                        ViewUtils.showToast(context,
                                getString(R.string.error_no_name));
                        result = false;
                    }

                    if (username.equalsIgnoreCase("")) {
                        ViewUtils.showToast(context,
                                getString(R.string.error_no_username));
                        result = false;
                    }

                    if (password.equalsIgnoreCase("")) {
                        ViewUtils.showToast(context,
                                getString(R.string.error_no_password));
                        result = false;
                    }

                    if (!confirmPassword.equalsIgnoreCase(password)) {
                        ViewUtils.showToast(context,
                                getString(R.string.error_no_password_confirm));
                        result = false;
                    }

                    // At least one of email and mobile must be filled.
                    if (email.equalsIgnoreCase("") && mobile.equalsIgnoreCase("")) {
                        ViewUtils.showToast(context,
                                getString(R.string.error_no_email_or_mobile_require));
                        result = false;
                    }

                    // Each code is checked against required or requiredForPartner depending on the
                    // partner box, and reads its value from the view whose id is the code.
                    for (ProductCode code : registerFields) {
                        if (code.code == 1) {
                            if ((!isPartnerChecked && code.required) ||
                                    (isPartnerChecked && code.requiredForPartner)) {
                                if (email.equalsIgnoreCase("")) {
                                    ViewUtils.showToast(context,
                                            getString(R.string.error_no_email));
                                    result = false;
                                }
                            }
                        } else if (code.code == 2) {
                            if ((!isPartnerChecked && code.required) ||
                                    (isPartnerChecked && code.requiredForPartner)) {
                                if (mobile.equalsIgnoreCase("")) {
                                    ViewUtils.showToast(context,
                                            getString(R.string.error_no_mobile));
                                    result = false;
                                }
                            }
                        } else if (code.code == 3) {
                            String value = ((PersianText)rootView.findViewById(
                                    3)).getText().toString();

                            if ((!isPartnerChecked && code.required) ||
                                    (isPartnerChecked && code.requiredForPartner)) {
                                if (value.equalsIgnoreCase("")) {
                                    ViewUtils.showToast(context,
                                            getString(R.string.error_no_phone));
                                    result = false;
                                }
                            }
                        } else if (code.code == 4) {
                            String value = ((PersianText)rootView.findViewById(
                                    4)).getText().toString();

                            if ((!isPartnerChecked && code.required) ||
                                    (isPartnerChecked && code.requiredForPartner)) {
                                if (value.equalsIgnoreCase("")) {
                                    ViewUtils.showToast(context,
                                            getString(R.string.error_no_office));
                                    result = false;
                                }
                            }
                        } else if (code.code == 5) {
                            String value = ((PersianText)rootView.findViewById(
                                    5)).getText().toString();

                            if ((!isPartnerChecked && code.required) ||
                                    (isPartnerChecked && code.requiredForPartner)) {
                                if (value.equalsIgnoreCase("")) {
                                    ViewUtils.showToast(context,
                                            getString(R.string.error_no_postal_code));
                                    result = false;
                                }
                            }
                        } else if (code.code == 6) {
                            // The gender spinner always has an adapter once code 6 is built, so
                            // its selection is read without a try block.
                            Spinner spinner = rootView.findViewById(6);
                            SpinnerItem item = (SpinnerItem) spinner.getSelectedItem();
                            if ((!isPartnerChecked && code.required) ||
                                    (isPartnerChecked && code.requiredForPartner)) {
                                if (item.id == 0) {
                                    ViewUtils.showToast(context,
                                            getString(R.string.error_no_gender));
                                    result = false;
                                }
                            }
                        } else if (code.code == 7) {
                            try {
                                Spinner spinner = rootView.findViewById(7);
                                SpinnerItem item = (SpinnerItem) spinner.getSelectedItem();
                                if ((!isPartnerChecked && code.required) ||
                                        (isPartnerChecked && code.requiredForPartner) || addressFilled) {
                                    if (item.id == 0) {
                                        ViewUtils.showToast(context,
                                                getString(R.string.error_no_city));
                                        result = false;
                                    }
                                }
                            } catch (Exception e) {
                                ViewUtils.showToast(context,
                                        getString(R.string.error_no_city));
                                result = false;
                            }
                        } else if (code.code == 8) {
                            String value = ((PersianText)rootView.findViewById(
                                    8)).getText().toString();

                            if ((!isPartnerChecked && code.required) ||
                                    (isPartnerChecked && code.requiredForPartner)) {
                                if (value.equalsIgnoreCase("")) {
                                    ViewUtils.showToast(context,
                                            getString(R.string.error_no_birthday));
                                    result = false;
                                }
                            }
                        } else if (code.code == 9) {
                            try {
                                Spinner spinner = rootView.findViewById(9);
                                SpinnerItem item = (SpinnerItem) spinner.getSelectedItem();
                                if ((!isPartnerChecked && code.required) ||
                                        (isPartnerChecked && code.requiredForPartner)) {
                                    if (item.id == 0) {
                                        ViewUtils.showToast(context,
                                                getString(R.string.error_no_occupation));
                                        result = false;
                                    }
                                }
                            } catch (Exception e) {
                                ViewUtils.showToast(context,
                                        getString(R.string.error_no_occupation));
                                result = false;
                            }
                        } else if (code.code == 10) {
                            String value = ((PersianText)rootView.findViewById(
                                    10)).getText().toString();

                            if ((!isPartnerChecked && code.required) ||
                                    (isPartnerChecked && code.requiredForPartner) || stateSelected) {
                                if (value.equalsIgnoreCase("")) {
                                    ViewUtils.showToast(context,
                                            getString(R.string.error_no_address));
                                    result = false;
                                }
                            }
                        } else if (code.code == 11) {
                            String value = ((PersianText)rootView.findViewById(
                                    11)).getText().toString();

                            if ((!isPartnerChecked && code.required) ||
                                    (isPartnerChecked && code.requiredForPartner)) {
                                if (value.equalsIgnoreCase("")) {
                                    ViewUtils.showToast(context,
                                            getString(R.string.error_no_national_code));
                                    result = false;
                                }
                            }
                        } else if (code.code == 12) {
                            String value = ((PersianText)rootView.findViewById(
                                    12)).getText().toString();

                            if ((!isPartnerChecked && code.required) ||
                                    (isPartnerChecked && code.requiredForPartner)) {
                                if (value.equalsIgnoreCase("")) {
                                    ViewUtils.showToast(context,
                                            getString(R.string.error_no_tel_2));
                                    result = false;
                                }
                            }
                        } else if (code.code == 13) {
                            String value = ((PersianText)rootView.findViewById(
                                    13)).getText().toString();

                            if ((!isPartnerChecked && code.required) ||
                                    (isPartnerChecked && code.requiredForPartner)) {
                                if (value.equalsIgnoreCase("")) {
                                    ViewUtils.showToast(context,
                                            getString(R.string.error_no_tel_3));
                                    result = false;
                                }
                            }
                        } else if (code.code == 14) {
                            String value = ((PersianText)rootView.findViewById(
                                    14)).getText().toString();

                            if ((!isPartnerChecked && code.required) ||
                                    (isPartnerChecked && code.requiredForPartner)) {
                                if (value.equalsIgnoreCase("")) {
                                    ViewUtils.showToast(context,
                                            getString(R.string.error_no_method_acquainting));
                                    result = false;
                                }
                            }
                        } else if (code.code == 15) {
                            String value = ((PersianText)rootView.findViewById(
                                    15)).getText().toString();

                            if ((!isPartnerChecked && code.required) ||
                                    (isPartnerChecked && code.requiredForPartner)) {
                                if (value.equalsIgnoreCase("")) {
                                    ViewUtils.showToast(context,
                                            getString(R.string.error_no_reagent_code));
                                    result = false;
                                }
                            }
                        }
                    }

                    return result;
                }
            }
        }

        // Reached only from the flag checks above, each of which set errorMessageId.
        ViewUtils.showToast(context, getString(errorMessageId));

        return false;
    }

    /**
     * Asks the server about the username through User.sendUsernameRecovery. A successful reply
     * marks the name valid and not taken; any other reply marks it taken and shows the used-before
     * message.
     */
    private void checkUsernameAvailable(String username) {
        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void onResult(ApiResponse response) {
                if (!isAdded()) return;

                if (response.success) {
                    usernameValid = true;
                    usernameTaken = false;
                } else {
                    usernameTaken = true;
                    ViewUtils.showToast(context,
                            getString(R.string.error_username_used_before));
                }
            }

            @Override
            public void onCode(Integer status) {
                CallbackHelper.handleCode(this, status);
            }

            @Override
            public void onResponse(String message) {

            }
        };

        User.sendUsernameRecovery(username, context, responseCallback);
    }

    /**
     * Sends the mobile through User.sendMobileVerification; a successful reply sets mobileValid,
     * and any other reply clears it and shows the used-before message.
     */
    private void checkMobileAvailable(String mobile) {
        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void onResult(ApiResponse response) {
                if (!isAdded()) return;

                if (response.success) {
                    mobileValid = true;
                } else {
                    mobileValid = false;
                    ViewUtils.showToast(context,
                            getString(R.string.error_mobile_used_before));
                }
            }

            @Override
            public void onCode(Integer status) {
                CallbackHelper.handleCode(this, status);
            }

            @Override
            public void onResponse(String message) {

            }
        };

        User.sendMobileVerification(mobile, context, responseCallback);
    }

    /**
     * Sends the address through User.sendEmailVerification; a successful reply sets emailValid,
     * and any other reply clears it and shows the used-before message.
     */
    private void checkEmailAvailable(String email) {
        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void onResult(ApiResponse response) {
                if (!isAdded()) return;

                if (response.success) {
                    emailValid = true;
                } else {
                    emailValid = false;
                    ViewUtils.showToast(context,
                            getString(R.string.error_email_used_before));
                }
            }

            @Override
            public void onCode(Integer status) {
                CallbackHelper.handleCode(this, status);
            }

            @Override
            public void onResponse(String message) {

            }
        };

        User.sendEmailVerification(email, context, responseCallback);
    }

    /**
     * The two ids are tested separately, and only the submit button and the law text are
     * registered with this listener.
     */
    @Override
    public void onClick(View view) {
        int viewId = view.getId();

        if (viewId == R.id.frg_register_btn_submit) {
            submitRegister();
        }

        if (viewId == lawTextId) {
            Company company = Company.loadCachedCompany(context);
            if (company == null) return;

            Intent i = new Intent(Intent.ACTION_VIEW);
            // A setting of "0" becomes an empty path, so the page opened is the bare master
            // domain.
            String url = company.settingSiteLaw.equals("0") ? "" :
                    company.settingSiteLaw;
            i.setData(Uri.parse("http://" + company.masterDomain + url));
            view.getContext().startActivity(i);
        }
    }

}

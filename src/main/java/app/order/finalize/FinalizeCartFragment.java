/*
 * Drives a three-page checkout pager in which page 2 is the cart, page 1 is shipping and page 0 is
 * payment, starting on page 2 and moving toward 0. Child pages report the address, shipping
 * choice, discount and amounts back through the listener setters, and each setter that affects
 * shipping re-runs updateSwipeDirection so the payment page stays locked until canProceed holds.
 * pay() creates the order, and handlePaymentResponse either finishes the order or opens a bank
 * dialog for the remainder. onBankSelected then starts a bank payment and opens the bank page in a
 * browser. All selections and amounts live in fields that are saved with the instance state and
 * restored in onActivityCreated.
 */
package app.order.finalize;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.talsatra.app.talsatra.core.component.persian.PersianButton;
import com.talsatra.app.talsatra.core.component.widget.CustomSwipeViewPager;
import com.parse.R;

import app.adapter.HomePagerAdapter;
import app.dialog.BankPaymentDialog;
import app.dialog.CartDiscountDialog;
import app.fragment.BaseMainFragment;
import app.fragment.Validatable;
import app.model.ApiResponse;
import app.model.Company;
import app.model.CreditResponse;
import app.model.Order2;
import app.callback.CallbackHelper;
import app.callback.ResponseCallback;
import e1.CornerType;
import app.util2.ViewUtils;

import cart2.CartAddressFragment;
import cart2.CartPaymentFragment;
import cart2.DepositFragment;

/**
 * Acts as the single listener for the address, payment and deposit child pages and for the bank
 * dialog, so every child writes into this fragment's fields rather than into each other.
 */
public class FinalizeCartFragment extends BaseMainFragment implements
        CartAddressFragment.AddressListener, CartPaymentFragment.PaymentListener, Validatable, DepositFragment.DepositListener, BankPaymentDialog.OnBankSelectedListener {
    /**
     * Root of the inflated layout, kept so showLoader and hideLoader can find the loader container
     * after onCreateView.
     */
    private View cartView;
    private CustomSwipeViewPager viewPager;
    private PersianButton nextButton;
    /**
     * Step icons that double as page shortcuts and are tinted to show which steps are reachable.
     */
    private ImageView shippingIcon, paymentIcon;

    //user information
    private int addressId = -1;
    /**
     * Ids use -1 for nothing chosen, and canProceed only accepts values of 1 or more.
     */
    private int sendTypeCategoryId = -1;
    private int sendTypeId = -1;
    /**
     * When true, canProceed passes without an address or shipping choice.
     */
    private boolean decideLater = false;
    private String discountCode;

    // Cart data
    private double discountAmount = 0;
    private double sendTypePrice = 0;
    /**
     * userTotalPaid is the amount the user pays now and is the base for tax and computeTotal,
     * while totalPaid is only shown; the two differ when a deposit applies.
     */
    private double userTotalPaid = 0;
    private double totalPaid = 0;
    private int cartId;

    public FinalizeCartFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public boolean isDecideLater() {
        return decideLater;
    }

    /**
     * Each of these listener setters calls updateSwipeDirection, so viewPager and paymentIcon must
     * already exist, that is, setupViews must have run.
     */
    @Override
    public void setDecideLater(boolean decideLater) {
        this.decideLater = decideLater;
        updateSwipeDirection();
    }

    @Override
    public void setAddressId(int addressId) {
        this.addressId = addressId;
        updateSwipeDirection();
    }

    @Override
    public void onCategorySelected(int categoryId) {
        this.sendTypeCategoryId = categoryId;
        updateSwipeDirection();
    }

    @Override
    public void setSendTypeId(int sendTypeId) {
        this.sendTypeId = sendTypeId;
        updateSwipeDirection();
    }

    /**
     * Advances one page toward payment and reports true, or reports false once the pager is
     * already on page 2. Because pages count down, from page 1 this moves to page 2.
     */
    @Override
    public boolean isValid() {
        if (viewPager.getCurrentItem() != 2) {
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void setDiscountCode(String discountCode) {
        this.discountCode = discountCode;
    }

    @Override
    public void setCartId(int cartId) {
        this.cartId = cartId;
    }

    @Override
    public void setUserTotalPaid(double userTotalPaid) {
        this.userTotalPaid = userTotalPaid;
    }

    @Override
    public void setSendTypePrice(double sendTypePrice) {
        this.sendTypePrice = sendTypePrice;
    }

    @Override
    public void setTotalPaid(double totalPaid) {
        this.totalPaid = totalPaid;
    }

    /**
     * setDiscountCode should run first, because the dialog shown here reads the current
     * discountCode field.
     */
    @Override
    public void setDiscountAmount(double discountAmount) {
        this.discountAmount = discountAmount;
        CartDiscountDialog.newInstance(discountCode,discountAmount).show(getChildFragmentManager(), "dialog_discount");
    }

    @Override
    public String getDiscountAmount() {
        return ViewUtils.formatPrice(getContext(), (float) discountAmount, true);
    }

    /**
     * When a deposit makes the two totals differ, the text has the form "<totalPaid> (<deposit
     * label> <userTotalPaid>)". Otherwise it is just the formatted totalPaid.
     */
    @Override
    public String getTotalPaidText() {
        if (totalPaid != userTotalPaid) {
            return String.format("%s (%s %s)", ViewUtils.formatPrice(getContext(), (float) totalPaid, true), getString(R.string.depositString), ViewUtils.formatPrice(getContext(), (float) userTotalPaid, false));
        } else {
            return ViewUtils.formatPrice(getContext(), (float) totalPaid, true);
        }
    }

    @Override
    public String getUserPaymentAmount() {
        return ViewUtils.formatPrice(getContext(), computeTotal(), true);
    }

    /**
     * Tax is a percentage of userTotalPaid only. For example, 1000 at percentTax 9 gives 90, and
     * with tax disabled it is 0.
     */
    @Override
    public String getUserPaymentTax() {
        Company company = Company.loadCachedCompany(context);
        double taxAmount = 0;
        if (company.enableTax) {
            //Tax calculated on user paid amount
            taxAmount = (userTotalPaid) * (company.percentTax / 100.0F);
        }
        return ViewUtils.formatPrice(getContext(), (float) taxAmount, true);
    }

    @Override
    public String getSendTypePriceText() {
        return String.format("%s %s", ViewUtils.formatThousands((float) sendTypePrice), ViewUtils.getCurrencyName(context));
    }

    /**
     * Sums the amount due as userTotalPaid + shipping + tax - discount. For example, 1000 + 200 +
     * 90 - 50 gives 1240. The result is a float because ViewUtils.formatPrice takes one.
     */
    private float computeTotal() {
        Company company = Company.loadCachedCompany(context);

        //Tax calculated on user paid
        double taxAmount = 0;
        if (company.enableTax) {
            taxAmount = (userTotalPaid) * (company.percentTax / 100.0F);
        }

        double sendTypePriceCalc = sendTypePrice;

        // For company id 1203 only, the shipping price is divided by ten before it is added. In
        // the example above, 200 becomes 20 and the total becomes 1060.
        if(Company.loadCachedCompany(context).companyId == 1203){
            sendTypePriceCalc = sendTypePriceCalc / 10;
        }

        return (float) (userTotalPaid + sendTypePriceCalc + taxAmount - discountAmount);
    }

    @Override
    public void showOrderDetail(int factorId) {
        activity.showOrderDetail(factorId);
    }

    /**
     * Called by BankPaymentDialog with the chosen bank module. The loader stays up until
     * openBankPage hides it.
     */
    @Override
    public void onBankSelected(int bankModuleId) {
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResult(ApiResponse response) {
                openBankPage(response);
            }

            @Override
            public void onCode(Integer code) {
                CallbackHelper.handleCode(this, code);
            }

            @Override
            public void onResponse(String error) {
            }
        };

        showLoader();
        // onResponse is left empty, so only onResult and onCode lead anywhere after this call.
        Order2.startPayment(getContext(), bankModuleId, callback);
    }

    /**
     * Sends the collected choices to create the order. When decideLater is set, addressId and
     * sendTypeId may still be -1 here.
     */
    @Override
    public void pay() {
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResult(ApiResponse response) {
                handlePaymentResponse(response);
            }

            @Override
            public void onCode(Integer code) {
                CallbackHelper.handleCode(this, code);
            }

            @Override
            public void onResponse(String error) {
            }
        };

        showLoader();
        Order2.createOrder(context, decideLater, discountCode, sendTypeId, addressId, callback);
    }

    /**
     * Runs when the payment-start call returns. On success it opens the bank page outside the app;
     * on failure it shows each server error as a toast.
     */
    private void openBankPage(ApiResponse response) {
        // A callback can arrive after the fragment is detached, and then context-dependent calls
        // such as getString or popBackStack would fail, so the response is dropped.
        if (!isAdded()) return;
        hideLoader();
        if (response.success) {
            // response.result is appended as the id query parameter of the bank page address.
            String bankPageUrl = "https://core.shopfront.example/frontend/web/bank?id=" + response.result;
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(bankPageUrl));
            context.startActivity(intent);
            // Removes this checkout screen from the back stack once the external page has been
            // launched.
            activity.popBackStack(1);
        } else {
            if (response.errors != null && response.errors.size() > 0) {
                for (String error : response.errors) {
                    ViewUtils.showToast(context, error);
                }
            }
        }
    }

    /**
     * resultCount carries the server outcome. 200 means the order was paid in full, 201 means
     * credit was not enough and a bank payment is needed, and any other value only hides the
     * loader.
     */
    private void handlePaymentResponse(ApiResponse model) {
        if (!isAdded()) return;
        hideLoader();
        if (model.success) {
            // The cast happens before resultCount is checked, so any successful result must be a
            // CreditResponse.
            CreditResponse responseModel = (CreditResponse) model.result;
            if (model.resultCount == 200) {
                ViewUtils.showToast(getContext(), getString(R.string.orderSuccessfulyPaidString));
                activity.popBackStack(1);
                activity.showCartDetail(cartId);
                // The count is set to 1 before decrementCartCount, so the decrement starts from
                // one.
                activity.cartItemCount = 1;
                activity.decrementCartCount();
            } else if (model.resultCount == 201) {
                float currectTotal = computeTotal();
                String totalFormatted = ViewUtils.formatPrice(getContext(), currectTotal, true);
                String creditFormatted = ViewUtils.formatPrice(getContext(), (float) responseModel.userCredit.usable, true);
                String remainigFormatted = ViewUtils.formatPrice(getContext(), (float) (currectTotal - responseModel.userCredit.usable), true);

                BankPaymentDialog dialog = BankPaymentDialog.newInstance(totalFormatted, creditFormatted, remainigFormatted);
                dialog.show(getChildFragmentManager(), "cart_bank_dialog");
            }
        } else {
            if (model.errors != null && model.errors.size() > 0) {
                for (String error : model.errors) {
                    ViewUtils.showToast(context, error);
                }
            }
        }
    }

    /**
     * The payment step is allowed either by decideLater alone or by all three ids being 1 or more;
     * any one still at -1 or 0 blocks it.
     */
    private boolean canProceed() {
        return decideLater || (addressId >= 1 && sendTypeCategoryId >= 1 && sendTypeId >= 1);
    }

    /**
     * Every field the child pages set is saved, so a recreated fragment does not lose the checkout
     * state.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putBoolean("decideLater", decideLater);
        savedInstanceState.putInt("addressId", addressId);
        savedInstanceState.putInt("sendTypeCategoryId", sendTypeCategoryId);
        savedInstanceState.putInt("sendTypeId", sendTypeId);
        savedInstanceState.putString("discountCode", discountCode);
        savedInstanceState.putDouble("discountAmount", discountAmount);
        savedInstanceState.putDouble("sendTypePrice", sendTypePrice);
        savedInstanceState.putDouble("userTotalPaid", userTotalPaid);
        savedInstanceState.putDouble("totalPaid", totalPaid);
        savedInstanceState.putInt("cartId", cartId);
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Restoring here runs after onCreateView, so the resets in updatePaymentIcons are overwritten
     * by the saved values.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            decideLater = savedInstanceState.getBoolean("decideLater", false);
            addressId = savedInstanceState.getInt("addressId", -1);
            sendTypeCategoryId = savedInstanceState.getInt("sendTypeCategoryId", -1);
            sendTypeId = savedInstanceState.getInt("sendTypeId", -1);
            discountCode = savedInstanceState.getString("discountCode", null);
            // This default differs from the field's initial 0, so a bundle without this key yields
            // -1.
            discountAmount = savedInstanceState.getDouble("discountAmount", -1);
            sendTypePrice = savedInstanceState.getDouble("sendTypePrice", 0);
            userTotalPaid = savedInstanceState.getDouble("userTotalPaid", 0);
            totalPaid = savedInstanceState.getDouble("totalPaid", 0);
            cartId = savedInstanceState.getInt("cartId", 0);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        cartView = inflater.inflate(R.layout.fragment_frg_finalize_cart, container, false);
        activity.setToolbarTitle(getString(R.string.page_submit_cart));
        setupViews(cartView);
        return cartView;
    }

    /**
     * Wires the pager, icons and next button. It must run before any listener setter, since those
     * touch viewPager and paymentIcon.
     */
    private void setupViews(View rootView) {
        Company company = Company.loadCachedCompany(getContext());
        viewPager = rootView.findViewById(R.id.viewPagerFragment);
        nextButton = rootView.findViewById(R.id.orderNextBtn);
        ImageView cartIcon = rootView.findViewById(R.id.cartIconImg);
        shippingIcon = rootView.findViewById(R.id.shippingIconImg);
        paymentIcon = rootView.findViewById(R.id.paymentIconImg);

        // The value 1 passed to HomePagerAdapter is used as it stands.
        viewPager.setAdapter(new HomePagerAdapter(getChildFragmentManager(), 1, context));
        // A limit of 2 keeps all three pages alive, so the children keep their state and can call
        // back while off screen.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAllowedSwipeDirection(CornerType.all);

        // Clears the shipping fields and sets the initial icon tints before any page reports in.
        updatePaymentIcons();

        cartIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewPager.setCurrentItem(2);
            }
        });
        shippingIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewPager.setCurrentItem(1);
            }
        });
        // The payment shortcut only jumps to page 0 when canProceed holds; otherwise the tap does
        // nothing.
        paymentIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (canProceed()) {
                    viewPager.setCurrentItem(0);
                }
            }
        });

        // Opens on the cart page. The page-change listener is added after this, so it is not
        // triggered for this first selection.
        viewPager.setCurrentItem(2);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                if (i == 0) {
                    nextButton.setVisibility(View.GONE);
                    paymentIcon.setImageDrawable(ViewUtils.tintDrawable(paymentIcon.getDrawable(), Color.parseColor("#20AA7E")));
                } else {
                    nextButton.setVisibility(View.VISIBLE);
                }
                if (i == 1) {
                    shippingIcon.setImageDrawable(ViewUtils.tintDrawable(shippingIcon.getDrawable(), Color.parseColor("#20AA7E")));
                }

                // Swiping is limited to CornerType.right on pages 0 and 1 until canProceed holds,
                // which keeps the user from swiping into payment without the required choices.
                viewPager.setAllowedSwipeDirection(viewPager.getCurrentItem() <= 1 && !canProceed() ? CornerType.right : CornerType.all);

                // With disableSendCart, the shipping page is the last one the button serves, so
                // the button is hidden and payment is marked as reached.
                if (i == 1) {
                    if(company != null && company.disableSendCart){
                        nextButton.setVisibility(View.GONE);
                        paymentIcon.setImageDrawable(ViewUtils.tintDrawable(paymentIcon.getDrawable(), Color.parseColor("#20AA7E")));
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        // The button moves one page toward payment. The page-1 branch is checked first: after it
        // moves to page 0, the page-2 check fails, which prevents a double step in one tap.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewPager.getCurrentItem() == 1) {
                    // A non-null roleDisableSendType skips the address check and goes straight to
                    // payment.
                    if (Company.loadCachedCompany(context).roleDisableSendType != null) {
                        viewPager.setCurrentItem(0);
                        return;
                    }

                    // Only the address is checked here, not the shipping category or type, and
                    // decideLater bypasses the check.
                    if (addressId < 1 && !decideLater) {
                        ViewUtils.showToast(getContext(), getString(R.string.addressIsRequired));
                        return;
                    }

                    viewPager.setCurrentItem(0);
                }
                if (viewPager.getCurrentItem() == 2)
                    viewPager.setCurrentItem(1);
            }
        });

        // Hides the shipping shortcut for companies with disableSendCart, matching the hidden next
        // button on page 1.
        if(company != null && company.disableSendCart){
            shippingIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Re-evaluates canProceed after each change. It locks swiping and greys the payment icon on
     * pages 0 and 1, otherwise it unlocks swiping and tints the icon only if proceeding is
     * allowed.
     */
    private void updateSwipeDirection() {
        boolean canProceed = canProceed();

        if (viewPager.getCurrentItem() <= 1 && !canProceed) {
            paymentIcon.setImageDrawable(ViewUtils.tintDrawable(paymentIcon.getDrawable(), Color.GRAY));
            viewPager.setAllowedSwipeDirection(CornerType.right);
        } else {
            viewPager.setAllowedSwipeDirection(CornerType.all);
            if (canProceed) {
                paymentIcon.setImageDrawable(ViewUtils.tintDrawable(paymentIcon.getDrawable(), Color.parseColor("#20AA7E")));
            }
        }
    }

    /**
     * Runs once from setupViews, when nothing can be chosen yet. With decideLater false,
     * canProceed fails, so both icons start grey.
     */
    private void updatePaymentIcons() {
        // Resetting these makes canProceed depend on fresh choices from the child pages;
        // onActivityCreated may restore them afterwards.
        sendTypePrice = 0;
        sendTypeId = -1;
        addressId = -1;

        if (canProceed()) {
            paymentIcon.setImageDrawable(ViewUtils.tintDrawable(paymentIcon.getDrawable(), Color.parseColor("#20AA7E")));
        } else {
            paymentIcon.setImageDrawable(ViewUtils.tintDrawable(paymentIcon.getDrawable(), Color.GRAY));
        }

        shippingIcon.setImageDrawable(ViewUtils.tintDrawable(shippingIcon.getDrawable(), canProceed() ? Color.parseColor("#20AA7E") : Color.GRAY));
    }

    /**
     * Both loader methods rely on cartView, so they only work once onCreateView has run.
     */
    @Override
    public void hideLoader() {
        ViewUtils.hideView(cartView, R.id.component_loader_container);
    }

    @Override
    public void showLoader() {
        ViewUtils.showView(cartView, R.id.component_loader_container);
    }
}

/*
 * Fills the contact screen from the company data cached on the device, without any network
 * request. Text fields get the company's name, address, phone, domain and email. The logo loads
 * through Picasso, either from the company's header image path or from the bundled drawable. Each
 * social icon gets a click handler that opens its link when that link is non-empty; otherwise the
 * icon is hidden.
 */
package app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talsatra.app.talsatra.core.component.persian.PersianTextView;
import com.parse.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import app.model.Company;
import app.util2.ViewUtils;

public class ContactUsFragment extends BaseMainFragment {

    private void showContactInfo() {
        PersianTextView titleText = rootView.findViewById(R.id.frg_contact_us_txt_title);
        PersianTextView addressText = rootView.findViewById(R.id.frg_contact_us_txt_address);
        PersianTextView emailText = rootView.findViewById(R.id.frg_contact_us_txt_email);
        PersianTextView phoneText = rootView.findViewById(R.id.frg_contact_us_txt_phone);
        PersianTextView websiteText = rootView.findViewById(R.id.frg_contact_us_txt_web_site);
        ImageView logoImage = rootView.findViewById(R.id.frg_contact_us_img_logo);
        ImageView facebookImage = rootView.findViewById(R.id.frg_contact_us_img_social_facebook);
        ImageView twitterImage = rootView.findViewById(R.id.frg_contact_us_img_social_twitter);
        ImageView instagramImage = rootView.findViewById(R.id.frg_contact_us_img_social_instagram);
        ImageView linkedinImage = rootView.findViewById(R.id.frg_contact_us_img_social_linkedin);
        ImageView telegramImage = rootView.findViewById(R.id.frg_contact_us_img_social_telegram);
        ImageView whatsappImage = rootView.findViewById(R.id.frg_contact_us_img_social_whatsapp);

        // Declared final so the anonymous click listeners can capture it. When no company is
        // cached, the method returns and every view keeps its layout defaults, with all social
        // icons visible and not clickable.
        final Company company = Company.loadCachedCompany(context);
        if (company == null)
            return;

        titleText.setText(company.settingName);
        addressText.setText(company.settingAddress);
        phoneText.setText(company.settingPhone);
        websiteText.setText(company.masterDomain);
        emailText.setText(company.settingEmail);

        RequestCreator requestCreator;
        // A remote logo is used only when a header logo path exists and the company id is neither
        // 586 nor 60. In every other case the bundled ic_logo drawable is loaded.
        if (company.settingHeaderLogo != null && company.companyId != 586 && company.companyId != 60) {
            String url = "https://client.shop.example/" + company.settingHeaderLogo;
            requestCreator = Picasso.get().load(url);
        } else {
            requestCreator = Picasso.get().load(R.drawable.ic_logo);
        }
        requestCreator.into(logoImage);

        // The same rule repeats for each of the six networks: a non-null, non-empty link gets a
        // listener that opens it through ViewUtils.openUrl, and otherwise the icon is set to GONE
        // so it takes no space.
        if (company.settingSocialFacebook != null && !company.settingSocialFacebook.equalsIgnoreCase("")) {
            facebookImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ViewUtils.openUrl(context, company.settingSocialFacebook);
                }
            });
        } else {
            facebookImage.setVisibility(View.GONE);
        }

        if (company.settingSocialTwitter != null && !company.settingSocialTwitter.equalsIgnoreCase("")) {
            twitterImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ViewUtils.openUrl(context, company.settingSocialTwitter);
                }
            });
        } else {
            twitterImage.setVisibility(View.GONE);
        }

        if (company.settingSocialInstagram != null && !company.settingSocialInstagram.equalsIgnoreCase("")) {
            instagramImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ViewUtils.openUrl(context, company.settingSocialInstagram);
                }
            });
        } else {
            instagramImage.setVisibility(View.GONE);
        }


        if (company.settingSocialLinkedin != null && !company.settingSocialLinkedin.equalsIgnoreCase("")) {
            linkedinImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ViewUtils.openUrl(context, company.settingSocialLinkedin);
                }
            });
        } else {
            linkedinImage.setVisibility(View.GONE);
        }

        if (company.settingSocialTelegram != null && !company.settingSocialTelegram.equalsIgnoreCase("")) {
            telegramImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ViewUtils.openUrl(context, company.settingSocialTelegram);
                }
            });
        } else {
            telegramImage.setVisibility(View.GONE);
        }

        if (company.settingSocialWhatsapp != null && !company.settingSocialWhatsapp.equalsIgnoreCase("")) {
            whatsappImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ViewUtils.openUrl(context, company.settingSocialWhatsapp);
                }
            });
        } else {
            whatsappImage.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // showContactInfo reads from rootView, so the layout must be inflated first.
        rootView = LayoutInflater.from(context).inflate(R.layout.frg_contact_us, container, false);
        activity.setToolbarTitle(getString(R.string.page_title_contact_us));

        showContactInfo();

        return rootView;
    }
}

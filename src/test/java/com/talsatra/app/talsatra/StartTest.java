package com.talsatra.app.talsatra;

import static org.junit.Assert.assertNotNull;

import com.parse.R;
import com.talsatra.app.talsatra.view.activity.ActivitySearchCompany;

import org.junit.Test;

public class StartTest extends AppTestBase {

    @Test
    public void launcherShowsTheShopSearch() {
        ActivitySearchCompany activity = start(ActivitySearchCompany.class);
        assertNotNull(activity.findViewById(R.id.activity_search_company_spinner_state));
    }
}

package com.talsatra.app.talsatra;

import static org.junit.Assert.assertTrue;

import app.fragment.MainFragment;
import app.model.User;

import com.talsatra.app.talsatra.view.activity.ActivityMain;

import org.junit.Test;

public class StartTest extends AppTestBase {

    @Test
    public void pickAShopThenLogIn() {
        ActivityMain activity = openShop("Blue Print House");
        assertTrue(current(activity) instanceof MainFragment);
        login(activity, "sara", "sara-pass-1");
        assertTrue(User.isLoggedIn(activity));
    }
}

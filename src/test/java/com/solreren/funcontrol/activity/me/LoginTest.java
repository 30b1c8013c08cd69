/*
 * Tests the sign-in screens against the local API server. It covers sign-in by SMS code, the
 * checks the login screen makes before it asks the server, sign-in by password, and WeChat
 * sign-in. WeChat sign-in binds a phone the first time and signs straight in the next time. setUp
 * starts the local servers and drops Events listeners left by earlier tests. Each test uses its
 * own phone number, so the server's state from one test does not change another.
 */
package com.solreren.funcontrol.activity.me;

import android.content.Intent;
import android.widget.TextView;

import com.solreren.config.JGStringConfig;
import com.solreren.funcontrol.R;
import com.solreren.funcontrol.activity.ui.HomeDeviceActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.solreren.funcontrol.AppTestSupport.*;
import static com.solreren.funcontrol.activity.me.AccountTestSupport.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void setUp() throws Exception {
        startStandIns();
        forgetEarlierScreens();
    }

    @Test
    public void smsLoginSignsInAndLoadsTheProfile() throws Exception {
        String phone = "13900000101";
        // Registered before sign-in so that the MSG_ISLOGIN event is caught.
        Events events = Events.listen();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_phone, phone);
        agree(login);
        click(login.getWindow().getDecorView(), R.id.send_code);
        // nextStarted takes the very next started intent, so the code screen must be the first
        // screen started. It must carry the typed phone number.
        Intent next = nextStarted();
        assertEquals(PhoneCodeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(phone, next.getStringExtra("phone"));
        // The send_code_tips toast appears only after the server has sent the code.
        waitUntil("the code sent", 5000, () -> login.getString(R.string.send_code_tips).equals(toast()));
        // Even after the toast, no second code screen has been started.
        assertNull("the code screen opens once", nextStarted());

        PhoneCodeActivity code = launch(next);
        assertEquals(phone, ((TextView) code.findViewById(R.id.phone_tv)).getText().toString());
        // other() returns a code that surely differs from the real one: "000000", or "111111" when
        // the real code is "000000". The server's message is shown and the screen stays open.
        typeCode(code, other(api().lastSmsCode(phone)));
        waitUntil("the server's message", 5000, () -> "Wrong verification code".equals(toast()));
        assertFalse(code.isFinishing());
        typeCode(code, api().lastSmsCode(phone));
        waitUntil("signed in", 8000, code::isFinishing);
        assertTrue(events.got(JGStringConfig.MSG_ISLOGIN));
        assertEquals(phone, sp(JGStringConfig.MSG_MOBILE));
        // The nickname is the one the local server gives this number, read back from preferences.
        assertEquals("User 0101", sp(JGStringConfig.MSG_NIKENAME));
        assertFalse(sp(JGStringConfig.MSG_ACCESSTOKEN).isEmpty());
    }

    @Test
    public void loginScreenChecksAgreementNumberAndWeChatBeforeAsking() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_phone, "13900000102");
        click(login.getWindow().getDecorView(), R.id.send_code);
        // Without the agreement ticked, the number is never checked and only agreement_tips is
        // shown.
        assertEquals(login.getString(R.string.agreement_tips), toast());
        agree(login);
        type(login, R.id.et_phone, "1390000");
        click(login.getWindow().getDecorView(), R.id.send_code);
        // A seven-digit number fails the phone check, and no screen is started.
        assertEquals(login.getString(R.string.no_match_phone), toast());
        assertNull(nextStarted());
        click(login.getWindow().getDecorView(), R.id.wchat);
        android.app.Dialog confirm = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.sure_btn).performClick();
        // WeChat is not installed in this test, so confirming the WeChat dialog shows install_wx.
        // idle lets the posted work run first.
        idle(100);
        assertEquals(login.getString(R.string.install_wx), toast());
        // None of the attempts above reached the server for an SMS code.
        assertNull(api().lastSmsCode("13900000102"));
    }

    @Test
    public void passwordLoginSignsInAndAWrongPasswordClearsTheForm() throws Exception {
        String phone = "13900000103";
        // The password is set on the server side, so only this exact string signs in.
        api().setPassword(phone, "secret-103");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login.getWindow().getDecorView(), R.id.pass_tv);
        AcountActivity account = launch(nextStarted());
        agree(account);
        type(account, R.id.et_phone, phone);
        type(account, R.id.et_pass, "secret-1");
        click(account.getWindow().getDecorView(), R.id.login);
        waitUntil("the server's message", 5000, () -> "Wrong account or password".equals(toast()));
        // A wrong password empties the password field. Both fields are filled again before the
        // second try.
        assertEquals("", ((TextView) account.findViewById(R.id.et_pass)).getText().toString());

        type(account, R.id.et_phone, phone);
        type(account, R.id.et_pass, "secret-103");
        click(account.getWindow().getDecorView(), R.id.login);
        waitUntil("signed in", 8000, account::isFinishing);
        assertEquals(phone, sp(JGStringConfig.MSG_MOBILE));
        // Password sign-in also stores the account value.
        assertFalse(sp(JGStringConfig.MSG_ACCOUNT).isEmpty());
    }

    @Test
    public void weChatLoginBindsAPhoneFirstThenSignsStraightIn() throws Exception {
        String phone = "13900000104";
        Events events = Events.listen();
        installWeChat();
        Robolectric.buildActivity(HomeDeviceActivity.class).setup();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        agree(login);
        // On the first authorization, this WeChat code has no phone bound, so the app opens the
        // bind screen instead of signing in.
        weChatAuthorizes(login, R.id.wchat, "wxcode-104");
        BindLoginActivity bind = launch(started(BindLoginActivity.class));
        type(bind, R.id.et_phone, phone);
        click(bind.getWindow().getDecorView(), R.id.send_code);
        BindPhoneCodeActivity code = launch(started(BindPhoneCodeActivity.class));
        typeCode(code, api().lastSmsCode(phone));
        // Entering the bind code signs in and returns to the home screen.
        started(HomeDeviceActivity.class);
        assertTrue(events.got(JGStringConfig.MSG_ISLOGIN));
        assertEquals(phone, sp(JGStringConfig.MSG_MOBILE));

        Robolectric.buildActivity(AccountSecurityActivity.class).setup().get()
                .findViewById(R.id.sign_out).performClick();
        started(HomeDeviceActivity.class);
        assertEquals("", sp(JGStringConfig.MSG_ACCESSTOKEN));
        // Cleared so that the next MSG_ISLOGIN must come from the second WeChat sign-in.
        events.names.clear();
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        agree(login);
        // The same code now signs straight in with the phone bound earlier. No bind screen is
        // waited for.
        weChatAuthorizes(login, R.id.wchat, "wxcode-104");
        waitUntil("signed in", 8000, () -> events.got(JGStringConfig.MSG_ISLOGIN));
        assertEquals(phone, sp(JGStringConfig.MSG_MOBILE));
        assertFalse(sp(JGStringConfig.MSG_ACCESSTOKEN).isEmpty());
    }
}

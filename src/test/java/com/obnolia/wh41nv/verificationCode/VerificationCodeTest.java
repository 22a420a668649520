/*
 * Exercises asking for a code and logging in with it. It covers the phone watcher's button
 * styling, the mobile-number rule, the send request with its countdown, the empty-field checks,
 * and the check request that either shows a toast or opens the nickname screen. The server records
 * each code it sends in server.codes, so tests can read the right code back.
 */
package com.obnolia.wh41nv.verificationCode;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Ask for an SMS code, count down, check it. */
public class VerificationCodeTest extends AppTest {

    @Test
    public void phoneWatcherColoursTheButtonAndKnowsTheTestAccount() throws Exception {
        RegisterActivity activity = startUp();
        // A valid eleven-digit number turns rCv black, and one digit short turns it #D3D3D3.
        activity.edit_account.setText("13912345678");
        assertEquals(Color.BLACK, activity.rCv.getCardBackgroundColor().getDefaultColor());
        activity.edit_account.setText("1391234567");
        assertEquals(Color.parseColor("#D3D3D3"), activity.rCv.getCardBackgroundColor().getDefaultColor());
        // The button is disabled by hand first, so the test proves that typing 13800000000
        // re-enables it and relabels it 登录.
        activity.tv_register.setEnabled(false);
        activity.edit_account.setText("13800000000");
        assertTrue(activity.tv_register.isEnabled());
        assertEquals(Color.BLACK, activity.rCv.getCardBackgroundColor().getDefaultColor());
        assertEquals("登录", activity.tv_register.getText().toString());
    }

    @Test
    public void mobileNumberRule() {
        // A number starting 199 passes. A second digit below 3, a leading 2, ten or twelve digits,
        // or a letter all fail.
        assertTrue(StringUtil.isMobileNO("19912345678"));
        assertFalse(StringUtil.isMobileNO("12912345678"));
        assertFalse(StringUtil.isMobileNO("23912345678"));
        assertFalse(StringUtil.isMobileNO("1391234567"));
        assertFalse(StringUtil.isMobileNO("139123456789"));
        assertFalse(StringUtil.isMobileNO("1391234567a"));
    }

    @Test
    public void getCodeChecksTheNumberThenSendsACodeAndCountsDown() throws Exception {
        final RegisterActivity activity = startUp();
        click(activity.get_verification);
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
        activity.edit_account.setText("1391234");
        click(activity.get_verification);
        assertEquals("输入的号码不符合手机号码规则", ShadowToast.getTextOfLatestToast());
        // Rejected numbers keep pLl visible, so the screen does not switch to its code-entry
        // state.
        assertEquals(View.VISIBLE, activity.pLl.getVisibility());

        activity.edit_account.setText("13912345671");
        click(activity.get_verification);
        assertEquals(View.GONE, activity.pLl.getVisibility());
        assertEquals(View.GONE, activity.rCv.getVisibility());
        assertEquals(View.VISIBLE, activity.nAll.getVisibility());
        assertEquals(View.VISIBLE, activity.get_verification.getVisibility());
        assertEquals(View.VISIBLE, activity.lCv.getVisibility());
        // The countdown text is set only once the send reply arrives on the main thread, so the
        // test polls for 重新发送(59s) before checking the stored six-digit code.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.get_verification.getText().toString().equals("重新发送(59s)");
            }
        });
        assertFalse(activity.get_verification.isEnabled());
        assertEquals(6, server.codes.get("13912345671").length());
        // idleFor advances the main looper's clock and runs delayed posts. After 58 s the button
        // still counts down and stays disabled; 3 s more ends the countdown, restoring 获取验证码 and
        // enabling the button.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(58));
        assertTrue(activity.get_verification.getText().toString().startsWith("重新发送("));
        assertFalse(activity.get_verification.isEnabled());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("获取验证码", activity.get_verification.getText().toString());
        assertTrue(activity.get_verification.isEnabled());
    }

    @Test
    public void loginRefusesEmptyFields() throws Exception {
        RegisterActivity activity = startUp();
        click(activity.tv_login);
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
        // Each refusal is only a toast, and tv_register stays enabled.
        assertTrue(activity.tv_register.isEnabled());
        activity.edit_account.setText("13912345672");
        click(activity.tv_login);
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.tv_register.isEnabled());
    }

    @Test
    public void rightCodeOpensRegistrationWrongCodeToasts() throws Exception {
        final RegisterActivity activity = sentCode("13912345673");
        String code = server.codes.get("13912345673");
        // Changing only the first digit always gives a wrong code of the same length: "912345"
        // becomes "012345", and "123456" becomes "923456".
        activity.edit_verification.setText((code.charAt(0) == '9' ? "0" : "9") + code.substring(1));
        click(activity.tv_login);
        // The check goes over the network, so the error toast 验证码错误 is awaited rather than
        // asserted at once.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "验证码错误".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertTrue(activity.tv_register.isEnabled());
        assertNull(nextStarted());

        activity.edit_verification.setText(code);
        click(activity.tv_login);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        // The right code finishes the login screen and starts the nickname screen, with the phone
        // as its "phone" extra.
        Intent intent = nextStarted();
        assertEquals(com.obnolia.wh41nv.activity.RegisterActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("13912345673", intent.getStringExtra("phone"));
    }

    private RegisterActivity sentCode(final String phone) throws Exception {
        RegisterActivity activity = startUp();
        activity.edit_account.setText(phone);
        click(activity.get_verification);
        // Returns only once the server holds a code for this phone, so callers can read that code
        // from server.codes.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.codes.containsKey(phone);
            }
        });
        return activity;
    }
}

/*
 * Checks the login screen on its own: the launcher opens it with every bound view in place, and
 * its local controls behave. Those controls cover clearing the phone field, toggling the
 * agreement, filling the code views, opening the agreement dialogs and the static jump. Every test
 * builds the screen through startUp, except the launcher test, which builds it from the launch
 * intent.
 */
package com.obnolia.wh41nv.verificationCode;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.obnolia.wh41nv.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

/** The login screen opens and its own controls work. */
public class LoginScreenTest extends AppTest {

    @Test
    public void opensFromTheLauncherWithEveryViewBound() throws Exception {
        Context context = getApplication();
        // The launch intent resolves through the manifest, so this test fails if another activity
        // becomes the launcher.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class, launch).setup().get();
        awaitLog("update");
        assertEquals(RegisterActivity.class.getName(), launch.getComponent().getClassName());
        // Every view listed must be visible at start, while nAll and lCv must start as GONE.
        for (View view : new View[]{activity.tv_login, activity.tv_register, activity.edit_account, activity.edit_verification,
                activity.get_verification, activity.yhxy, activity.yszc, activity.checkTv, activity.clean, activity.title,
                activity.n1, activity.n2, activity.n3, activity.n4, activity.n5, activity.n6, activity.pLl, activity.rCv}) {
            assertEquals(View.VISIBLE, view.getVisibility());
        }
        assertEquals(View.GONE, activity.nAll.getVisibility());
        assertEquals(View.GONE, activity.lCv.getVisibility());
    }

    @Test
    public void cleanEmptiesThePhoneField() throws Exception {
        RegisterActivity activity = startUp();
        activity.edit_account.setText("13912345678");
        click(activity.clean);
        assertEquals("", activity.edit_account.getText().toString());
    }

    @Test
    public void agreementTogglesAndUntickedRegisterOnlyToasts() throws Exception {
        RegisterActivity activity = startUp();
        click(activity.checkTv);
        // One click shows checkbox_n, so the box starts at checkbox_p. While unticked, register
        // must only show a toast, neither starting anything nor finishing.
        assertEquals(R.mipmap.checkbox_n, shadowOf(activity.checkTv.getBackground()).getCreatedFromResId());
        activity.edit_account.setText("13912345678");
        click(activity.tv_register);
        assertEquals("请同意用户协议和隐私政策", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
        assertFalse(activity.isFinishing());
        click(activity.checkTv);
        assertEquals(R.mipmap.checkbox_p, shadowOf(activity.checkTv.getBackground()).getCreatedFromResId());
    }

    @Test
    public void codeSpreadsOverTheBoxesAndABoxOpensTheKeyboard() throws Exception {
        RegisterActivity activity = startUp();
        TextView[] boxes = {activity.n1, activity.n2, activity.n3, activity.n4, activity.n5, activity.n6};
        // Typed code fills the six views in order. "123" fills three and leaves the fourth empty,
        // six digits fill all of them, and a seventh digit empties every one.
        activity.edit_verification.setText("123");
        assertEquals("123", text(boxes));
        assertEquals("", boxes[3].getText().toString());
        activity.edit_verification.setText("123456");
        assertEquals("123456", text(boxes));
        activity.edit_verification.setText("1234567");
        assertEquals("", text(boxes));

        activity.edit_account.setText("13912345670");
        // A code is requested for a valid number first, so the screen is in the state where nAll
        // is visible before n4 is clicked. The click must then focus edit_verification and show
        // the soft keyboard.
        click(activity.get_verification);
        click(activity.n4);
        assertTrue(activity.edit_verification.isFocused());
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        assertTrue(shadowOf(imm).isSoftInputVisible());
    }

    @Test
    public void agreementAndPolicyShowInADialog() throws Exception {
        RegisterActivity activity = startUp();
        click(activity.yhxy);
        assertDialog("用户协议");
        click(activity.yszc);
        assertDialog("隐私协议");
    }

    @Test
    public void jumpOpensThisScreen() {
        // jump accepts any Context, including the application one.
        RegisterActivity.jump(getApplication());
        assertEquals(RegisterActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    private static void assertDialog(String heading) {
        // Only the latest dialog is inspected, so each click must open a new one. The message has
        // to begin with the heading plus "\n\n"; merely containing the heading is not enough.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView message = dialog.findViewById(android.R.id.message);
        assertNotNull(message);
        assertTrue(message.getText().toString().startsWith(heading + "\n\n"));
        assertEquals("确定", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        click(dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertFalse(dialog.isShowing());
    }

    private static String text(TextView[] boxes) {
        // Box texts are joined in order, and empty boxes add nothing, so "123" in the first three
        // boxes reads back as "123".
        StringBuilder text = new StringBuilder();
        for (TextView box : boxes) {
            text.append(box.getText());
        }
        return text.toString();
    }
}

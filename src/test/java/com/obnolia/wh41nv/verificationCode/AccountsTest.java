/*
 * Drives the account flow end to end against the server set up by AppTest: logging in by phone
 * from the login screen, registering a nickname, and reading the main screen that opens. Users are
 * created and looked up in the default Realm. server.codes shows whether any verification code was
 * requested.
 */
package com.obnolia.wh41nv.verificationCode;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.obnolia.wh41nv.R;
import com.obnolia.wh41nv.activity.MainActivity;
import com.obnolia.wh41nv.model.UserModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import io.realm.Realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Log in through Realm, register, and the main screen. */
public class AccountsTest extends AppTest {

    @Test
    public void testAccountIsMadeOnceAndLogsIn() throws Exception {
        // Logging in as 13800000000 reaches the main screen with no code sent. The second login
        // must reuse the same Realm row rather than create another.
        assertEquals("测试\n13800000000", logIn("13800000000"));
        UserModel user = find("13800000000");
        assertEquals("测试\n13800000000", logIn("13800000000"));
        assertSame(user, find("13800000000"));
        assertTrue(server.codes.isEmpty());
    }

    @Test
    public void registeredNumberLogsStraightIn() throws Exception {
        // A user that is already in Realm, with the owner flag never set, still logs straight in
        // by phone alone.
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        UserModel user = realm.createObject(UserModel.class);
        user.setPhone("13612345674");
        user.setName("小红");
        realm.commitTransaction();
        assertEquals("小红\n13612345674", logIn("13612345674"));
        assertTrue(server.codes.isEmpty());
    }

    @Test
    public void registrationSavesTheUserAndOpensTheMainScreen() throws Exception {
        RegisterActivity login = startUp();
        // The agreement box starts ticked, since LoginScreenTest's first toggle unticks it, so
        // register proceeds: the login screen finishes and starts the nickname screen.
        login.edit_account.setText("13612345675");
        click(login.tv_register);
        assertTrue(login.isFinishing());
        // Two classes are named RegisterActivity. The unqualified one here is the login screen in
        // this package; the qualified one is the nickname screen, built from the started intent so
        // its "phone" extra is present.
        com.obnolia.wh41nv.activity.RegisterActivity register = Robolectric.buildActivity(
                com.obnolia.wh41nv.activity.RegisterActivity.class, nextStarted()).setup().get();

        click(register.findViewById(R.id.btn_register));
        assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
        // An empty name must write nothing to Realm and start no activity.
        assertNull(find("13612345675"));
        assertNull(nextStarted());

        ((EditText) register.findViewById(R.id.edit_name)).setText("小明");
        click(register.findViewById(R.id.btn_register));
        assertEquals("小明", find("13612345675").getName());
        assertEquals("小明\n13612345675", mainScreen(nextStarted()));
    }

    /** The phone typed and get_verification tapped: the text of the main screen that opens. */
    private String logIn(String phone) throws Exception {
        RegisterActivity activity = startUp();
        activity.edit_account.setText(phone);
        click(activity.get_verification);
        assertTrue(activity.isFinishing());
        return mainScreen(nextStarted());
    }

    private static String mainScreen(Intent intent) {
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        return ((TextView) main.findViewById(R.id.tv_user)).getText().toString();
    }

    private static UserModel find(String phone) {
        return Realm.getDefaultInstance().where(UserModel.class).equalTo("phone", phone).findFirst();
    }
}

/*
 * Tests the start of the app under Robolectric against the stub server: ActivityLogin, then
 * ActivityChangeFirstPassword, then ActivityListChats. logIn and type fill the fields and press
 * the button as a user would. Stored state is read from the preferences of
 * SharedPreferencesManager under user_info and logined. serverAccepts checks which password the
 * server takes by calling the Login endpoint directly.
 */
package ir.belsara.dr.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import ir.belsara.dr.assistant.Configs.SharedPreferencesManager;
import ir.belsara.dr.assistant.Models.UserModel;
import ir.belsara.dr.assistant.Views.ActivityChangeFirstPassword;
import ir.belsara.dr.assistant.Views.ActivityListChats;
import ir.belsara.dr.assistant.Views.ActivityLogin;

/** The start: login, the first password change, and a second launch once logged in. */
public class LoginTest extends ServerTest {

    /** Types into the login screen and presses its button, as a user does. */
    private static ActivityLogin logIn(String codeMelli, String password) {
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        ((EditText) login.findViewById(R.id.editText_codeMelli)).setText(codeMelli);
        ((EditText) login.findViewById(R.id.editText_password)).setText(password);
        login.findViewById(R.id.button_login).performClick();
        return login;
    }

    /** The first-password screen as the login screen opens it. */
    private static ActivityChangeFirstPassword firstPasswordScreen() {
        // Ali's seeded password is a first password, so a correct login opens the change screen.
        // Its intent is built into that screen with the extras the login passed.
        Intent intent = started(logIn("1234567890", "ali12345"));
        return Robolectric.buildActivity(ActivityChangeFirstPassword.class, intent).setup().get();
    }

    private static void type(Activity screen, String password, String confirm) {
        ((EditText) screen.findViewById(R.id.editText_password)).setText(password);
        ((EditText) screen.findViewById(R.id.editText_confirmPassword)).setText(confirm);
        // The change screen's confirm button reuses the id button_login.
        screen.findViewById(R.id.button_login).performClick();
    }

    private static SharedPreferences prefs() {
        return SharedPreferencesManager.getSharedPreferences();
    }

    private static boolean serverAccepts(String password) throws Exception {
        // A successful HTTP response means the server accepted the pair, checked apart from any
        // screen.
        return api("Login").Login("1234567890", password).execute().isSuccessful();
    }

    @Test
    public void loginStoresTheUserAndAsksForANewPassword() {
        Intent intent = started(logIn("1234567890", "ali12345"));
        assertEquals(ActivityChangeFirstPassword.class.getName(), intent.getComponent().getClassName());
        assertEquals("1234567890", intent.getStringExtra("codeMelli"));
        assertEquals("ali12345", intent.getStringExtra("password"));
        // The login keeps the user as Gson JSON under user_info, including the national code and
        // first name.
        UserModel user = new Gson().fromJson(prefs().getString("user_info", ""), UserModel.class);
        assertEquals("1234567890", user.getCodeMelli());
        assertEquals("علی", user.getFname());
    }

    @Test
    public void wrongPasswordShowsAToastAndStays() {
        ActivityLogin login = logIn("1234567890", "wrong");
        // The toast comes after the server answers, so the test waits for it.
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("کد ملی یا رمز عبور اشتباه است", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
        // The empty default shows that nothing was stored under user_info.
        assertEquals("", prefs().getString("user_info", ""));
    }

    @Test
    public void newPasswordIsKeptAndOpensTheChatList() throws Exception {
        ActivityChangeFirstPassword screen = firstPasswordScreen();
        type(screen, "newpass1", "newpass1");
        assertEquals(ActivityListChats.class.getName(), started(screen).getComponent().getClassName());
        // logined becomes "1" and user_info holds the new password. The server accepts the new
        // password and refuses the old one.
        assertEquals("1", prefs().getString("logined", ""));
        assertEquals("newpass1", new Gson().fromJson(prefs().getString("user_info", ""), UserModel.class).getPassword());
        assertTrue(serverAccepts("newpass1"));
        assertFalse(serverAccepts("ali12345"));
    }

    @Test
    public void newPasswordEqualToTheOldEmptyOrNotConfirmedIsRefused() throws Exception {
        ActivityChangeFirstPassword screen = firstPasswordScreen();
        // Each refusal has its own toast: a password equal to the current one, a confirm mismatch,
        // then whitespace only, which counts as empty.
        type(screen, "ali12345", "ali12345");
        assertEquals("رمز عبور جدید نمیتواند با رمز عبور فعلی یکسان باشد", ShadowToast.getTextOfLatestToast());
        type(screen, "newpass1", "newpass2");
        assertEquals("رمز عبور و تایید آن باید با هم برابر باشند", ShadowToast.getTextOfLatestToast());
        type(screen, "  ", " ");
        assertEquals("رمز عبور جدید نمیتواند خالی باشد", ShadowToast.getTextOfLatestToast());
        // After pending work settles, nothing was started, logined is unset, and the old password
        // still works on the server.
        settle();
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals("", prefs().getString("logined", ""));
        assertTrue(serverAccepts("ali12345"));
    }

    @Test
    public void launchWhenLoggedInOpensTheChatList() throws Exception {
        signIn("1234567890", "ali12345");
        // Once signed in, launching the login screen forwards to the chat list and finishes
        // itself.
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        assertEquals(ActivityListChats.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }
}

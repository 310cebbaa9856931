package ir.belsara.dr.assistant;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import clinic.ClinicServer;
import ir.belsara.dr.assistant.Configs.Config;
import ir.belsara.dr.assistant.Configs.SharedPreferencesManager;
import ir.belsara.dr.assistant.Models.UserModel;
import ir.belsara.dr.assistant.Retrofit.IRetrofit;
import ir.belsara.dr.assistant.Retrofit.RetrofitClient;

/** Runs each test against a fresh stub clinic server, the app pointed at it through the setting. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
    protected ClinicServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 starts the stub on any free port, so each test gets its own server.
        server = ClinicServer.start(0);
        System.setProperty(Config.SERVER_SETTING, "http://127.0.0.1:" + server.port());
        // the app keeps its preferences in a static field: let each test's application open its own
        java.lang.reflect.Field field = SharedPreferencesManager.class.getDeclaredField("sharedPreferences");
        field.setAccessible(true);
        field.set(null, null);
    }

    @After
    public void stopServer() {
        // The server is stopped before the setting is cleared, so no later test reaches it.
        server.stop();
        System.clearProperty(Config.SERVER_SETTING);
    }

    /** The app's own calls, made synchronously, for a test to set up or check the server's state. */
    protected static IRetrofit api(String area) {
        // A new interface is built on each call. area becomes the last path segment, and the
        // trailing slash is needed because Retrofit requires a base URL to end in "/".
        return RetrofitClient.getRetrofit("https://clinic-server.example/DoctorAssistant/" + area + "/").create(IRetrofit.class);
    }

    /** Logs in as the login screen and the first-password screen leave it: user_info and logined. */
    protected static UserModel signIn(String codeMelli, String password) throws IOException {
        UserModel user = api("Login").Login(codeMelli, password).execute().body();
        SharedPreferencesManager.getSharedPreferences().edit()
                .putString(SharedPreferencesManager.USER_INFO, new Gson().toJson(user))
                .putString("logined", "1").commit();
        return user;
    }

    /** The intent of the next activity the screen starts, once it has started one. */
    protected static Intent started(Activity from) {
        await(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }

    /** Creates, starts and resumes the activity an intent names, as the system does. */
    protected static Activity launch(Intent intent) {
        try {
            // The intent must name its component explicitly; an implicit one throws
            // NullPointerException here. An unknown class fails the test.
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Fails unless the view lies wholly below the screen's action bar, where it can be seen and tapped. */
    protected static void assertBelowActionBar(Activity activity, View view) {
        View bar = activity.getWindow().getDecorView().findViewById(androidx.appcompat.R.id.action_bar_container);
        int[] barAt = new int[2], viewAt = new int[2];
        bar.getLocationInWindow(barAt);
        view.getLocationInWindow(viewAt);
        // The view's top must be at or below the bar's bottom edge, with both measured in window
        // coordinates.
        assertTrue(viewAt[1] >= barAt[1] + bar.getHeight());
    }

    /** Runs the main looper until the condition holds: the app's answers arrive from other threads. */
    protected static void await(BooleanSupplier condition) {
        // The wait gives up after ten seconds.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // idle runs the callbacks that the app's network threads have posted to the main
            // looper.
            shadowOf(Looper.getMainLooper()).idle();
            // The condition is checked before the deadline, so a condition that holds at the last
            // moment still passes.
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out");
            try {
                // The short sleep lets the network threads make progress between passes.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Gives the app's pending calls time to answer, for a test that expects nothing to change. */
    protected static void settle() {
        long end = System.currentTimeMillis() + 1000;
        // This always returns after about a second and never fails, because its own condition
        // becomes true long before await's ten-second limit.
        await(() -> System.currentTimeMillis() > end);
    }
}

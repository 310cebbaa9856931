/*
 * Holds the server address pieces and static helpers used across the app: swapping a URL's scheme,
 * host and port from a system property, checking network state, reading one string field from a
 * JSON response, and showing toasts. Helpers that need Android services get their context from
 * Application.getContext().
 */
package ir.belsara.dr.assistant.Configs;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class Config {
    public static final String BASE_URL = "https://clinic-server.example/DoctorAssistant/";
    public static final String LOGIN_URL = "Login/";
    public static final String PROFILE_URL = "Profile/";
    public static final String CHAT_URL = "Chat/";
    public static final String SELECTS_URL = "Selects/";
    public static final String TAG = "Belsara";
    public static final String SERVER_SETTING = "clinic.server";

    // the system property clinic.server (e.g. http://127.0.0.1:8080) takes the place of scheme, host and port
    public static String serverUrl(String url) {
        String server = System.getProperty(SERVER_SETTING);
        // The pattern matches a lowercase scheme, "://" and everything up to the first slash, so
        // the path survives: BASE_URL plus LOGIN_URL keeps "/DoctorAssistant/Login/" after the
        // swap.
        return server == null ? url : url.replaceFirst("^[a-z]+://[^/]+", server);
    }

    public static Boolean isConnected() {
        ConnectivityManager cm =
                (ConnectivityManager) Application.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            // A network that is still connecting also counts as connected; with no connectivity
            // service or no active network the result is false.
            return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
        } else {
            return false;
        }
    }

    public static String jsonObject(String key, ResponseBody body) {
        try {
            // body.string() reads the whole body, so the same ResponseBody cannot be read again;
            // malformed JSON or a missing key yields the string "false", and a read failure is
            // rethrown unchecked.
            return new JSONObject(body.string()).getString(key);
        } catch (JSONException e) {
            e.printStackTrace();
            return "false";
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public static void myToastShort(String msg) {
        Toast.makeText(Application.getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    public static void myToastLong(String msg) {
        Toast.makeText(Application.getContext(), msg, Toast.LENGTH_LONG).show();
    }

}

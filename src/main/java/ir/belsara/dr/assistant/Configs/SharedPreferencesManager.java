/*
 * Gives the app one shared preferences handle: the first call opens the private "Belsara" file
 * through the application context, and later calls return that cached instance.
 */
package ir.belsara.dr.assistant.Configs;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesManager {
	public static final String USER_INFO = "user_info";
	static SharedPreferences sharedPreferences;

	public static SharedPreferences getSharedPreferences() {
		if (sharedPreferences == null) {
			sharedPreferences = Application.getContext().getSharedPreferences("Belsara", Context.MODE_PRIVATE);
		}
		return sharedPreferences;
	}

}

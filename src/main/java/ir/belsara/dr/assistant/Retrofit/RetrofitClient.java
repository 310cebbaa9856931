package ir.belsara.dr.assistant.Retrofit;

import android.os.Handler;
import android.os.Looper;

import ir.belsara.dr.assistant.Configs.Config;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitClient {

    // callbacks are posted to the main looper, as Retrofit does on a device
    public static Retrofit getRetrofit(String baseUrl) {
        // Each call builds a fresh instance. The address that Config.serverUrl returns must end in
        // "/", as Retrofit requires of a base URL.
        return new Retrofit.Builder()
                .baseUrl(Config.serverUrl(baseUrl))
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build();
    }
}

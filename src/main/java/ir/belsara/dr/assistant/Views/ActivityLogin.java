/*
 * Starts by checking a stored flag: when logined is "1" it opens the chat list and finishes before
 * any layout is set. Otherwise the button sends the trimmed code and password to the Login
 * service. A successful reply is saved to shared preferences as Gson JSON, and
 * ActivityChangeFirstPassword is started with the same two strings. A rejected reply and a network
 * failure get different toasts. This screen never sets logined itself.
 */
package ir.belsara.dr.assistant.Views;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.gson.Gson;

import ir.belsara.dr.assistant.Configs.Config;
import ir.belsara.dr.assistant.Configs.SharedPreferencesManager;
import ir.belsara.dr.assistant.Models.UserModel;
import ir.belsara.dr.assistant.R;
import ir.belsara.dr.assistant.Retrofit.IRetrofit;
import ir.belsara.dr.assistant.Retrofit.RetrofitClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The launcher: a user already logged in goes straight to the chat list; otherwise the national
 * code and password are checked by the server, the user is stored as JSON under user_info and the
 * password must then be replaced (ActivityChangeFirstPassword).
 */
public class ActivityLogin extends AppCompatActivity {

    EditText editText_codeMelli, editText_password;
    Button button_login;
    IRetrofit iRetrofit;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any value other than "1", or no stored value at all, shows the login form.
        if (SharedPreferencesManager.getSharedPreferences().getString("logined", "").equals("1")) {
            startActivity(new Intent(this, ActivityListChats.class));
            finish();
            // The return stops onCreate here, since finish() does not end the method and the
            // layout would otherwise still be inflated.
            return;
        }
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_login);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
        init();
    }

    private void init() {
        editText_codeMelli = findViewById(R.id.editText_codeMelli);
        editText_password = findViewById(R.id.editText_password);
        button_login = findViewById(R.id.button_login);
        iRetrofit = RetrofitClient.getRetrofit("https://clinic-server.example/DoctorAssistant/Login/").create(IRetrofit.class);
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("لطفا صبر کنید...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);

        button_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both fields are trimmed, so spaces around the password are dropped before it is
                // sent.
                login(editText_codeMelli.getText().toString().trim(), editText_password.getText().toString().trim());
            }
        });
    }

    private void login(String codeMelli, String password) {
        if (Config.isConnected()) {
            // The dialog cannot be cancelled, so it blocks repeat taps until a callback dismisses
            // it.
            progressDialog.show();
            iRetrofit.Login(codeMelli, password).enqueue(new Callback<UserModel>() {
                @Override
                public void onResponse(Call<UserModel> call, Response<UserModel> response) {
                    progressDialog.dismiss();
                    // Any 2xx reply counts as a login; any other status is reported as a wrong
                    // code or password.
                    if (response.isSuccessful()) {
                        SharedPreferencesManager.getSharedPreferences().edit()
                                .putString(SharedPreferencesManager.USER_INFO, new Gson().toJson(response.body())).commit();
                        Intent intent = new Intent(ActivityLogin.this, ActivityChangeFirstPassword.class);
                        intent.putExtra("codeMelli", codeMelli);
                        intent.putExtra("password", password);
                        // This screen is not finished, so Back from the next screen returns here.
                        startActivity(intent);
                    } else {
                        Config.myToastShort("کد ملی یا رمز عبور اشتباه است");
                    }
                }

                @Override
                public void onFailure(Call<UserModel> call, Throwable t) {
                    progressDialog.dismiss();
                    // A network failure, as opposed to a refusal, gets the generic error toast.
                    Config.myToastShort("مشکلی وجود دارد");
                }
            });
        } else {
            Config.myToastShort("اینترنت متصل نیست");
        }
    }
}

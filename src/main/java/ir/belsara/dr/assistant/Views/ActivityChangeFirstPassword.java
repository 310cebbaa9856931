/*
 * Lets a user replace their first-issued password and then register a token before entering the
 * chat list. The launching intent supplies the token, the codeMelli value and the current
 * password; init reads them and binds the single button to onClick. onClick validates the two
 * password fields and calls firstLogin, whose successful response saves the new password into the
 * stored user_info JSON and then calls updateToken. Only when updateToken's reply carries the
 * message UPDATED is the logined preference set and ActivityListChats started.
 */
package ir.belsara.dr.assistant.Views;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;

import ir.belsara.dr.assistant.Configs.Application;
import ir.belsara.dr.assistant.Configs.Config;
import ir.belsara.dr.assistant.Configs.SharedPreferencesManager;
import ir.belsara.dr.assistant.Models.UserModel;
import ir.belsara.dr.assistant.R;
import ir.belsara.dr.assistant.Retrofit.IRetrofit;
import ir.belsara.dr.assistant.Retrofit.RetrofitClient;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivityChangeFirstPassword extends AppCompatActivity implements View.OnClickListener {

    /**
     * Holds the user_info JSON parsed on the latest click; firstLogin's callback changes its
     * password and writes it back.
     */
    UserModel userModel;

    /**
     * These three come from the intent extras in init, each defaulting to an empty string when its
     * key is absent.
     */
    String codeMelli;
    String oldPassword;
    String token;

    Button button_login;
    EditText editText_password;
    EditText editText_confirmPassword;
    ProgressDialog progressDialog;
    IRetrofit iRetrofit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_first_password);
        init();
    }


    private void init() {
        editText_password = findViewById(R.id.editText_password);
        editText_confirmPassword = findViewById(R.id.editText_confirmPassword);
        button_login = findViewById(R.id.button_login);
        // Both FirstLogin and updateToken go through this one client with a fixed base URL.
        iRetrofit = RetrofitClient.getRetrofit("https://api.example/DoctorAssistant/Login/").create(IRetrofit.class);
        Bundle bundle = getIntent().getExtras();
        token = bundle.getString("token", "");
        codeMelli = bundle.getString("codeMelli", "");
        oldPassword = bundle.getString("password", "");
        // The dialog cannot be dismissed by touch or back, so it stays up until a callback
        // dismisses it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("لطفا صبر کنید...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        click();
    }

    private void click() {
        button_login.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        if (view == button_login) {

            // The stored user_info is parsed into userModel on every click; firstLogin stores it
            // back with the new password once the server accepts it.
            String json = SharedPreferencesManager.getSharedPreferences().getString("user_info", "");
            userModel = new Gson().fromJson(json, UserModel.class);

            String password = editText_password.getText().toString().trim();
            String confirmPassword = editText_confirmPassword.getText().toString().trim();

            // Checks run in this order on trimmed text, so " abc " counts as "abc": with
            // oldPassword "abc", entering "abc" shows the same-password toast, an empty entry
            // shows the empty toast, and "x" with confirmation "y" shows the mismatch toast. If
            // oldPassword is empty, an empty entry hits the first branch instead.
            if (password.equals(oldPassword)) {
                Config.myToastShort("رمز عبور جدید نمیتواند با رمز عبور فعلی یکسان باشد");
            } else if (password.isEmpty()) {
                Config.myToastShort("رمز عبور جدید نمیتواند خالی باشد");
            } else if (!password.equals(confirmPassword)) {
                Config.myToastShort("رمز عبور و تایید آن باید با هم برابر باشند");
            } else {
                firstLogin(codeMelli, password);
            }
        }
    }

    // Sets the new password (the server checks the current one), then registers the token on success
    private void firstLogin(String codeMelli, String password) {
        // When offline, only a toast is shown and no request is sent.
        if(Config.isConnected()) {
            progressDialog.show();
            iRetrofit.FirstLogin(codeMelli, password, oldPassword).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    progressDialog.dismiss();
                    if (response.isSuccessful()) {
                        // The new password is committed locally before the token call, so it stays
                        // saved even if updateToken later fails.
                        userModel.setPassword(password);
                        SharedPreferencesManager.getSharedPreferences().edit().putString("user_info", new Gson().toJson(userModel)).commit();
                        // Passes the token taken from the intent extras.
                        updateToken(codeMelli, token);
                    } else {
                        Config.myToastShort("مشکلی وجود دارد");
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    progressDialog.dismiss();
                    Config.myToastShort("مشکلی وجود دارد");
                }
            });
        }else {
            Config.myToastShort("اینترنت متصل نیست");
        }
    }


    private void updateToken(String codeMelli, String token) {
        if(Config.isConnected()) {
            progressDialog.show();
            iRetrofit.updateToken(codeMelli, token).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    progressDialog.dismiss();
                    if (response.isSuccessful()) {
                        // Reads the message field from the response body; only the exact text
                        // UPDATED counts as success.
                        String res = Config.jsonObject("message", response.body());
                        if (res.equals("UPDATED")) {
                            Config.myToastShort("با موفقیت وارد شدید");
                            // commit writes the logined flag synchronously before the chat list
                            // activity is started.
                            SharedPreferencesManager.getSharedPreferences().edit().putString("logined", "1").commit();
                            Intent intent = new Intent(Application.getContext(), ActivityListChats.class);
                            startActivity(intent);
                        } else {
                            Config.myToastShort("مشکلی در ذخیره توکن وجود دارد");
                        }
                    } else {
                        Config.myToastShort("مشکلی وجود دارد");
                        progressDialog.dismiss();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // Reached on network or conversion errors, when no HTTP response was received.
                    Config.myToastShort("مشکلی وجود دارد");
                    progressDialog.dismiss();
                }
            });
        }else {
            Config.myToastShort("اینترنت متصل نیست");
        }
    }
}

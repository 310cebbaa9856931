/*
 * Lets the signed-in user edit profile fields and change the password, working from the user JSON
 * saved under the "user_info" preference key. On start the stored JSON is parsed into fields that
 * prefill the form and hold the current password for a local check. Each button then sends one
 * Retrofit call against the Profile base URL. A progress dialog that cannot be dismissed is shown
 * while a call is in flight. On a success message the stored JSON is re-read, patched and
 * committed back, so screens that read "user_info" later get the new values.
 */
package ir.belsara.dr.assistant.Views;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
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

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivityEditKarmand extends AppCompatActivity {

    EditText editText_oldPass, editText_newPass, editText_reNewPass;
    Button button_savePass;

    EditText editText_email, editText_codeMelli, editText_lname, editText_fname;
    Button button_save;

    IRetrofit iRetrofit;

    ProgressDialog progressDialog;

    /**
     * Snapshot of the stored user, taken once in getDataFromSharedPref; only oldPasswordSharedPref
     * is reassigned later, after a successful password change.
     */
    String idUser, codeMelli, fname, lname, email, oldPasswordSharedPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_edit_karmand);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        // init must run after setContentView, since every lookup in it searches this layout.
        init();

    }

    void init() {

        editText_oldPass = findViewById(R.id.editText_oldPass);
        editText_newPass = findViewById(R.id.editText_newPass);
        editText_reNewPass = findViewById(R.id.editText_reNewPass);
        button_savePass = findViewById(R.id.button_savePass);

        editText_email = findViewById(R.id.editText_email);
        editText_codeMelli = findViewById(R.id.editText_codeMelli);
        editText_lname = findViewById(R.id.editText_lname);
        editText_fname = findViewById(R.id.editText_fname);
        button_save = findViewById(R.id.button_save);

        // Both calls from this screen go to endpoints relative to this Profile base URL.
        iRetrofit = RetrofitClient.getRetrofit("https://doctor-backend.example/DoctorAssistant/Profile/").create(IRetrofit.class);

        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("لطفا صبر کنید...");
        progressDialog.setCanceledOnTouchOutside(false);
        // Neither an outside touch nor back closes the dialog, so only the callbacks below dismiss
        // it.
        progressDialog.setCancelable(false);

        // Runs after the lookups above because it writes into the EditTexts found there.
        getDataFromSharedPref();

        click();

    }

    private void getDataFromSharedPref() {
        SharedPreferences sharedPreferences = SharedPreferencesManager.getSharedPreferences();
        String data = sharedPreferences.getString("user_info", "");
        // Each line parses the same JSON afresh; the values match what one parsed UserModel would
        // give.
        idUser = new Gson().fromJson(data, UserModel.class).getId();
        codeMelli = new Gson().fromJson(data, UserModel.class).getCodeMelli();
        fname = new Gson().fromJson(data, UserModel.class).getFname();
        lname = new Gson().fromJson(data, UserModel.class).getLname();
        email = new Gson().fromJson(data, UserModel.class).getEmail();
        oldPasswordSharedPref = new Gson().fromJson(data, UserModel.class).getPassword();

        editText_email.setText(email);
        editText_codeMelli.setText(codeMelli);
        editText_lname.setText(lname);
        editText_fname.setText(fname);
    }

    private void click() {

        button_savePass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Inputs are trimmed, so surrounding spaces are neither compared nor counted
                // toward the length.
                String oldPass = editText_oldPass.getText().toString().trim();
                String newPass = editText_newPass.getText().toString().trim();
                String reNewPass = editText_reNewPass.getText().toString().trim();

                // Checks run in order: typed current password against the stored one, then new
                // against repeat, then length; the first failure shows its toast and nothing is
                // sent.
                if (!oldPass.equals(oldPasswordSharedPref)) {
                    Config.myToastShort("رمز عبور فعلی با رمز عبور فعلی واقعی یکسان نمی باشد");
                } else if (!newPass.equals(reNewPass)) {
                    Config.myToastShort("رمز عبور جدید با تکرار آن برابر نمی باشد.");
                } else {
                    // Inclusive range on the trimmed length: 8 or 32 characters pass, 7 or 33 are
                    // rejected.
                    if (newPass.length() >= 8 && newPass.length() <= 32) {
                        // The national code sent is the field loaded at start, not the text in the
                        // editable code box.
                        changePassword(codeMelli, newPass, oldPass);
                    } else {
                        Config.myToastShort("رمز عبور حداقل باید 8 و حداکثر 32 کاراکتر باشد.");
                    }
                }

            }
        });

        button_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // No validation here; whatever is typed, empty text included, goes straight to
                // updateUser.
                String CodeMelli = editText_codeMelli.getText().toString().trim();
                String Email = editText_email.getText().toString().trim();
                String Fname = editText_fname.getText().toString().trim();
                String Lname = editText_lname.getText().toString().trim();

                // idUser comes from the stored JSON and has no box on this form.
                updateUser(idUser, CodeMelli, Email, Fname, Lname);

            }
        });

    }

    /**
     * Parameters shadow the fields of the same names, so the patched JSON gets the typed values
     * while the fields keep the ones loaded at start.
     */
    private void updateUser(String idUser, String codeMelli, String email, String fname, String lname) {
        if (Config.isConnected()) {
            // The dialog is dismissed first in both onResponse and onFailure, so every finished
            // call closes it.
            progressDialog.show();
            iRetrofit.updateKarmand(codeMelli, fname, lname, email, idUser).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    progressDialog.dismiss();
                    if (response.isSuccessful()) {
                        // The match is case-sensitive and differs from the "UPDATED" that
                        // changePassword expects; any other message in a successful response
                        // leaves the stored data unchanged.
                        if (Config.jsonObject("message", response.body()).equals("updated")) {
                            Config.myToastShort("ویرایش با موفقیت انجام شد");
                            // Re-reads the stored JSON rather than rebuilding from fields, so
                            // properties not on this form, such as the password, survive the
                            // rewrite.
                            UserModel userModel = new Gson().fromJson(SharedPreferencesManager.getSharedPreferences().getString("user_info", ""), UserModel.class);
                            userModel.setCodeMelli(codeMelli);
                            userModel.setFname(fname);
                            userModel.setLname(lname);
                            userModel.setEmail(email);
                            // commit writes synchronously, so the new JSON is stored before this
                            // callback returns.
                            SharedPreferencesManager.getSharedPreferences().edit().putString("user_info", new Gson().toJson(userModel)).commit();
                        }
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
        } else {
            Config.myToastShort("اینترنت متصل نیست");
        }
    }

    // the server checks the current password too, not only this screen
    void changePassword(String code, String password, String oldPassword) {
        if (Config.isConnected()) {
            progressDialog.show();
            iRetrofit.changePassword(code, password, oldPassword).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    progressDialog.dismiss();
                    if (response.isSuccessful()) {
                        if (Config.jsonObject("message", response.body()).equals("UPDATED")) {
                            Config.myToastShort("رمز عبور با موفقیت تغییر یافت");
                            // Updated so a second change on this screen checks the typed current
                            // password against the new one without re-reading preferences.
                            oldPasswordSharedPref = password;
                            UserModel userModel = new Gson().fromJson(SharedPreferencesManager.getSharedPreferences().getString("user_info", ""), UserModel.class);
                            userModel.setPassword(password);
                            // Same read-patch-commit pattern as updateUser, touching only the
                            // password property.
                            SharedPreferencesManager.getSharedPreferences().edit().putString("user_info", new Gson().toJson(userModel)).commit();
                            // Clearing the boxes means the same values cannot be resent without
                            // typing them again.
                            editText_oldPass.setText("");
                            editText_newPass.setText("");
                            editText_reNewPass.setText("");
                        } else {
                            Config.myToastShort("مشکلی در تغییر رمز عبور وجود دارد");
                        }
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
        } else {
            Config.myToastShort("اینترنت متصل نیست");
        }
    }

}

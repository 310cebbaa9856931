/*
 * Collects a new karmand's first name, last name, codeMelli and email, validates them, and asks
 * the Login service for a QR code built from them. On success it opens ActivityShowQrcode with the
 * returned path. At startup it also fetches the bimarestan list into bimarestanModels and turns it
 * into a name adapter. Both network calls are guarded by Config.isConnected() and show the shared
 * blocking dialog while they run.
 */
package ir.belsara.dr.assistant.Views;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import ir.belsara.dr.assistant.Configs.Config;
import ir.belsara.dr.assistant.Models.BimarestanModel;
import ir.belsara.dr.assistant.R;
import ir.belsara.dr.assistant.Retrofit.IRetrofit;
import ir.belsara.dr.assistant.Retrofit.RetrofitClient;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivityAddNewKarmand extends AppCompatActivity {

    /**
     * Two clients on different base paths: iRetrofit for Selects, created in init, and
     * iRetrofitQrCode for Login, created only after the form passes validation.
     */
    IRetrofit iRetrofit,iRetrofitQrCode;
    EditText editText_fname, editText_lname, editText_codeMelli,editText_email;
    Button button_save;
    ProgressDialog progressDialog;
    /**
     * Filled by getBimarestans; its order is the order of the names built in
     * setupSpinnerBimarestans.
     */
    ArrayList<BimarestanModel> bimarestanModels = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_add_new_karmand);
        // With edge-to-edge enabled the content draws behind the system bars, so the root view is
        // padded by their insets.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        init();
    }

    void init() {
        editText_fname = findViewById(R.id.editText_fname);
        editText_lname = findViewById(R.id.editText_lname);
        editText_codeMelli = findViewById(R.id.editText_codeMelli);
        editText_email = findViewById(R.id.editText_email);
        button_save = findViewById(R.id.button_save);

        iRetrofit = RetrofitClient.getRetrofit("https://api.example/DoctorAssistant/Selects/").create(IRetrofit.class);


        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("لطفا صبر کنید...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);

        // The bimarestan request starts as soon as the views are bound, before any user input.
        getBimarestans();

        click();

    }

    private void click() {

        button_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String fname = editText_fname.getText().toString().trim();
                String lname = editText_lname.getText().toString().trim();
                String codeMelli = editText_codeMelli.getText().toString().trim();
                String email = editText_email.getText().toString().trim();

                String emailPattern = "^[a-zA-Z0-9_+&*-]+(?:\\."+ "[a-zA-Z0-9_+&*-]+)*@" + "(?:[a-zA-Z0-9-]+\\.)+[a-z" + "A-Z]{2,7}$";
                Pattern pat = Pattern.compile(emailPattern);
                Matcher match = pat.matcher(email);

                // Email is checked first, so an empty form gets the email message: an empty string
                // never matches the pattern. Empty names or codeMelli are reported only once the
                // email is valid.
                if (!match.matches()){
                    Config.myToastShort("ایمیل وارد شده صحیح نمی باشد");
                }
                else if (fname.isEmpty() | lname.isEmpty() | codeMelli.isEmpty()) {
                    Toast.makeText(ActivityAddNewKarmand.this, "مقادیر نمیتوانند خالی باشند", Toast.LENGTH_SHORT).show();
                }else if(codeMelli.length()!=10){
                    Toast.makeText(ActivityAddNewKarmand.this, "کد ملی باید ده رقم باشد", Toast.LENGTH_SHORT).show();
                }else {
                    String qrString = fname+","
                            +lname+","
                            +codeMelli+","
                            +email;

                    // The Login client is rebuilt on every valid save, just before insertQrcode
                    // uses it.
                    iRetrofitQrCode = RetrofitClient.getRetrofit("https://api.example/DoctorAssistant/Login/").create(IRetrofit.class);
                    insertQrcode(codeMelli,qrString);

                }

            }
        });
    }

    /**
     * On success, reads the "message" field of the response body through Config.jsonObject and
     * passes it to ActivityShowQrcode as the "imageUrl" extra.
     */
    private void insertQrcode(String codeMelli, String qrString) {
        if (Config.isConnected()) {

            progressDialog.show();
            iRetrofitQrCode.qrcode(codeMelli, qrString).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (response.isSuccessful()) {
                        String path = Config.jsonObject("message", response.body());
                        Intent intent = new Intent(ActivityAddNewKarmand.this, ActivityShowQrcode.class);
                        intent.putExtra("imageUrl",path);
                        startActivity(intent);

                    } else {
                        Config.myToastShort("مشکلی وجود دارد");
                    }
                    progressDialog.dismiss();
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    Config.myToastShort("مشکلی وجود دارد");
                    progressDialog.dismiss();

                }
            });
        }else {
            progressDialog.dismiss();
            Config.myToastShort("اینترنت متصل نیست");
        }
    }


    /**
     * Same pattern as insertQrcode: connectivity check, blocking dialog, and a dismiss in every
     * callback branch.
     */
    private void getBimarestans(){
        if (Config.isConnected()){
            //get bimarestans
            progressDialog.show();
            iRetrofit.SelectAllBimarestans().enqueue(new Callback<List<BimarestanModel>>() {
                @Override
                public void onResponse(Call<List<BimarestanModel>> call, Response<List<BimarestanModel>> response) {
                    if (response.isSuccessful()) {
                        bimarestanModels.clear();
                        bimarestanModels.addAll(response.body());
                        setupSpinnerBimarestans();
                    } else
                        Config.myToastShort("مشکلی وجود دارد");

                    progressDialog.dismiss();
                }

                @Override
                public void onFailure(Call<List<BimarestanModel>> call, Throwable t) {
                    Config.myToastShort("مشکلی وجود دارد");
                    progressDialog.dismiss();
                }
            });

        }else {
            progressDialog.dismiss();
            Config.myToastShort("اینترنت متصل نیست");
        }
    }

    /**
     * Maps each bimarestan to its name in list order, so index i in the names matches index i in
     * bimarestanModels.
     */
    private void setupSpinnerBimarestans() {
        ArrayList<String> arrayList = new ArrayList<>();
        for (BimarestanModel bim : bimarestanModels) {
            arrayList.add(bim.getBimarestanName());
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arrayList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }
}

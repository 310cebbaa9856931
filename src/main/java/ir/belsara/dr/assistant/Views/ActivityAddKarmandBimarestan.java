/*
 * Lets the signed-in user register another person, by national code, as staff of one of the user's
 * own hospitals. init reads the stored user JSON to get the user's code, fetches that user's
 * hospitals into bimarestanModels and fills the spinner, then wires the listeners. Picking a
 * spinner row stores the matching hospital id in idBimarestan. Pressing save checks the typed code
 * and that id before posting the pair to the server. Both network calls share one non-cancelable
 * progress dialog.
 */
package ir.belsara.dr.assistant.Views;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.gson.Gson;

import ir.belsara.dr.assistant.Configs.Config;
import ir.belsara.dr.assistant.Configs.SharedPreferencesManager;
import ir.belsara.dr.assistant.Models.BimarestanModel;
import ir.belsara.dr.assistant.Models.UserModel;
import ir.belsara.dr.assistant.R;
import ir.belsara.dr.assistant.Retrofit.IRetrofit;
import ir.belsara.dr.assistant.Retrofit.RetrofitClient;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivityAddKarmandBimarestan extends AppCompatActivity {

    Spinner spinner_bimarestan;
    EditText editText_codeMelli;
    Button button_save;
    IRetrofit iRetrofit;
    ProgressDialog progressDialog;
    String codeMelli;
    /**
     * Filled only from the hospital list response. Spinner row i shows the name of element i, so
     * the row position indexes straight into this list.
     */
    ArrayList<BimarestanModel> bimarestanModels = new ArrayList<>();
    /**
     * Sentinel meaning no hospital has been chosen yet. It stays "-1" while the spinner is empty,
     * because no row can be selected, and save refuses to send in that state.
     */
    String idBimarestan = "-1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_add_karmand_bimarestan);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        init();
    }

    void init(){
        spinner_bimarestan = findViewById(R.id.spinner_bimarestan);
        editText_codeMelli = findViewById(R.id.editText_codeMelli);
        button_save = findViewById(R.id.button_save);
        // Both the hospital lookup and the staff insert go through this one client with the
        // Selects base URL.
        iRetrofit = RetrofitClient.getRetrofit("https://server.example/DoctorAssistant/Selects/").create(IRetrofit.class);

        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("لطفا صبر کنید...");
        // The dialog cannot be dismissed by touch or back, so only the callbacks below close it.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);

        // The user record is kept as JSON under "user_info" and rebuilt with Gson. Its national
        // code is what selects the hospitals listed here.
        String json = SharedPreferencesManager.getSharedPreferences().getString("user_info","");
        Gson gson = new Gson();
        UserModel userModel = gson.fromJson(json,UserModel.class);
        codeMelli = userModel.getCodeMelli();
        // Listeners are attached right after the request is queued. The spinner listener only
        // fires once setupSpinnerBimarestans has set an adapter.
        getBimarestans();
        click();
    }

    private void click(){
        spinner_bimarestan.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Relies on the spinner rows and bimarestanModels being in the same order, which
                // setupSpinnerBimarestans keeps.
                idBimarestan = bimarestanModels.get(position).getId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        button_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This local holds the code typed for the new staff member and hides the field of
                // the same name, which holds the signed-in user's code.
                String codeMelli = editText_codeMelli.getText().toString().trim();
                // Only the length is checked, after trimming: " 123456789 " trims to 9 characters
                // and is rejected. Non-digit characters pass.
                if(codeMelli.length() != 10){
                    Config.myToastShort("کد ملی باید 10 رقم باشد");
                }else if(idBimarestan.equals("-1")){
                    // the user has no hospital to add to
                    Config.myToastShort("بیمارستانی انتخاب نشده است");
                }else {
                    insertBimarestanKarmand(idBimarestan,codeMelli);
                }

            }
        });
    }

    private void insertBimarestanKarmand(String idBimarestan, String codeMelli){
        if(Config.isConnected()){
            progressDialog.show();
            iRetrofit.insertMergeKB(idBimarestan,codeMelli).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if(response.isSuccessful()){
                        Config.myToastShort("با موفقیت اضافه شد");
                        // On success only the code box is cleared; the chosen hospital stays
                        // selected so several people can be added in a row.
                        editText_codeMelli.setText("");
                    }else {
                        Config.myToastShort("مشکلی وجود دارد");
                    }

                    // Runs after both branches, so the dialog closes whether or not the server
                    // accepted the insert.
                    progressDialog.dismiss();
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    Config.myToastShort("مشکلی وجود دارد");
                    progressDialog.dismiss();
                }
            });
        }else {
            // Offline, nothing is sent and the dialog is never shown.
            Config.myToastShort("اینترنت متصل نیست");
        }
    }

    private void getBimarestans(){
        if(Config.isConnected()){
            progressDialog.show();
            iRetrofit.selectUserBimarestans(codeMelli).enqueue(new Callback<List<BimarestanModel>>() {
                @Override
                public void onResponse(Call<List<BimarestanModel>> call, Response<List<BimarestanModel>> response) {
                    if(response.isSuccessful()){
                        // Clearing first makes a repeated load replace the list instead of
                        // appending duplicates.
                        bimarestanModels.clear();
                        bimarestanModels.addAll(response.body());
                        // The spinner is rebuilt only on a successful response; on an error toast
                        // it keeps its earlier contents.
                        setupSpinnerBimarestans();
                    }else {
                        Config.myToastShort("مشکلی وجود دارد");
                    }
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

    private void setupSpinnerBimarestans() {
        // Create a list of bimarestan names to display in the spinner
        ArrayList<String> bimarestanNames = new ArrayList<>();
        for (BimarestanModel bimarestan : bimarestanModels) {
            bimarestanNames.add(bimarestan.getBimarestanName());
        }

        // Create an ArrayAdapter using the list of bimarestan names and a default spinner layout
        ArrayAdapter<String> adapter = new ArrayAdapter<>(
                this, android.R.layout.simple_spinner_item, bimarestanNames);

        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // Apply the adapter to the spinner
        spinner_bimarestan.setAdapter(adapter);

    }

}

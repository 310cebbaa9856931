/*
 * Lets the signed-in user add a named section to one of their hospitals. At start-up, init reads
 * the user's codeMelli from the stored user_info JSON and builds the Retrofit service.
 * getBimarestans then loads that user's hospitals into bimarestanModels, and
 * setupSpinnerBimarestans mirrors them as spinner names in the same order. The spinner listener
 * turns the chosen position back into idBimarestan, and the save button checks the typed name
 * before insertBimarestanBakhsh posts the pair. One non-cancelable progress dialog covers each
 * request and is dismissed in each callback.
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

public class ActivityAddBakhshToBimarestan extends AppCompatActivity {
    Spinner spinner_bimarestan;
    EditText editText_bakhshName;
    Button button_save;
    IRetrofit iRetrofit;
    ProgressDialog progressDialog;
    /**
     * Kept in the same order as the spinner's entries, so a spinner position indexes straight into
     * this list.
     */
    ArrayList<BimarestanModel> bimarestanModels = new ArrayList<>();
    /**
     * Stays "-1" until the spinner reports a selection, which can only happen after
     * setupSpinnerBimarestans has given it an adapter.
     */
    String idBimarestan = "-1";
    String codeMelli;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_add_bakhsh_to_bimarestan);
        // Pads the root view by the system bar insets so content drawn edge to edge is not hidden
        // under the status or navigation bar.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
        init();
    }

    void init(){
        spinner_bimarestan = findViewById(R.id.spinner_bimarestan);
        editText_bakhshName = findViewById(R.id.editText_bakhshName);
        button_save = findViewById(R.id.button_save);

        String BASE_URL="https://api-host.example/DoctorAssistant/Selects/";

        iRetrofit= RetrofitClient.getRetrofit(BASE_URL).create(IRetrofit.class);

        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("لطفا صبر کنید...");
        progressDialog.setCanceledOnTouchOutside(false);
        // With both cancel paths off, neither a touch outside nor back closes the dialog; the user
        // waits until a request callback dismisses it.
        progressDialog.setCancelable(false);
        String userJson = SharedPreferencesManager.getSharedPreferences().getString("user_info","");
        Gson gson = new Gson();
        // The national code identifies the user to selectUserBimarestans, so it has to be set
        // before getBimarestans runs below.
        codeMelli = gson.fromJson(userJson,UserModel.class).getCodeMelli();

        getBimarestans();
        click();
    }

    private void click() {
        spinner_bimarestan.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Positions line up with bimarestanModels because the adapter was built from that
                // list in order; position 2, for example, gives the id of the third loaded
                // hospital.
                idBimarestan = bimarestanModels.get(position).getId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        button_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String nameBakhsh = editText_bakhshName.getText().toString().trim();
                // Length is measured after trimming: "abc" is sent, while " ab " trims to "ab" and
                // only shows a toast.
                if (nameBakhsh.length() < 3){
                    Config.myToastShort("نام بخش باید بیشتر از سه کاراکتر باشد");
                } else {
                    insertBimarestanBakhsh(idBimarestan, nameBakhsh);
                }
            }
        });
    }

    private void insertBimarestanBakhsh(String idBimarestan, String nameBakhsh) {
        if (Config.isConnected()) {
            progressDialog.show();
            iRetrofit.insertBimarestanBakhsh(idBimarestan,nameBakhsh).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (response.isSuccessful()){
                        Config.myToastShort("با موفقیت اضافه شد");
                        // Only the name is cleared and the hospital selection stays, so several
                        // sections can be added to one hospital in a row.
                        editText_bakhshName.setText("");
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
        } else Config.myToastShort("اینترنت متصل نیست");
    }




    private void getBimarestans(){
        if (Config.isConnected()){
            progressDialog.show();
            iRetrofit.selectUserBimarestans(codeMelli).enqueue(new Callback<List<BimarestanModel>>() {
                @Override
                public void onResponse(Call<List<BimarestanModel>> call, Response<List<BimarestanModel>> response) {
                    if (response.isSuccessful()){
                        // Clearing first makes a reload replace the list rather than append to it,
                        // so spinner entries are not duplicated.
                        bimarestanModels.clear();
                        bimarestanModels.addAll(response.body());
                        // A new adapter makes the spinner select its first entry, which sets
                        // idBimarestan through the listener without a user tap.
                        setupSpinnerBimarestans();
                    } else {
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

    private void setupSpinnerBimarestans(){
        ArrayList<String> bimarestanNames = new ArrayList<>();

        for (BimarestanModel bimarestan : bimarestanModels){
            bimarestanNames.add(bimarestan.getBimarestanName());
        }

        ArrayAdapter<String> adapter =
                new ArrayAdapter<String>(this,
                        android.R.layout.simple_spinner_item,
                        bimarestanNames);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinner_bimarestan.setAdapter(adapter);
    }
}

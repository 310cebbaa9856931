/*
 * Registers a patient in a chosen hospital section on behalf of the signed-in staff member. init
 * reads the staff member's codeMelli from the stored user_info JSON, pre-fills the patient's code
 * from the launching intent, and shows FragmentUserBimarestans in fragment_container. A hospital
 * arriving through ISendBimarestanData hides that list, reveals the form and loads the hospital's
 * sections into the spinner, whose selection sets idBakhsh. The save button gathers the eight text
 * fields, and sendDataToServer posts them with both ids and the staff code, resending once after a
 * network failure as tracked by resent.
 */
package ir.belsara.dr.assistant.Views;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;

import ir.belsara.dr.assistant.Configs.Config;
import ir.belsara.dr.assistant.Configs.SharedPreferencesManager;
import ir.belsara.dr.assistant.Interfaces.ISendBimarestanData;
import ir.belsara.dr.assistant.Models.BakhshKarmandModel;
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

public class ActivityAddBimar extends AppCompatActivity implements ISendBimarestanData, AdapterView.OnItemSelectedListener, View.OnClickListener {
    /**
     * Parallel to the section spinner's entries; onItemSelected indexes into it by position, so it
     * must be refilled before the adapter is rebuilt.
     */
    ArrayList<BakhshKarmandModel> bakhshKarmandModels = new ArrayList<>();
    /**
     * Stays "-1" until sendBimarestanData receives a hospital.
     */
    String idBimarestan = "-1";
    String idBakhsh = "-1";
    IRetrofit iRetrofit;
    ProgressDialog progressDialog;
    EditText editText_codeMelli,editText_fname,editText_lname,editText_phone,editText_otagh,editText_takht,editText_address,editText_tozihat;
    Button button_changeBimarestan, button_save;
    Spinner spinner_addBakhsh;
    /**
     * National code of the logged-in staff member, passed as the last argument of every
     * insertBimar call.
     */
    String codeMelliKarmand;
    FrameLayout fragment_container;
    ScrollView scrollView;
    // a save that fails on the network is sent once more, then left to the user
    boolean resent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_bimar);
        init();
    }

    private void init() {
        fragment_container = findViewById(R.id.fragment_container);
        scrollView = findViewById(R.id.scrollView);
        button_changeBimarestan = findViewById(R.id.button_changeBimarestan);
        spinner_addBakhsh = findViewById(R.id.spinner_addBakhsh);
        button_save = findViewById(R.id.button_save);
        editText_codeMelli = findViewById(R.id.editText_codeMelli);
        editText_fname = findViewById(R.id.editText_fname);
        editText_lname = findViewById(R.id.editText_lname);
        editText_phone = findViewById(R.id.editText_phone);
        editText_otagh = findViewById(R.id.editText_otagh);
        editText_takht = findViewById(R.id.editText_takht);
        editText_address = findViewById(R.id.editText_address);
        editText_tozihat = findViewById(R.id.editText_tozihat);

        String BASE_URL="https://api-host.example/DoctorAssistant/Selects/";

        iRetrofit= RetrofitClient.getRetrofit(BASE_URL).create(IRetrofit.class);

        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("لطفا صبر کنید...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        String userJson = SharedPreferencesManager.getSharedPreferences().getString("user_info","");
        Gson gson = new Gson();
        codeMelliKarmand = gson.fromJson(userJson,UserModel.class).getCodeMelli();
        // getExtras() must return non-null here, so the launching intent has to carry extras; a
        // missing codeMelli extra just leaves the patient code field empty.
        String codeMelli = getIntent().getExtras().getString("codeMelli","");
        editText_codeMelli.setText(codeMelli);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The hospital list is added inside fragment_container and pushed onto the back stack, so
        // a back press removes it before it can close the activity.
        fragmentTransaction.add(R.id.fragment_container,new FragmentUserBimarestans());
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
        click();

    }

    private void click() {
        button_save.setOnClickListener(this);
        button_changeBimarestan.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // Each press pops one pushed hospital list while any remain; the activity closes only once
        // the back stack is empty.
        if (getSupportFragmentManager().getBackStackEntryCount()>0){
            getSupportFragmentManager().popBackStack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void sendBimarestanData(BimarestanModel bimarestanModel) {
        // Hiding the container does not pop the fragment, so its back stack entry remains and the
        // next back press removes it before the activity can close.
        fragment_container.setVisibility(View.GONE);
        scrollView.setVisibility(View.VISIBLE);
        button_changeBimarestan.setText("تغییر بیمارستان " + bimarestanModel.getBimarestanName());
        idBimarestan = bimarestanModel.getId();
        // A new hospital reloads its sections; the new spinner selects its first one, or nothing
        // (idBakhsh "-1") when the hospital has none.
        getBakhshData(idBimarestan);
    }

    private void getBakhshData(String bimarestanId) {
        if (Config.isConnected()){
            iRetrofit.listAllBakhshForBimarestan(bimarestanId).enqueue(new Callback<List<BakhshKarmandModel>>() {
                @Override
                public void onResponse(Call<List<BakhshKarmandModel>> call, Response<List<BakhshKarmandModel>> response) {
                    if (response.isSuccessful()){
                        // Clearing before adding keeps the previous hospital's sections out of the
                        // new spinner.
                        bakhshKarmandModels.clear();
                        bakhshKarmandModels.addAll(response.body());
                        setupSpinnerData();
                    } else {
                        Config.myToastShort("مشکلی وجود دارد");
                    }
                }

                @Override
                public void onFailure(Call<List<BakhshKarmandModel>> call, Throwable t) {
                    Config.myToastShort("مشکلی وجود دارد");
                }
            });
        } else Config.myToastShort("اینترنت متصل نیست");
    }



    private void setupSpinnerData(){
        // Names are copied in list order, so spinner position i is entry i of bakhshKarmandModels;
        // an empty list gives an empty array and an empty spinner.
        String[] nameBakhsh = new String[bakhshKarmandModels.size()];

        for (int i = 0; i < bakhshKarmandModels.size(); i++) {
            nameBakhsh[i] = bakhshKarmandModels.get(i).getBakhshName();
        }

        ArrayAdapter arrayAdapter = new ArrayAdapter(
                this,
                android.R.layout.simple_spinner_item,
                nameBakhsh);

        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_addBakhsh.setAdapter(arrayAdapter);
        // Setting a fresh adapter makes the spinner report position 0 again, so idBakhsh follows
        // the first section of the new list, or is cleared when the list is empty.
        spinner_addBakhsh.setOnItemSelectedListener(this);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // With sections A, B, C loaded, picking the second row gives position 1 and B's id.
        idBakhsh = bakhshKarmandModels.get(position).getId();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        idBakhsh = "-1";
    }

    @Override
    public void onClick(View v) {
        if (v == button_save){
            String codeMelli = editText_codeMelli.getText().toString().trim();
            String fname = editText_fname.getText().toString().trim();
            String lname = editText_lname.getText().toString().trim();
            String phone = editText_phone.getText().toString().trim();
            String otagh = editText_otagh.getText().toString().trim();
            String takht = editText_takht.getText().toString().trim();
            String address = editText_address.getText().toString().trim();
            String tozihat = editText_tozihat.getText().toString().trim();
            // Each press resets the allowance, so every save gets its own single resend regardless
            // of earlier attempts.
            resent = false;
            sendDataToServer(idBimarestan,idBakhsh,codeMelli,fname,lname,phone,otagh,takht,address,tozihat,codeMelliKarmand);
        } else if (v == button_changeBimarestan){
            // Each press adds a new list fragment and back stack entry on top of any earlier ones
            // rather than replacing them.
            fragment_container.setVisibility(View.VISIBLE);
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.fragment_container,new FragmentUserBimarestans());
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }
    }

    private void sendDataToServer(String idBimarestan, String idBakhsh, String codeMelli, String fname, String lname,
                                  String phone, String otagh, String takht, String address, String tozihat, String codeMelliKarmand) {
        if (Config.isConnected()) {
            // The values go out in a different order from this method's parameters (address and
            // tozihat before takht and otagh), so reordering either list moves values between
            // fields.
            iRetrofit.insertBimar(
                    idBimarestan,
                    idBakhsh,
                    codeMelli,
                    fname,
                    lname,
                    phone,
                    address,
                    tozihat,
                    takht,
                    otagh,
                    codeMelliKarmand
            ).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (response.isSuccessful()){
                        Config.myToastShort("با موفقیت ثبت شد");
                        // All eight fields are cleared, including the pre-filled patient code,
                        // while idBimarestan and idBakhsh stay set for the next patient.
                        editText_codeMelli.setText("");
                        editText_otagh.setText("");
                        editText_address.setText("");
                        editText_lname.setText("");
                        editText_fname.setText("");
                        editText_phone.setText("");
                        editText_tozihat.setText("");
                        editText_takht.setText("");
                    } else Config.myToastShort("مشکلی وجود دارد");
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // The toast appears on every failure, so a failed send followed by a failed
                    // resend shows it twice.
                    Config.myToastShort("مشکلی وجود دارد");
                    // Retry the same submission once after a network failure
                    if (!resent) {
                        resent = true;
                        // The resend reuses the values captured at the first press, not what the
                        // fields show now, and goes back through sendDataToServer, so connectivity
                        // is checked again first.
                        sendDataToServer(idBimarestan,idBakhsh,codeMelli,fname,lname,phone,otagh,takht,address,tozihat,codeMelliKarmand);
                    }
                }
            });
        } else Config.myToastShort("اینترنت متصل نیست");
    }
}

/*
 * Loads one patient record from the server using the string passed in the "codeMelliBimar" extra,
 * fills the form with it, and saves the edited form back. Loading runs as a chain. selectBimar
 * fills bimarModels, setupData copies the first record into the fields and requests that
 * hospital's department list, and the reply rebuilds the spinner, whose selection listener keeps
 * idBakhsh current. Choosing another hospital shows a fragment in fragment_container, and the
 * hospital delivered through sendBimarestanData replaces idBimarestan and reloads the departments.
 * On save, the "type" extra picks the call: "1" sends updateBimar with the loaded record's id and
 * retries once on network failure, while "2" sends updateNewBimar without an id.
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

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;

import ir.belsara.dr.assistant.Configs.Config;
import ir.belsara.dr.assistant.Configs.SharedPreferencesManager;
import ir.belsara.dr.assistant.Interfaces.ISendBimarestanData;
import ir.belsara.dr.assistant.Models.BakhshKarmandModel;
import ir.belsara.dr.assistant.Models.BimarModel;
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

/**
 * Acts as its own click, spinner-selection and hospital-callback listener, so every UI event lands
 * in a method of this class and works on the fields below.
 */
public class ActivityEditBimar extends AppCompatActivity implements ISendBimarestanData, View.OnClickListener, AdapterView.OnItemSelectedListener {

    FrameLayout fragment_container;
    ScrollView scrollView;
    Button button_changeBimarestan;
    Spinner spinner_addBakhsh;
    /**
     * Departments of the currently chosen hospital, in spinner order; a spinner position is used
     * directly as an index into this list.
     */
    ArrayList<BakhshKarmandModel> bakhshKarmandModels = new ArrayList<>();
    Button button_save;
    EditText editText_codeMelli, editText_fname, editText_lname, editText_phone, editText_address, editText_otagh, editText_takht, editText_tozihat;
    IRetrofit iRetrofit;
    ProgressDialog progressDialog;
    String codeMelliKarmand;
    /**
     * Hospital and department ids sent on save; they stay "-1" until the loaded record or a user
     * choice sets them, and idBakhsh goes back to "-1" when the spinner selects nothing.
     */
    String idBimarestan = "-1";
    String idBakhsh = "-1";
    String codeMelli;
    /**
     * Records returned for codeMelli; only the first is read, both to fill the form and to supply
     * the id for a type-1 save.
     */
    ArrayList<BimarModel> bimarModels = new ArrayList<>();
    /**
     * Taken from the "type" extra; only "1" and "2" lead to a request, and any other value makes
     * the save button do nothing.
     */
    String typeUpdate;
    // a type-1 save that fails on the network is sent once more, then left to the user
    boolean resent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_edit_bimar);
        // Pads the root view by the system bar insets so that, with edge-to-edge enabled, the form
        // is not drawn under the status or navigation bar.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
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
        // One client serves every call on this screen: the patient lookup, the department list and
        // both save calls.
        iRetrofit = RetrofitClient.getRetrofit("https://clinic-server.example/DoctorAssistant/Selects/").create(IRetrofit.class);
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("لطفا صبر کنید...");
        progressDialog.setCanceledOnTouchOutside(false);
        // The user can't dismiss the dialog; only the callbacks in getBimarData and updateNewBimar
        // close it.
        progressDialog.setCancelable(false);
        String json = SharedPreferencesManager.getSharedPreferences().getString("user_info", "");
        // The user code stored as JSON under "user_info" is read once here and sent as the last
        // argument of every save.
        codeMelliKarmand = new Gson().fromJson(json, UserModel.class).getCodeMelli();
        Bundle bundle = getIntent().getExtras();
        codeMelli = bundle.getString("codeMelliBimar", "");
        typeUpdate = bundle.getString("type", "");
        // The field shows the passed code at once, and setupData overwrites it when the server
        // record arrives.
        editText_codeMelli.setText(codeMelli);
        getBimarData();
        click();
    }

    private void getBimarData() {
        // Without a connection nothing is requested, so the form holds only the passed code and
        // the department spinner stays empty.
        if (Config.isConnected()) {
            progressDialog.show();
            iRetrofit.selectBimar(codeMelli).enqueue(new Callback<List<BimarModel>>() {
                @Override
                public void onResponse(Call<List<BimarModel>> call, Response<List<BimarModel>> response) {
                    // The dialog is closed before the status is checked, so it disappears on
                    // success and on an HTTP error alike.
                    progressDialog.dismiss();
                    if (response.isSuccessful()) {
                        // addAll appends, and getBimarData runs once per onCreate, so the list
                        // holds only this lookup's records.
                        bimarModels.addAll(response.body());
                        setupData();
                    } else {
                        Config.myToastShort("مشکلی وجود دارد");
                    }
                }

                @Override
                public void onFailure(Call<List<BimarModel>> call, Throwable t) {
                    progressDialog.dismiss();
                    Config.myToastShort("مشکلی وجود دارد");
                }
            });
        } else {
            Config.myToastShort("اینترنت متصل نیست");
        }
    }

    private void setupData() {
        // Reads only index 0, so the reply must contain at least one record; any further records
        // are ignored.
        editText_codeMelli.setText(bimarModels.get(0).getCodeMelli());
        editText_address.setText(bimarModels.get(0).getAddress());
        editText_fname.setText(bimarModels.get(0).getFname());
        editText_lname.setText(bimarModels.get(0).getLname());
        editText_phone.setText(bimarModels.get(0).getPhone());
        editText_otagh.setText(bimarModels.get(0).getOtaghId());
        editText_takht.setText(bimarModels.get(0).getTakht());
        editText_tozihat.setText(bimarModels.get(0).getTozihat());
        getBakhshData(bimarModels.get(0).getBimarestanId());
        // The ids are assigned after getBakhshData is enqueued, so they hold the loaded record's
        // hospital and department until the user picks something else. Once the department list
        // arrives, the spinner selects the stored department.
        idBimarestan = bimarModels.get(0).getBimarestanId();
        idBakhsh = bimarModels.get(0).getBakhshId();
    }

    private void click() {
        button_save.setOnClickListener(this);
        button_changeBimarestan.setOnClickListener(this);
    }


    @Override
    public void onBackPressed() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Back first undoes the picker transaction that onClick added; only with an empty back
        // stack does it close the activity.
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack(); // Pop the transaction from the stack
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void sendBimarestanData(BimarestanModel bimarestanModel) {

        // Hides the picker container and shows the form again, undoing the visibility change made
        // in onClick.
        fragment_container.setVisibility(View.GONE);
        scrollView.setVisibility(View.VISIBLE);

        button_changeBimarestan.setText("تغییر بیمارستان " + bimarestanModel.getBimarestanName());

        // The new hospital replaces the old one at once, but idBakhsh keeps the old department
        // until the new list arrives and the spinner reselects. For example, if department "7" is
        // not in the new list, its first entry becomes idBakhsh.
        idBimarestan = bimarestanModel.getId();

        getBakhshData(idBimarestan);

    }

    private void getBakhshData(String bimarestanId) {
        if (Config.isConnected()) {
            // No progress dialog is shown here, so the form stays usable while departments load; a
            // failed load leaves the previous list and spinner unchanged.
            iRetrofit.listAllBakhshForBimarestan(bimarestanId).enqueue(new Callback<List<BakhshKarmandModel>>() {
                @Override
                public void onResponse(Call<List<BakhshKarmandModel>> call, Response<List<BakhshKarmandModel>> response) {
                    if (response.isSuccessful()) {
                        // Replace the departments of the previously selected hospital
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
        } else {
            Config.myToastShort("اینترنت متصل نیست");
        }
    }

    private void setupSpinnerData() {
        // Builds the display names in list order so that spinner position i always matches
        // bakhshKarmandModels.get(i).
        String[] nameBakhsh = new String[bakhshKarmandModels.size()];
        for (int i = 0; i < bakhshKarmandModels.size(); i++) {
            nameBakhsh[i] = bakhshKarmandModels.get(i).getBakhshName();
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, nameBakhsh);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinner_addBakhsh.setAdapter(adapter);
        // Finds the stored department by id. With ids "5", "7", "9" and idBakhsh "7", position 1
        // is selected; with no match, the new adapter's first item stays selected.
        for (int i = 0; i < bakhshKarmandModels.size(); i++) {
            if (bakhshKarmandModels.get(i).getId().equals(idBakhsh)) spinner_addBakhsh.setSelection(i);
        }

        // Each reload sets the adapter again, so the selected item (the current department if the
        // list has it, else the first) fires a fresh selection callback and replaces idBakhsh; an
        // empty list selects nothing, which clears it.
        spinner_addBakhsh.setOnItemSelectedListener(this);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Maps the position back to an id through the same list the adapter was built from.
        idBakhsh = bakhshKarmandModels.get(position).getId();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        idBakhsh = "-1";
    }

    @Override
    public void onClick(View v) {
        if (v == button_save) {
            // Every value sent is trimmed form text; the hospital and department instead come from
            // the ids kept in fields, not from the form.
            String codeMelliBimar = editText_codeMelli.getText().toString().trim();
            String fname = editText_fname.getText().toString().trim();
            String lname = editText_lname.getText().toString().trim();
            String phone = editText_phone.getText().toString().trim();
            String otagh = editText_otagh.getText().toString().trim();
            String takht = editText_takht.getText().toString().trim();
            String address = editText_address.getText().toString().trim();
            String tozihat = editText_tozihat.getText().toString().trim();

            // The record id exists only after getBimarData has filled bimarModels; the type-2 path
            // below does not use it.
            String id = bimarModels.get(0).getId();

            if (typeUpdate.equals("1")) {
                // Reset on each press so that every save attempt gets its own single retry.
                resent = false;
                sendDataToServer(id, idBimarestan, idBakhsh, codeMelliBimar, fname, lname, phone, otagh, takht, address, tozihat, codeMelliKarmand);
            } else if (typeUpdate.equals("2")) {
                updateNewBimar(idBimarestan, idBakhsh, codeMelliBimar, fname, lname, phone, otagh, takht, address, tozihat, codeMelliKarmand);
            }

        } else if (v == button_changeBimarestan) {

            // Shows the container above the form and adds the picker; the form comes back when
            // sendBimarestanData runs.
            fragment_container.setVisibility(View.VISIBLE);

            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.fragment_container, new FragmentUserBimarestans());
            transaction.addToBackStack(null); // Add this transaction to the backstack
            transaction.commit();

        }
    }

    /**
     * Sends the form as a new patient entry without a record id; the service receives address and
     * tozihat before takht and otagh, which differs from this method's parameter order.
     */
    private void updateNewBimar(String idBimarestan, String idBakhsh, String codeMelliBimar, String fname, String lname, String phone, String otagh, String takht, String address, String tozihat, String codeMelliKarmand) {
        if (Config.isConnected()) {
            progressDialog.show();
            iRetrofit.updateNewBimar(idBimarestan,
                    idBakhsh,
                    codeMelliBimar,
                    fname,
                    lname,
                    phone,
                    address,
                    tozihat,
                    takht,
                    otagh,
                    codeMelliKarmand).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    progressDialog.dismiss();
                    if (response.isSuccessful()) {
                        String message = Config.jsonObject("message", response.body());
                        // Only the reply message "Inserted" closes the screen. Any other message
                        // leaves it open with no toast, and the dialog has already been dismissed.
                        if (message.equals("Inserted")) {
                            Config.myToastShort("با موفقیت اضافه شد");
                            finish();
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

    /**
     * Updates the record by its id. Unlike updateNewBimar, it shows no progress dialog and treats
     * any successful HTTP status as saved, without reading the body.
     */
    private void sendDataToServer(String id, String idBimarestan, String idBakhsh, String codeMelliBimar, String fname, String lname, String phone, String otagh, String takht, String address, String tozihat, String codeMelliKarmand) {
        if (Config.isConnected()) {
            iRetrofit.updateBimar(id,
                    idBimarestan,
                    idBakhsh,
                    codeMelliBimar,
                    fname,
                    lname,
                    phone,
                    address,
                    tozihat,
                    takht,
                    otagh,
                    codeMelliKarmand).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (response.isSuccessful()) {
                        Config.myToastShort("با موفقیت ثبت شد");
                        // The fields are emptied right before finish() closes the activity.
                        editText_codeMelli.setText("");
                        editText_otagh.setText("");
                        editText_address.setText("");
                        editText_lname.setText("");
                        editText_fname.setText("");
                        editText_phone.setText("");
                        editText_tozihat.setText("");
                        editText_takht.setText("");
                        finish();
                    } else {
                        Config.myToastShort("مشکلی وجود دارد");
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // The toast comes before the retry check, so a press that fails twice shows
                    // two toasts before it stops.
                    Config.myToastShort("مشکلی وجود دارد");
                    // Retries with the same arguments once; no progress dialog is shown on this path.
                    if (!resent) {
                        resent = true;
                        sendDataToServer(id, idBimarestan, idBakhsh, codeMelliBimar, fname, lname, phone, otagh, takht, address, tozihat, codeMelliKarmand);
                    }
                }
            });
        } else {
            Config.myToastShort("اینترنت متصل نیست");
        }
    }
}

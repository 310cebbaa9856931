/*
 * Scans a QR code and registers the person it describes with the server. onCreate reads the type
 * extra, builds the Retrofit service and starts the ZXing scanner straight away. The scanner's
 * answer comes back through onActivityResult, which splits the code's text into four fields and
 * passes them, with the type, to insertSarparastar. That method posts them and closes the activity
 * once the server has answered, whether or not the answer is a success.
 */
package ir.belsara.dr.assistant.Views;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import ir.belsara.dr.assistant.Configs.Config;
import ir.belsara.dr.assistant.R;
import ir.belsara.dr.assistant.Retrofit.IRetrofit;
import ir.belsara.dr.assistant.Retrofit.RetrofitClient;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivityScan extends AppCompatActivity {

    IRetrofit iRetrofit;
    IntentIntegrator qrScan;
    /**
     * Type id from the starting intent's "type" extra, sent with every registration; empty when
     * the extras hold no such key.
     */
    String typeId;


    /**
     * Builds the screen and then starts the scanner at once; nothing on this layout is wired to a
     * handler, because the work continues in onActivityResult.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_scan);
        // Pads the root view by the system bar insets, which edge-to-edge drawing would otherwise
        // place content under.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });


        //Type passed in by the starting activity
        typeId = getIntent().getExtras().getString("type", "");


        //Initialize the "IRetrofit" object
        iRetrofit = RetrofitClient.getRetrofit("https://doctor-assistant.example/DoctorAssistant/Login/").create(IRetrofit.class);

        //Initialize the "IntentIntegrator" object to Scan
        qrScan = new IntentIntegrator(ActivityScan.this);

        //Call the Scan function
        qrScan.initiateScan();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //get the result of ScannActivity object --> "result"
        IntentResult result =
                IntentIntegrator.parseActivityResult(requestCode, resultCode, data);

        // parseActivityResult returns null for a request code that is not the scanner's, so such
        // results are handled only by the superclass.
        if (result != null) {
            //If qrcode has nothing in it
            if (result.getContents() == null) {
                // getContents is null when the scan was cancelled or read nothing; the activity
                // then closes without any request.
                Toast.makeText(this, "نتیجه ای یافت نشد", Toast.LENGTH_LONG).show();
                finish();
            } else {
                // qr code contains data

                try {
                    //Extract values
                    String res = result.getContents();
                    // The code's text must hold first name, last name, codeMelli and email,
                    // separated by commas; e.g. "a,b,c,d" gives fname "a" and email "d". Fields
                    // past the fourth are dropped, and fewer than four throws
                    // ArrayIndexOutOfBoundsException, which is caught below.
                    String fname = res.split(",")[0];
                    String lname = res.split(",")[1];
                    String codeMelli = res.split(",")[2];
                    String email = res.split(",")[3];

                    insertSarparastar(fname, lname, codeMelli, email, typeId);


                } catch (Exception e) {
                    // For a malformed code this only logs the trace; nothing is sent and the
                    // activity stays open.
                    e.printStackTrace();
                }
            }
        }
        // A result that the scan library did not recognise went to the superclass at the top.
    }


    /**
     * Sends one registration asynchronously; Retrofit delivers the callbacks on the main thread,
     * where the toasts and finish can run.
     */
    private void insertSarparastar(String fname, String lname, String codeMelli, String email, String typeId) {
        if (Config.isConnected()) {
            // scanCode takes codeMelli first, which is not the order of this method's parameters.
            iRetrofit.scanCode(codeMelli, fname, lname, email, typeId).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (response.isSuccessful()) {
                        Config.myToastShort("سرپرستار با موفقیت افزوده شد");
                    } else {
                        Config.myToastShort("مشکلی وجود دارد");
                    }
                    // Runs after both the success and the error status, so any server answer
                    // closes the activity.
                    finish();
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // A network failure shows a toast but does not finish, so the activity stays
                    // open.
                    Config.myToastShort("مشکلی وجود دارد");
                }
            });
        } else {
            // Offline: no request is made and the activity stays open.
            Config.myToastShort("اینترنت متصل نیست");
        }
    }
}

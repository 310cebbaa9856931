/*
 * Loads one image from the address in the extra and shows it. Glide fetches it off the main thread
 * and sets it when it is ready.
 */
package ir.belsara.dr.assistant.Views;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.bumptech.glide.Glide;

import ir.belsara.dr.assistant.R;

/**
 * Shows the QR code image that the server made for a new staff member; its address arrives in the
 * "imageUrl" extra.
 */
public class ActivityShowQrcode extends AppCompatActivity {

    ImageView imageView_qrcode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_show_qrcode);
        // Pads the root by the system bar insets, because EdgeToEdge lets content draw under the
        // bars.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
        imageView_qrcode = findViewById(R.id.imageView_qrcode);
        // Glide.with(this) ties the request to this activity's lifecycle, so a load still running
        // when the screen closes is cancelled.
        Glide.with(this)
                .load(getIntent().getStringExtra("imageUrl"))
                .into(imageView_qrcode);
    }
}

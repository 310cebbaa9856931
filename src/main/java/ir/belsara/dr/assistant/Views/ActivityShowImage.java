/*
 * Shows one chat image full screen in a zoomable PhotoView. Glide loads it from the server's
 * upload folder, using the file name passed in the "imageUrl" extra. Two buttons turn the view a
 * quarter turn each way, and a back arrow closes the screen.
 */
package ir.belsara.dr.assistant.Views;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;

import ir.belsara.dr.assistant.Configs.Config;
import ir.belsara.dr.assistant.R;

public class ActivityShowImage extends AppCompatActivity {

    String imageUrl;
    ImageView imageView_back;
    PhotoView photoView;
    Button button_rotateRight, button_rotateLeft;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_show_image);

        // The name is appended to the uploads path, so the extra must hold a bare file name.
        String imageUrl = getIntent().getStringExtra("imageUrl");

        imageView_back = findViewById(R.id.imageView_back);
        photoView = findViewById(R.id.photoView);
        button_rotateRight = findViewById(R.id.button_rotateRight);
        button_rotateLeft = findViewById(R.id.button_rotateLeft);

        // Loading through the application context ties the request to the app's lifecycle rather
        // than to this activity's.
        Glide.with(getApplicationContext())
                .load(Config.serverUrl("https://doctor-assistant.example/DoctorAssistant/Chat/uploads/" + imageUrl))
                .into(photoView);


        button_rotateRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rotates the whole view by adding to its current angle: from 0, three presses
                // give 270, and one left press after that gives 180.
                photoView.setRotation(photoView.getRotation() + 90);
            }
        });

        button_rotateLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                photoView.setRotation(photoView.getRotation() - 90);
            }
        });

        imageView_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }
}

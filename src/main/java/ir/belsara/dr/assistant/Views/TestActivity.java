package ir.belsara.dr.assistant.Views;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import ir.belsara.dr.assistant.R;

import java.io.IOException;

/**
 * Plays a single remote audio file and shows playback progress in a seek bar.
 */
public class TestActivity extends AppCompatActivity {

    MediaPlayer mediaPlayer;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);

        ImageButton button_playAnother = findViewById(R.id.button_playAnother);
        SeekBar slider_VoiceAnother = findViewById(R.id.Slider_VoiceAnother);
        String audioUrl = "https://app-host.example/quran/001.MP3";
        mediaPlayer = new MediaPlayer();

        button_playAnother.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setDataSource is valid only on an idle player, so a second click on the button
                // throws IllegalStateException; IOException alone is caught.
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                try {
                    mediaPlayer.setDataSource(audioUrl);
                    // prepare() is synchronous and downloads over the network on the UI thread
                    // until it is ready to play.
                    mediaPlayer.prepare();
                    mediaPlayer.start();
                    double finalTime = mediaPlayer.getDuration();

                    Log.e("dddd","onClick: "+finalTime);
                    Toast.makeText(TestActivity.this, ""+finalTime, Toast.LENGTH_SHORT).show();
                    // getDuration is in milliseconds, so the bar's range and progress are both in
                    // milliseconds, e.g. a 90-second track gives a max of 90000.
                    slider_VoiceAnother.setMax((int) mediaPlayer.getDuration());

                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(mediaPlayer != null){
                                int mCurrentPosition = mediaPlayer.getCurrentPosition();
                                slider_VoiceAnother.setProgress(mCurrentPosition);
                            }
                            // Reschedules itself every second with no stop; after onDestroy the
                            // null check skips the update but the loop keeps running.
                            handler.postDelayed(this, 1000);
                        }
                    },1000);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                Toast.makeText(TestActivity.this, "Audio started playing..", Toast.LENGTH_SHORT).show();
            }
        });
        slider_VoiceAnother.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if(fromUser){
                    // Only user drags seek; the progress set by the timer comes with fromUser
                    // false, so it does not seek back into the player.
                    mediaPlayer.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This order ends playback and frees the native player; setting the field to null lets the
        // pending progress task see it is released.
        mediaPlayer.stop();;
        mediaPlayer.reset();
        mediaPlayer.release();
        mediaPlayer = null;
    }

}

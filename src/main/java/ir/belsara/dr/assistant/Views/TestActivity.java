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
    // runs the seek bar's progress task; onDestroy removes it
    final Handler handler = new Handler();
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
                // setDataSource is valid only on an idle player, so a second click first resets it
                // and plays the audio from the start.
                mediaPlayer.reset();
                handler.removeCallbacksAndMessages(null);
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                try {
                    mediaPlayer.setDataSource(audioUrl);
                    // prepareAsync() downloads off the UI thread; playback starts once it is ready.
                    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            mediaPlayer.start();
                            double finalTime = mediaPlayer.getDuration();

                            Log.e("dddd","onClick: "+finalTime);
                            Toast.makeText(TestActivity.this, ""+finalTime, Toast.LENGTH_SHORT).show();
                            // getDuration is in milliseconds, so the bar's range and progress are both in
                            // milliseconds, e.g. a 90-second track gives a max of 90000.
                            slider_VoiceAnother.setMax(mediaPlayer.getDuration());

                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if(mediaPlayer != null){
                                        int mCurrentPosition = mediaPlayer.getCurrentPosition();
                                        slider_VoiceAnother.setProgress(mCurrentPosition);
                                    }
                                    // Reschedules itself every second until onDestroy removes it.
                                    handler.postDelayed(this, 1000);
                                }
                            },1000);
                            Toast.makeText(TestActivity.this, "Audio started playing..", Toast.LENGTH_SHORT).show();
                        }
                    });
                    mediaPlayer.prepareAsync();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        slider_VoiceAnother.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if(fromUser && mediaPlayer.isPlaying()){
                    // Only user drags seek, and only while the audio plays; the progress set by the
                    // timer comes with fromUser false, so it does not seek back into the player.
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
        // This order ends playback (a player that never started has none to stop) and frees the
        // native player; the progress task is removed.
        handler.removeCallbacksAndMessages(null);
        if (mediaPlayer.isPlaying()) mediaPlayer.stop();
        mediaPlayer.reset();
        mediaPlayer.release();
        mediaPlayer = null;
    }

}

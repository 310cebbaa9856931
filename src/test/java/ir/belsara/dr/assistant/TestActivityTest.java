package ir.belsara.dr.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import ir.belsara.dr.assistant.Views.TestActivity;

/** The audio test screen: play, follow the audio on the seek bar, seek by dragging, play again, release on close. */
@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {

    @Test
    public void playFollowsTheAudioAndTheBarSeeks() {
        DataSource audio = DataSource.toDataSource("https://app-host.example/quran/001.MP3");
        ShadowMediaPlayer.addMediaInfo(audio, new ShadowMediaPlayer.MediaInfo(90000, 0));
        MediaPlayer[] player = new MediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((created, shadow) -> player[0] = created);
        Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), TestActivity.class.getName());
        assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0));
        ActivityController<TestActivity> screen = Robolectric.buildActivity(TestActivity.class, intent).setup();

        screen.get().findViewById(R.id.button_playAnother).performClick();
        ShadowMediaPlayer shadow = shadowOf(player[0]);
        assertEquals(audio, shadow.getDataSource());
        // the audio loads off the main thread, which goes on answering meanwhile
        assertEquals(ShadowMediaPlayer.State.PREPARING, shadow.getState());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ShadowMediaPlayer.State.STARTED, shadow.getState());
        assertTrue(ShadowToast.showedToast("90000.0"));
        assertTrue(ShadowToast.showedToast("Audio started playing.."));
        SeekBar bar = screen.get().findViewById(R.id.Slider_VoiceAnother);
        assertEquals(90000, bar.getMax());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(3000, bar.getProgress());

        drag(bar);
        assertNotEquals(3000, bar.getProgress());
        assertEquals(bar.getProgress(), player[0].getCurrentPosition());

        // pressed again, it plays from the start
        screen.get().findViewById(R.id.button_playAnother).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ShadowMediaPlayer.State.STARTED, shadow.getState());
        assertEquals(0, player[0].getCurrentPosition());

        screen.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadow.getState());
        // and nothing is left running for the closed screen
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void barAndCloseBeforePlayLeaveTheIdlePlayerAlone() {
        // as on a device, a call the idle player can't take fails
        ShadowMediaPlayer.setCreateListener((created, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT));
        ActivityController<TestActivity> screen = Robolectric.buildActivity(TestActivity.class).setup();
        drag(screen.get().findViewById(R.id.Slider_VoiceAnother));
        screen.pause().stop().destroy();
    }

    /** Drags the bar's thumb from a tenth to a half of its width, as a finger does. */
    static void drag(SeekBar bar) {
        bar.layout(0, 0, 1000, 50);
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 25, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 500, 25, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 500, 25, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}

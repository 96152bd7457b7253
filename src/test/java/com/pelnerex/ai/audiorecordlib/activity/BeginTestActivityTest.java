/*
 * Runs the sound and face pre-check screen under Robolectric with a scripted microphone,
 * half-second prompts and a local chat backend that collects step logs in points. answer builds
 * the activity and steps the main looper through the question prompt and the 3 s recording. The
 * tests then check the step log the screen sent and what it does next: once for a heard voice and
 * once for a failing microphone.
 */
package com.pelnerex.ai.audiorecordlib.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static robolectric.Wait.until;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.media.AudioRecord;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pelnerex.ai.audiorecordlib.R;
import com.pelnerex.ai.commonlib.utils.SharedPreferencesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import robolectric.Servers;
import servers.ChatBackend;

/** The sound and face pre-check, with the microphone, prompts and backend of this host. */
@RunWith(RobolectricTestRunner.class)
public class BeginTestActivityTest {
    /**
     * Counts microphone reads so answer can tell that recording has started. It is atomic because
     * reads may come from a thread other than the test's.
     */
    private final AtomicInteger reads = new AtomicInteger();
    private ChatBackend backend;
    private ActivityController<BeginTestActivity> controller;

    @Before
    public void setUp() throws Exception {
        backend = Servers.chatBackend();
        // every prompt plays for half a second
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
    }

    @After
    public void tearDown() {
        // controller is set only in answer, so every test must call answer before tearDown runs.
        controller.pause().stop().destroy();
        // The source is set through a static shadow method, so it stays for later tests unless
        // cleared.
        ShadowAudioRecord.clearSource();
        backend.stop();
    }

    /** The microphone hears a tone of this loudness, or answers a negative error code to each read. */
    private void microphone(final int amplitude) {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean isBlocking) {
                reads.incrementAndGet();
                for (int i = 0; i < size; i++) {
                    // A sine of the given amplitude with a period of about 25 samples (8π), so
                    // 8000 gives peaks near 8000.
                    data[offset + i] = (short) (amplitude * Math.sin(i / 4.0));
                }
                // A negative amplitude comes back as the read result instead of a count, which
                // AudioRecord reports as an error code such as ERROR_INVALID_OPERATION.
                return amplitude < 0 ? amplitude : size;
            }
        });
    }

    /** The question is played, then the answer is recorded for its 3 s, then the animation ends. */
    private BeginTestActivity answer() throws InterruptedException {
        controller = Robolectric.buildActivity(BeginTestActivity.class).setup();
        // 600 ms covers the 500 ms prompt, so recording can begin.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        // Recording may read from another thread, so the count is polled.
        until("the microphone read", () -> reads.get() > 0);
        // Three seconds of main-looper time let the recording countdown run out.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        // the countdown's end image is set on the main thread, within those 3 s
        Drawable image = ((ImageView) controller.get().findViewById(R.id.detectView)).getDrawable();
        assertEquals(R.drawable.detect_end, shadowOf(image).getCreatedFromResId());
        return controller.get();
    }

    @Test
    public void aHeardVoicePassesTheSoundCheck_theFaceCheckStopsAtTheRefusedEngine() throws Exception {
        microphone(8000);
        BeginTestActivity a = answer();
        // One answer should produce exactly one step log.
        until("the step log", () -> backend.points.size() == 1);

        JsonObject point = backend.points.get(0);
        assertEquals("1001", point.get("atomServiceBid").getAsString());
        // A pass is logged as result 1 with one upload and no failures; the failure test expects
        // result 2 and one failure.
        assertEquals("1", point.get("result").getAsString());
        assertEquals("1", point.get("uploadTimes").getAsString());
        assertEquals("0", point.get("failTimes").getAsString());
        // The pass is also saved in shared preferences under is_audio.
        assertEquals("true", SharedPreferencesUtils.get(a, "is_audio"));
        // the face engine refused its licence, so no face can pass the mask: the screen waits
        assertFalse(a.mFaceHelper.isInitSuccess());
        assertFalse(BeginTestActivity.SY_STATE);
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown == null || !shown.isShowing());
        assertFalse(a.isFinishing());
    }

    @Test
    public void aFailedRecordingIsReportedOnceAndTheQuestionAskedAgain() throws Exception {
        microphone(AudioRecord.ERROR_INVALID_OPERATION);
        TextView hint = answer().findViewById(R.id.tv_hint);
        // One wait covers both: the log has arrived and the hint shows the question asked again.
        until("the step log and the question asked again", () -> !backend.points.isEmpty()
                && "抱歉，没有听清楚，请您在说一次".equals(hint.getText().toString()));

        // There is still only one log even though the question is asked again.
        assertEquals(1, backend.points.size());
        JsonObject point = backend.points.get(0);
        assertEquals("2", point.get("result").getAsString());
        assertEquals("1", point.get("uploadTimes").getAsString());
        assertEquals("1", point.get("failTimes").getAsString());
    }
}

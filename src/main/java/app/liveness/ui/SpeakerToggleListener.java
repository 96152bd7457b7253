/*
 * Toggles the activity's sound flag on each click, stops the playing stream when sound turns off,
 * and sets the speaker icon to match the new state.
 */
package app.liveness.ui;

import android.media.SoundPool;
import android.view.View;
import android.widget.ImageView;

import com.pelnerex.ai.finance.solrevan.SolreVanActivity;
import com.pelnerex.ai.finance.solrevan.R;

public final class SpeakerToggleListener implements View.OnClickListener {
    public final SolreVanActivity activity;

    public SpeakerToggleListener(SolreVanActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // The flag is flipped first, so every read below sees the new value.
        this.activity.setSoundEnabled(!this.activity.getSoundEnabled());
        // Turning sound back on does not replay anything; only the off case acts on the pool.
        if (!this.activity.getSoundEnabled()) {
            SoundPool soundPool = this.activity.getSoundPool();
            if (soundPool != null) {
                soundPool.stop(this.activity.getSoundStreamId());
            }
        }

        ImageView speakerView = this.activity.findViewById(R.id.imgSpeaker);
        int iconRes;
        if (this.activity.getSoundEnabled()) {
            iconRes = R.mipmap.icon_speaker;
        } else {
            iconRes = R.mipmap.icon_mute;
        }

        speakerView.setImageResource(iconRes);
    }
}

// Stand-in for the scanner's BeepManager (cn.hugo.android.scanner, not served by the registry):
// a short beep through the platform's ToneGenerator and a short vibration, after each scan.
package cn.hugo.android.scanner;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;

public class BeepManager {
    private static final int BEEP_MS = 150;
    private static final long VIBRATE_MS = 200L;
    private final Activity mActivity;

    public BeepManager(Activity activity) {
        mActivity = activity;
    }

    /** The tone generator is let go once the beep is over. Vibrating needs the VIBRATE permission. */
    @SuppressWarnings("deprecation")
    public void playBeepSoundAndVibrate() {
        final ToneGenerator tone = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
        tone.startTone(ToneGenerator.TONE_PROP_BEEP, BEEP_MS);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                tone.release();
            }
        }, BEEP_MS * 2);
        Vibrator vibrator = (Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(VIBRATE_MS);
        }
    }
}

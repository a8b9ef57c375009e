/*
 * Speaks text through one shared static TextToSpeech engine, which other code must assign to tts
 * and which SpeechInitListener configures. Speaking waits 200 ms on a Handler, and each method
 * checks tts for null first, so calls made before setup do nothing.
 */
package app.speech;

import android.content.Context;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.widget.Toast;

import com.garranix.ripple.R;

public class SpeechHelper {
    public static TextToSpeech tts = null;

    public static void speak(Context context, final String text) {
        // new Handler() binds to the calling thread's Looper, so speak must be called from a
        // thread that has one, such as the main thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (tts != null) {
                    int result = tts.speak(text, TextToSpeech.QUEUE_ADD, null, "");
                    if (result == TextToSpeech.ERROR)
                        ((me.drakeet.support.toast.ToastCompat) me.drakeet.support.toast.ToastCompat.makeText(context, R.string.error_converting_text_to_speech,
                                Toast.LENGTH_LONG)).show();
                }
            }
        }, 200);
    }

    public static void stop() {
        if (tts != null)
            tts.stop();
    }

    public static boolean isSpeaking() {
        return (tts != null && tts.isSpeaking());
    }
}

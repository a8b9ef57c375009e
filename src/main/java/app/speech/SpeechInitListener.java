/*
 * Once the engine reports successful initialisation, sets SpeechHelper.tts to the device's default
 * locale, so tts must already be assigned by then.
 */
package app.speech;

import android.speech.tts.TextToSpeech;

import java.util.Locale;

public class SpeechInitListener implements TextToSpeech.OnInitListener {

    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            SpeechHelper.tts.setLanguage(Locale.getDefault());
        }
    }
}

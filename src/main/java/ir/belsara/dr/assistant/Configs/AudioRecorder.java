package ir.belsara.dr.assistant.Configs;

/**
 * Voice recording for the chat. ActivityChat only makes one and stops it; nothing in the app
 * starts a recording, so there is never one running and stop() has nothing to end.
 */
public class AudioRecorder {

    /**
     * Has no body, so calling it any number of times has no effect.
     */
    public void stop() {
    }
}

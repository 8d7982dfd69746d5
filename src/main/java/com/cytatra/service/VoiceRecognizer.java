/*
 * Keeps one SpeechRecognizer, made on the first startListening and reused after that. Only the
 * first recognised phrase of each session goes to the single callback that was set. Errors are
 * only logged, so after a failed recognition the callback hears nothing.
 */
package com.cytatra.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.util.Log;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Speech to text over the host's SpeechRecognizer: startListening while the button is held,
 * stopListening on release; each recognised phrase goes to the RecognitionCallback on the main
 * thread. Use it from the main thread.
 */
public class VoiceRecognizer {
    private static final String TAG = "VoiceRecognizer";
    private static VoiceRecognizer instance;

    private final Context context;
    private SpeechRecognizer speechRecognizer;
    private RecognitionCallback recognitionCallback;

    public interface RecognitionCallback {
        void onResult(String text);
    }

    private VoiceRecognizer(Context context) {
        // The application context is kept, so the singleton never holds an activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized VoiceRecognizer getInstance(Context context) {
        // The first caller's context is kept, and the contexts of later callers are ignored.
        if (instance == null) {
            instance = new VoiceRecognizer(context);
        }
        return instance;
    }

    public void setRecognitionCallback(RecognitionCallback callback) {
        this.recognitionCallback = callback;
    }

    public void startListening() {
        // Made once and given its listener then; later sessions reuse it.
        if (speechRecognizer == null) {
            speechRecognizer = SpeechRecognizer.createSpeechRecognizer(context);
            speechRecognizer.setRecognitionListener(new Listener());
        }
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        // Recognises in the device's current locale, passed as a language tag.
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault().toLanguageTag());
        intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, context.getPackageName());
        // One result is asked for, and onResults uses only the first in any case.
        intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
        speechRecognizer.startListening(intent);
    }

    /** Ends the recording; what was heard is still recognised and reported. */
    public void stopListening() {
        if (speechRecognizer != null) {
            speechRecognizer.stopListening();
        }
    }

    private class Listener implements RecognitionListener {
        @Override
        public void onResults(Bundle results) {
            // A null bundle or an empty list reports nothing.
            ArrayList<String> texts = results == null ? null
                    : results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
            // Without a callback set, the phrase is dropped.
            if (texts != null && !texts.isEmpty() && recognitionCallback != null) {
                recognitionCallback.onResult(texts.get(0));
            }
        }

        @Override
        public void onError(int error) {
            Log.w(TAG, "recognition error " + error);
        }

        /**
         * The remaining events are not used.
         */
        @Override
        public void onReadyForSpeech(Bundle params) {
        }

        @Override
        public void onBeginningOfSpeech() {
        }

        @Override
        public void onRmsChanged(float rmsdB) {
        }

        @Override
        public void onBufferReceived(byte[] buffer) {
        }

        @Override
        public void onEndOfSpeech() {
        }

        @Override
        public void onPartialResults(Bundle partialResults) {
        }

        @Override
        public void onEvent(int eventType, Bundle params) {
        }
    }
}

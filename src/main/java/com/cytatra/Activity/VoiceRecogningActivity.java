/*
 * Runs a press-and-hold voice input screen. Holding the microphone image starts the shared
 * VoiceRecognizer and a looping animation, and releasing stops both. Each recognized result is
 * appended to the editable text. The insert button returns that text to the caller as the "result"
 * extra with RESULT_OK. The two microphone bitmaps are decoded only on first use.
 */
package com.cytatra.Activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cytatra.R;
import com.cytatra.Utils.AppUtils;
import com.cytatra.service.VoiceRecognizer;

public class VoiceRecogningActivity extends BaseActivity {

	@BindView(R.id.iv_voice_recogning)
	protected ImageView  iv_voice_recogning;
	@BindView(R.id.tv_voice_recogning_back)
	protected TextView   tv_voice_recogning_back;
	@BindView(R.id.tv_voice_recogning_insert)
	protected TextView   tv_voice_recogning_insert;
	@BindView(R.id.iv_voice_recogning_animation)
	protected ImageView  iv_voice_recogning_animation;
	@BindView(R.id.tv_voice_recogning_result)
	protected TextView   tv_voice_recogning_result;
	@BindView(R.id.et_voice_recogning_content)
	protected EditText   et_voice_recogning_content;
	private   AnimationDrawable animation;
	private   Context           context;
	private VoiceRecognizer voiceRecognizer;
	private Bitmap normalBitmap;
	private Bitmap pressedBitmap;
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_voice_recogning);
		ButterKnife.bind(this);
		animation = null;
		normalBitmap = null;
		pressedBitmap = null;
		initRecognizer();
		bindListeners();
	}
	
	private void initRecognizer() {
		context = this;
		// A shared recognizer instance; this screen installs its own callback on it in
		// bindListeners.
		voiceRecognizer = VoiceRecognizer.getInstance(context);
		buildAnimation();
		iv_voice_recogning_animation.setBackground(animation);
	}
	
	@SuppressLint("ClickableViewAccessibility")
	private void bindListeners() {
		tv_voice_recogning_insert.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String result = et_voice_recogning_content.getText().toString();
				// Empty text shows a toast and keeps the screen open; otherwise the text is
				// returned and the screen closes.
				if (result.equals("")) {
					AppUtils.showToast(context, context.getString(R.string.current_no_content));
				}else {
					Intent intent = new Intent();
					intent.putExtra("result", result);
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});
		tv_voice_recogning_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		voiceRecognizer.setRecognitionCallback(new VoiceRecognizer.RecognitionCallback() {
			@Override
			public void onResult(String result) {
				// Appends rather than replaces, so several press sessions and any manual edits add
				// up in one text.
				et_voice_recogning_content.setText(et_voice_recogning_content.getText().toString() + result);
			}
		});
		iv_voice_recogning.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					// The down event starts listening and the up or cancel event stops it.
					// Returning true consumes the down event, so the matching up event is
					// delivered to this listener.
					case MotionEvent.ACTION_DOWN:
						tv_voice_recogning_result.setText(R.string.listening);
						Log.e("TAG", "ACTION_DOWN");
						if (pressedBitmap == null) {
							pressedBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ar_record_audio_pressed);
						}
						animation.start();
						iv_voice_recogning.setImageBitmap(pressedBitmap);
						voiceRecognizer.startListening();
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						tv_voice_recogning_result.setText(R.string.please_speak);
						Log.e("TAG", "ACTION_UP ACTION_CANCEL");
						// Decoded once and reused on later presses; the fields start as null in
						// onCreate.
						if (normalBitmap == null) {
							normalBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ar_record_audio_normal);
						}
						animation.stop();
						iv_voice_recogning.setImageBitmap(normalBitmap);
						voiceRecognizer.stopListening();
						break;
					default:
						break;
				}
				return true;
			}
		});
	}
	
	
	@Override
	protected void onDestroy() {
		// The recognizer outlives this screen: late results must not reach it.
		voiceRecognizer.setRecognitionCallback(null);
		super.onDestroy();
	}

	private void buildAnimation() {
		animation = new AnimationDrawable();
		// Adds ten frames named voice_01 to voice_09 and then voice_10; only i == 10 drops the
		// zero padding. Each frame shows for 100 ms and the animation loops, and every name must
		// exist as a drawable.
		for (int i = 1; i < 11; i++) {
			String fileName = (i == 10) ? "voice_" + i : "voice_0" + i;
			int id = getResources().getIdentifier(fileName, "drawable", getPackageName());
			animation.addFrame(getResources().getDrawable(id), 100);
		}
		animation.setOneShot(false);
		
	}
	
	
	
	
	
	
}

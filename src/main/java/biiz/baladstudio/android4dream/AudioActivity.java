/*
 * Records a voice note from the microphone into an MPEG-4 file, lets the user play it back, then
 * uploads it Base64-encoded to the chat server and returns to the group or one-to-one chat screen.
 * onResume prepares a fresh MediaRecorder and onPause releases it, so the mic button only toggles
 * start and stop on an already prepared recorder. The record, preview and loading children of one
 * ViewFlipper show which step the user is on. The saveFile flag, mRecordingLocation and
 * mGeneratedName are shared by these steps and decide whether a reset deletes the current file.
 */
package biiz.baladstudio.android4dream;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;
import android.widget.ViewSwitcher;

import com.alertdialogpro.ProgressDialogPro;
import com.andexert.library.RippleView;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import in.uncod.android.media.widget.AudioPlayerView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint({ "SimpleDateFormat", "NewApi" })
public class AudioActivity extends Activity implements View.OnClickListener {

	// Indexes of the flipper's children, in the order the layout declares them.
	private final int RECORD_VIEW = 0, PREVIEW_VIEW = 1, LOADING_VIEW = 2;

	RippleView mDiscardButton, mConfirmButton;
	Button mRecordButton;
	Chronometer mRecordChronometer;
	ViewFlipper mStateViewSwitcher;
	ViewSwitcher mRecordPreviousFlipper;
	AudioPlayerView mAudioPlayerView;
	private TextView title_record;

	MediaRecorder mRecorder;
	File mRecordingLocation;
	boolean mRecording;
	// True once a take has been handed to the upload, so a later reset or onPause keeps its file
	// instead of deleting it.
	boolean saveFile = false;

	private AlertDialog dialogProgress;

	private int mTheme;
	// Server base URL; the upload posts to this value followed by "index.php".
	private String LINK_URL;
	// Chat partner data; index 0 chooses the screen to return to, since a value containing "group"
	// leads to ActivityGroup.
	private String[] partner;
	// User data; indexes 0 and 1 go into the semicolon-separated attachment parameter.
	private String[] userchat;

	private String encoded_audio;
	// Base file name for the current take, "audio_" plus a 12-digit timestamp, reused as the
	// uploaded audio_name with ".mp4" added.
	private String mGeneratedName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.audio_recorder);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(getResources().getColor(R.color.nav_splash));
		}

		GlobalVariable gv = (GlobalVariable) getApplicationContext();
		LINK_URL = gv.getGlobalURL();
		partner = gv.getTalk();
		userchat = gv.getUserChat();

		mTheme = R.style.Theme_AlertDialogPro_Material_Light;

		Typeface ContentFace = Typeface.createFromAsset(getAssets(), "fonts/Proxima_Nova_Regular.otf");
		Typeface HeaderFont = Typeface.createFromAsset(getAssets(), "fonts/Oswald_Regular.ttf");

		TextView title = (TextView) findViewById(R.id.title);
		TextView txt_reject = (TextView) findViewById(R.id.txt_reject);
		TextView txt_accept = (TextView) findViewById(R.id.txt_accept);
		title_record = (TextView) findViewById(R.id.title_record);

		mStateViewSwitcher = (ViewFlipper) findViewById(R.id.state_viewswitcher);
		mRecordButton = (Button) findViewById(R.id.record_button);
		mRecordButton.setOnClickListener(this);
		mRecordChronometer = (Chronometer) findViewById(R.id.record_chronometer);
		mDiscardButton = (RippleView) findViewById(R.id.reject);
		mDiscardButton.setOnClickListener(this);
		mConfirmButton = (RippleView) findViewById(R.id.accept);
		mConfirmButton.setOnClickListener(this);
		mAudioPlayerView = (AudioPlayerView) findViewById(R.id.audio_player);

		RippleView back = (RippleView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Same routing rule as onBackPressed and the upload response: any partner id
				// containing "group" returns to the group screen, all others to the chat screen.
				if (partner[0].contains("group")) {
					Intent menuIntent = new Intent(AudioActivity.this, ActivityGroup.class);
					AudioActivity.this.startActivity(menuIntent);
				} else {
					Intent menuIntent = new Intent(AudioActivity.this, ActivityChat.class);
					AudioActivity.this.startActivity(menuIntent);
				}
				AudioActivity.this.finish();
				AudioActivity.this.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			}
		});

		title.setTypeface(HeaderFont);
		txt_reject.setTypeface(ContentFace);
		txt_accept.setTypeface(ContentFace);
		title_record.setTypeface(ContentFace);
	}

	@Override
	public void onResume() {
		super.onResume();
		mStateViewSwitcher.setDisplayedChild(LOADING_VIEW);
		// A fresh recorder is prepared each time the activity resumes, because onPause releases
		// the previous one.
		prepareRecorder();
		mStateViewSwitcher.setDisplayedChild(RECORD_VIEW);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Releases the recorder and deletes an unsent recording without preparing a new one;
		// onResume prepares again.
		resetRecorder(false);
	}

	@Override
	public void onClick(View v) {
		if (v == mRecordButton) {
			if (mRecording) {
				title_record.setText("Tap on mic to start record");
				try {
					mRecorder.stop();
				} catch (RuntimeException e) {
					// stop throws when the take holds no data yet (the mic tapped twice in quick
					// succession): the take is dropped and a new recorder is prepared.
					mRecordChronometer.stop();
					mRecordButton.setBackgroundResource(R.drawable.ic_circle_mic);
					resetRecorder(true);
					return;
				}
				mRecordChronometer.stop();
				mRecording = false;
				mRecordButton.setBackgroundResource(R.drawable.ic_circle_mic);
				mAudioPlayerView.setMediaLocation(mRecordingLocation.getAbsolutePath());
				mStateViewSwitcher.setDisplayedChild(PREVIEW_VIEW);
			} else {
				try {
					// If prepare failed in prepareRecorder, the exception was only logged, and it
					// surfaces here as the RuntimeException handled below.
					mRecorder.start();
				} catch (RuntimeException e) {
					// start throws when prepare failed or the microphone is busy or not allowed.
					Toast.makeText(this, R.string.unable_to_record, Toast.LENGTH_LONG).show();
					return;
				}
				title_record.setText("Tap on mic to stop record");
				mRecordChronometer.setBase(SystemClock.elapsedRealtime());
				mRecordChronometer.start();
				mRecording = true;
				mRecordButton.setBackgroundResource(R.drawable.ic_circle_mic_red);
			}
		} else if (v == mConfirmButton) {
			// The dialog is kept in a field because the Volley listeners dismiss it when the
			// upload finishes or fails.
			dialogProgress = createProgressDialog();
			dialogProgress.setMessage("Please wait ..");
			dialogProgress.setCancelable(true);
			dialogProgress.setCanceledOnTouchOutside(true);
			dialogProgress.show();
			confirmAndSend();
			// Runs right after the request is queued, before any reply; the screen change to chat
			// happens later in the response listener.
			mStateViewSwitcher.setDisplayedChild(RECORD_VIEW);
		} else if (v == mDiscardButton) {
			resetRecorder(true);
			mStateViewSwitcher.setDisplayedChild(RECORD_VIEW);
		}
	}

	// Moves the take to the path built from mGeneratedName and falls back to the old file if
	// renameTo fails, so the upload always reads an existing path. Setting saveFile before the
	// request keeps onPause from deleting the file while it is sent.
	private void confirmAndSend() {
		File oldLocation = mRecordingLocation;
		setRecordingLocation(mGeneratedName);
		if (!oldLocation.renameTo(mRecordingLocation)) {
			Toast.makeText(this, R.string.unable_to_rename_file, Toast.LENGTH_LONG).show();
			mRecordingLocation = oldLocation;
		}

		saveFile = true;
		encoded_audio = Base64.encodeToString(convertFileToByteArray(mRecordingLocation), Base64.DEFAULT);
		makeRequest();
	}

	// Reads the whole file in 8192-byte chunks into memory; returns null if opening or reading
	// throws an IOException.
	public static byte[] convertFileToByteArray(File f) {
		byte[] byteArray = null;
		try {
			InputStream inputStream = new FileInputStream(f);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] b = new byte[8192];
			int bytesRead = 0;

			while ((bytesRead = inputStream.read(b)) != -1) {
				bos.write(b, 0, bytesRead);
			}

			byteArray = bos.toByteArray();
			inputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return byteArray;
	}

	private void prepareRecorder() {
		// A new take starts unsaved, so the next reset deletes it unless it is sent.
		saveFile = false;
		mRecordChronometer.setBase(SystemClock.elapsedRealtime());
		// Two digits each for day, month, year, 24-hour hour, minute and second, giving a 12-digit
		// suffix.
		SimpleDateFormat s = new SimpleDateFormat("ddMMyyHHmmss");
		mGeneratedName = "audio_" + s.format(new Date());
		// Playback is paused before the microphone is claimed for the new take.
		stopAudioPlayback();
		mRecorder = new MediaRecorder();
		mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
		// The output file lives in the app's external files directory under "recordings", named
		// mGeneratedName plus ".mp4".
		setRecordingLocation(mGeneratedName);
		mRecorder.setOutputFile(mRecordingLocation.getAbsolutePath());
		try {
			mRecorder.prepare();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void setRecordingLocation(String recordingName) {
		mRecordingLocation = new File(getRecordingStorageDirectory(), recordingName + ".mp4");
	}

	public File getRecordingStorageDirectory() {
		// mkdirs runs on every call and its result is not checked; an existing directory is simply
		// returned.
		File dir = new File(getExternalFilesDir(null), "recordings");
		dir.mkdirs();
		return dir;
	}

	private void stopAudioPlayback() {
		// Sends the pause command broadcast handled by music players that listen for this action;
		// it has no effect if none do.
		Intent i = new Intent("com.android.music.musicservicecommand");
		i.putExtra("command", "pause");
		sendBroadcast(i);
	}

	// Releases the current recorder and clears the recording flag. With prepare false, as in
	// onPause, no new recorder exists until onResume prepares one. The file is deleted only while
	// saveFile is false.
	private void resetRecorder(boolean prepare) {
		if (mRecorder != null) {
			mRecorder.release();
		}
		mRecording = false;

		if (!saveFile) {
			deleteRecording();
		}

		if (prepare) {
			prepareRecorder();
		}
	}

	private void deleteRecording() {
		if ((mRecordingLocation != null) && mRecordingLocation.exists()) {
			mRecordingLocation.delete();
		}
	}

	private void makeRequest() {
		RequestQueue requestQueue = ((GlobalVariable) getApplicationContext()).getVolley();

		StringRequest request = new StringRequest(Request.Method.POST, LINK_URL + "index.php", new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// Volley delivers responses on the main thread, so this Handler posts to it; the
				// 1500 ms delay keeps the progress dialog up before leaving for the chat screen.
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						dialogProgress.dismiss();
						if (partner[0].contains("group")) {
							Intent menuIntent = new Intent(AudioActivity.this, ActivityGroup.class);
							AudioActivity.this.startActivity(menuIntent);
							AudioActivity.this.finish();
							AudioActivity.this.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
						} else {
							Intent menuIntent = new Intent(AudioActivity.this, ActivityChat.class);
							AudioActivity.this.startActivity(menuIntent);
							AudioActivity.this.finish();
							AudioActivity.this.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
						}
					}
				}, 1500);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				dialogProgress.dismiss();
				// The voice note did not reach the server, so the chat must not show it as sent.
				((GlobalVariable) getApplicationContext()).setAttachFileAudio(false);
				Toast.makeText(AudioActivity.this, R.string.unable_to_send_audio, Toast.LENGTH_LONG).show();
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				String param;
				// The same 12-digit pattern as the file name, used as refid at both ends of the
				// parameter string.
				SimpleDateFormat s = new SimpleDateFormat("ddMMyyHHmmss");
				String refid = s.format(new Date());
				// Fields joined by ';' in this order: refid, userchat[0], userchat[1], file name
				// with ".mp4", partner[0], refid again.
				param = refid + ";" + userchat[0] + ";" + userchat[1] + ";" + mGeneratedName + ".mp4" + ";" + partner[0] + ";" + refid;
				GlobalVariable gv = (GlobalVariable) getApplicationContext();
				// Side effect of building the body: the app-wide state records that an audio
				// attachment is pending, along with its parameter string.
				gv.setAttachFileAudio(true);
				gv.setDataAttach(param);

				Map<String, String> map = new HashMap<String, String>();
				map.put("encoded_audio", encoded_audio);
				map.put("audio_name", mGeneratedName + ".mp4");
				map.put("param", param);
				return map;
			}
		};
		requestQueue.add(request);
	}

	private AlertDialog createProgressDialog() {
		return new ProgressDialogPro(this, mTheme);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		if (partner[0].contains("group")) {
			Intent menuIntent = new Intent(AudioActivity.this, ActivityGroup.class);
			AudioActivity.this.startActivity(menuIntent);
			AudioActivity.this.finish();
			AudioActivity.this.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		} else {
			Intent menuIntent = new Intent(AudioActivity.this, ActivityChat.class);
			AudioActivity.this.startActivity(menuIntent);
			AudioActivity.this.finish();
			AudioActivity.this.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		}
	}

	protected final List<String> REQUEST_INTENTS = Arrays.asList(Intent.ACTION_GET_CONTENT, MediaStore.Audio.Media.RECORD_SOUND_ACTION);
}

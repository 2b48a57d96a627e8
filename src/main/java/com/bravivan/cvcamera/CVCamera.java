/*
 * Runs a camera screen that captures at most eight 640x480 frames for a panorama and stitches them
 * into one JPEG. Orientation sensor events decide when the phone is upright and level enough to
 * shoot. Once a panorama has started, they also turn the horizontal optical-flow shift measured on
 * preview frames into a moving marker that triggers each further capture. Two preview callbacks
 * share the activity's flags: one measures flow and copies frames into imglist, and the other,
 * once do_pano is set, pauses the preview, merges the frames pairwise and saves the result.
 * Stitching always ends by opening PhotoPreviewActivity.
 */
package com.bravivan.cvcamera;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.opencv.R;
import com.opencv.camera.NativePreviewer;
import com.opencv.camera.NativeProcessor;
import com.opencv.jni.image_pool;
import com.bravivan.cvcamera.jni.Processor;
import com.bravivan.cvcamera.widget.AnimationCallback;
import com.bravivan.cvcamera.widget.ProgressImageView;
import com.raldefen.android.common.activity.FActivity;
import com.raldefen.android.common.ad.AdWhirlSupport;
import com.raldefen.android.common.image.BitmapSupport;
import com.raldefen.android.common.support.FileSupport;
import com.raldefen.android.fotolrcs.constant.PanoConstant;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

/**
 * Listens for orientation events and implements AnimationCallback through animationFinished, which
 * is where the first shutter press turns into a started panorama.
 */
public class CVCamera extends FActivity implements SensorEventListener,
		AnimationCallback {

	/**
	 * Frame size requested from the previewer and assumed by every native call and buffer; one
	 * captured RGB24 frame takes 640*480*3 = 921,600 bytes.
	 */
	static final int IMG_W = 640, IMG_H = 480;
	private NativePreviewer mPreview;
	private FrameLayout frame;
	private int mScreenWidth;
	private RelativeLayout bottomView;
	private RelativeLayout bottomBgView;
	private RelativeLayout topView;
	private RelativeLayout adsLayout;
	private Button compasionBtn;
	private MyImageView imgCompass;
	private ImageView imgCompassFrame;
	/**
	 * initial_marginright is the marker's right margin at zero displacement, and
	 * mCompassTotalLength is its full travel in pixels, one fifth of the screen width.
	 */
	private int initial_marginright, mCompassTotalLength;

	private ImageButton takePicBtn;
	private TextView noteView;
	private ProgressImageView progressImg;
	/**
	 * Latest orientation reading: index 2 decides uprightness (bCompassVertical) and index 1
	 * decides levelness (bCompassStandard).
	 */
	private float[] mOritationValues;
	private boolean bCompasionOpen;
	private boolean bCompassVertical;
	private boolean bCompassStandard;

	/**
	 * Marker size in pixels, shrunk by tilt in onSensorChanged and used by MyImageView only while
	 * a panorama runs.
	 */
	private int compass_width = COMPASS_WIDTH;
	/**
	 * Set by the shutter button and cleared by a handler message about 10 ms later; meanwhile
	 * further taps and the sensor's capture logic are ignored.
	 */
	private boolean bStatusChanging = false;

	private static final int DIALOG_IMAGE_CAPTURED = 10;
	private static final int DIALOG_IMAGE_PANORAMA = 11;
	private static final int DIALOG_IMAGE_PANORAMA_DONE = 12;
	
	private static final int DIALOG_IMAGE_PANORAMA_FAIL = 23;
	private static final int INITIAL_MARGINTOP = 50;

	protected SensorManager sensorManager;
	protected Sensor sensorOrientation;
	protected boolean goodOrientation;

	String save_file_loc = null;

	private boolean bStartPano = false; // 开始全景
	private boolean bPicTaken = false; // 拍照

	Processor processor;
	/**
	 * Frame callbacks handed to the previewer; filled in onResume only when empty and cleared
	 * whenever the preview pauses, so each resume gets fresh callback objects.
	 */
	LinkedList<NativeProcessor.PoolCallback> defaultcallbackstack = new LinkedList<NativeProcessor.PoolCallback>();
	/**
	 * Frames captured in the current panorama; 0 also tells startPanoHandler that the next
	 * animation end should start a panorama.
	 */
	int capture_idx = 0;
	/**
	 * Captured RGB24 frames in capture order; the stitch loop in PanoramaProcessor replaces and
	 * finally empties this list.
	 */
	List<byte[]> imglist = new LinkedList<byte[]>();
	List<int[]> imgsphdist = new LinkedList<int[]>();
	/**
	 * True once a horizontal flow baseline (lastUpdateDistx) has been taken since the last
	 * capture; onSensorChanged moves the marker only while it is set.
	 */
	private boolean bRestartSample;
	/**
	 * False while a captured frame waits for the UI thread to clear bPicTaken, which keeps the
	 * flow callback from capturing the same shot twice.
	 */
	private boolean bOpticalAvailable;
	/**
	 * Requests the end of capturing: it blocks OpticalFlowProcessor and wakes PanoramaProcessor.
	 */
	boolean do_pano = false;
	public static final int COMPASS_WIDTH = 120;

	private float lastdisplacement;
	/**
	 * Ten seconds with the marker moving less than 10 px between readings ends the panorama.
	 */
	private static final long MAX_DISPLACE_STAB_TIME = 10 * 1000;
	private long displaceStabTime;
	private long lastUpdateDisplaceStabTime;
	private long lastPitchUpdateStableTime;
	private long lastRollUpdateStableTime;
	private long mPitchStabTime;
	private long mRollStabTime;
	private float lastVerticalDegree;
	/**
	 * Backward displacement at or beyond this, or vertical flow of this magnitude, ends the
	 * panorama instead of clamping the marker.
	 */
	private static final int MAX_PIXEL_DISPLACEMENT_BOUNT = -700;
	/**
	 * Horizontal flow in pixels that moves the marker its full travel and so triggers the next
	 * capture.
	 */
	private static final int PIXEL_DISPLACEMENT = 150;
	/**
	 * One-element out arrays that processor.opticalFlow writes the horizontal and vertical shift
	 * into.
	 */
	private int[] distx;
	private int[] disty;

	/**
	 * Marker bitmap decoded in onResume and recycled on pause and stop; MyImageView draws nothing
	 * while it is null.
	 */
	private Bitmap draw;
	private AdWhirlSupport adSupport;

	Handler savePictureHandler = new Handler() {
		public void handleMessage(Message msg) {
		}
	};
	/**
	 * Whether the final JPEG was written; read on the UI thread to choose between the done toast
	 * and clearing bStartPano.
	 */
	private boolean bStitchSuccess=false;

	/**
	 * Receives the message posted by animationFinished: a null Runnable posted through postDelayed
	 * leaves the message without a callback, so it is delivered to handleMessage.
	 */
	Handler startPanoHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			progressImg.stopAnimation();
			// Only the first shot starts the panorama; later animations end captures within a
			// panorama that is already running.
			if (capture_idx == 0) {
				astartPano();
			}
		}
	};

	/**
	 * Shows the toast for a dialog id; the captured toast appends the current count, so after the
	 * third frame the text ends in "3".
	 */
	void toasts(int id) {
		switch (id) {
		case DIALOG_IMAGE_CAPTURED:
			Toast.makeText(
					this,
					getString(R.string.image_captured)

					+ capture_idx, Toast.LENGTH_SHORT).show();
			break;
		case DIALOG_IMAGE_PANORAMA:
			Toast.makeText(this, R.string.making_panorama, Toast.LENGTH_LONG)
					.show();
			break;
		case DIALOG_IMAGE_PANORAMA_DONE:
			Toast.makeText(this, R.string.making_panorama_done,
					Toast.LENGTH_LONG).show();
			break;
		case DIALOG_IMAGE_PANORAMA_FAIL:
			Toast.makeText(this, R.string.making_panorama_fail,
					Toast.LENGTH_LONG).show();
			break;
		default:
			break;
		}
	}

	/**
	 * Only the panorama progress dialog is built here; any other id returns null.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
		case DIALOG_IMAGE_PANORAMA:
			dialog = makePanoDialog();
			break;
		}

		return dialog;
	}

	private Dialog makePanoDialog() {
		// Indeterminate progress dialog with an empty title, shown from PanoramaProcessor and
		// removed with removeDialog when stitching ends.
		return ProgressDialog.show(this, "",
				getString(R.string.making_pano), true);
	}

	public void disableScreenTurnOff() {
		// Keep the screen on
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	public void setFullscreen() {
		// requestWindowFeature must run before setContentView, which is why onCreate calls this
		// before building the frame.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow()
				.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	public void setNoTitle() {
		// Not show title
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	/**
	 * Called on pause, on stop and when stitching starts, so no marker updates arrive while frames
	 * are merged.
	 */
	public void disableSensor() {
		if (sensorManager != null)
			sensorManager.unregisterListener(this);
	}

	/**
	 * The stability checks in onSensorChanged act after 20 ms of steady pitch or 10 ms of steady
	 * roll, so they depend on how often events arrive.
	 */
	public void enableSensor() {
		if (sensorManager != null && sensorOrientation != null)
			sensorManager.registerListener(this, sensorOrientation,
					SensorManager.SENSOR_DELAY_FASTEST);
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setFullscreen();
		disableScreenTurnOff();
		DisplayMetrics localDisplayMetrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay()
				.getMetrics(localDisplayMetrics);
		// 取得屏幕宽度的数据
		this.mScreenWidth = localDisplayMetrics.widthPixels;
		// On a 480-pixel-wide screen this gives 480*3/10 - 60 = 84 px, and mCompassTotalLength
		// below becomes 96 px.
		initial_marginright = (mScreenWidth * 3 / 10 - 60);
		frame = new FrameLayout(this);
		mOritationValues = new float[3];
		setContentView(frame);
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		sensorOrientation = sensorManager
				.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		mCompassTotalLength = this.mScreenWidth / 5;
		// Read by the sensor and frame callbacks before any flow is measured, so they are created
		// here with a zero entry.
		distx = new int[1];
		disty = new int[1];
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mPreview != null) {
			try {
				mPreview.onPause();
				// Clearing the stack makes onResume add new callbacks, whose own fields such as
				// saved start over.
				defaultcallbackstack.clear();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Deleted only after the preview has stopped, which lets a frame still in the callbacks
		// (a stitch among them) finish with it.
		if (processor != null) {
			processor.delete();
			processor = null;
		}
		disableSensor();
		// onResume decodes the bitmap again; until then MyImageView skips drawing it.
		if (draw != null) {
			draw.recycle();
			draw = null;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (processor != null) {
			processor.delete();
			processor = null;
		}
		if (mPreview != null) {
			try {
				mPreview.onPause();
				defaultcallbackstack.clear();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		disableSensor();
		if (draw != null) {
			draw.recycle();
			draw = null;
		}
		// Nulling each view makes the lazy builders in onResume create and attach new ones, since
		// frame.removeAllViews below detaches everything.
		if (bottomView != null) {
			bottomView.removeAllViews();
			bottomView = null;
		}
		if (topView != null) {
			topView.removeAllViews();
			topView = null;
		}
		if (bottomBgView != null) {
			bottomBgView = null;
		}
		if (adsLayout != null) {
			adsLayout.removeAllViews();
			adsLayout = null;
		}
		if (adSupport != null) {
			adSupport = null;
		}
		if (takePicBtn != null) {
			takePicBtn = null;
		}
		if (compasionBtn != null) {
			compasionBtn = null;
		}
		if (progressImg != null) {
			progressImg.dispose();
			progressImg = null;
		}
		if (imgCompass != null) {
			imgCompass = null;
		}
		if (imgCompassFrame != null) {
			imgCompassFrame = null;
		}
		frame.removeAllViews();
		System.gc();
	}

	/** Called when the activity is resumed. */
	@Override
	protected void onResume() {
		super.onResume();
		System.gc();
		// The previewer object survives pauses; it is reattached only when frame has lost it, as
		// after onStop.
		if (mPreview == null)
			mPreview = new NativePreviewer(getApplication(), IMG_W, IMG_H);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.height = getWindowManager().getDefaultDisplay().getHeight();
		// The preview fills the display height at a 4:2.88 width ratio, so 480 px high gives 666
		// px wide; the top and bottom bars reuse this width.
		params.width = (int) (params.height * 4.0 / 2.88);
		if (mPreview.getParent() == null) {
			params.gravity = Gravity.CENTER;
			frame.addView(mPreview, params);
		}
		if (bottomView == null) {
			bottomView = new RelativeLayout(this);
			FrameLayout.LayoutParams bmlp = new FrameLayout.LayoutParams(
					params.width, dipToPx(this, 100));
			bmlp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
			if (bottomView.getParent() == null) {
				frame.addView(bottomView, bmlp);
			}
			if (bottomBgView == null) {
				bottomBgView = new RelativeLayout(this);
				bottomBgView.setBackgroundResource(R.drawable.bt_bg);
				if (bottomBgView.getParent() == null) {
					RelativeLayout.LayoutParams adlp = new RelativeLayout.LayoutParams(
							LayoutParams.FILL_PARENT, dipToPx(this, 50));
					adlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					bottomView.addView(bottomBgView, adlp);
				}
			}
			if (adsLayout == null) {
				adsLayout = new RelativeLayout(this);
				if (adsLayout.getParent() == null) {
					RelativeLayout.LayoutParams adlp = new RelativeLayout.LayoutParams(
							dipToPx(this, 320), dipToPx(this, 50));
					adlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					bottomView.addView(adsLayout, adlp);

					if (adSupport == null) {
						adSupport = new AdWhirlSupport();
						RelativeLayout adWhirlLayout = adSupport
								.getAdWhirlLayout(this);
						adsLayout.addView(adWhirlLayout);
					}
				}
			}
			if (takePicBtn == null) {
				takePicBtn = new ImageButton(this);
				takePicBtn
						.setBackgroundResource(R.drawable.appselector_button_stopcamera);
				takePicBtn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Before a panorama, a press counts only while the phone is upright and
						// level: it requests one capture and starts the progress animation, whose
						// end starts the panorama through startPanoHandler.
						if (!bStatusChanging) {
							if (!bStartPano) {
								// 判断是否可以拍照
								if (bCompassVertical && bCompassStandard) {
									bStatusChanging = true;
									bPicTaken = true;
									if (!progressImg.bAnimation) {
										progressImg.startAnimation();
									}
									Handler handler = new Handler() {
										@Override
										public void handleMessage(Message msg) {
											super.handleMessage(msg);
											bStatusChanging = false;
										}
									};
									// Delivers an empty message after about 10 ms (null Runnable,
									// so handleMessage runs), which clears bStatusChanging.
									handler.postDelayed(null, 10);
									takePicBtn
											.setBackgroundResource(R.drawable.takepic_button_selector);
								}
							} else {
								// During a panorama the press stops it, and with at least one
								// frame captured it also sets do_pano so stitching begins.
								bStatusChanging = true;
								Handler handler = new Handler() {
									@Override
									public void handleMessage(Message msg) {
										super.handleMessage(msg);
										bStatusChanging = false;
										astopPano();
										if (imglist.size() > 0) {
											do_pano = true;
										}
									}
								};
								handler.postDelayed(null, 10);
								takePicBtn
										.setBackgroundResource(R.drawable.appselector_button_stopcamera);
							}
						}
					}
				});
			}
			if (takePicBtn.getParent() == null) {
				RelativeLayout.LayoutParams blp = new RelativeLayout.LayoutParams(
						dipToPx(this, 85), dipToPx(this, 85));
				blp.addRule(RelativeLayout.CENTER_VERTICAL);
				blp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				blp.setMargins(0, 0, dipToPx(this, 10), 0);
				bottomView.addView(takePicBtn, blp);
			}
		}

		// 全景补偿控件开始
		bCompasionOpen = false;
		if (topView == null) {
			topView = new RelativeLayout(this);
			FrameLayout.LayoutParams bmlp = new FrameLayout.LayoutParams(
					params.width, dipToPx(this, 100));
			bmlp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
			if (topView.getParent() == null) {
				frame.addView(topView, bmlp);
			}
			if (compasionBtn == null) {
				compasionBtn = new Button(this);
				if (compasionBtn.getParent() == null) {
					RelativeLayout.LayoutParams blp = new RelativeLayout.LayoutParams(
							dipToPx(this, 67), dipToPx(this, 34));
					blp.setMargins(dipToPx(this, 10), dipToPx(this, 10), 0, 0);
					topView.addView(compasionBtn, blp);
				}
				compasionBtn.setBackgroundResource(R.drawable.compon);
				compasionBtn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Taps are ignored until the previewer reports the camera ready.
						if (mPreview.bcamera_ready) {
							boolean success = false;
							if (!bCompasionOpen) {
								success = mPreview.openCompensation();
								if (success) {
									compasionBtn
											.setBackgroundResource(R.drawable.compoff);
									bCompasionOpen = true;
								} else {
									Toast.makeText(getApplicationContext(),
											R.string.operate_fail,
											Toast.LENGTH_LONG).show();
								}
							} else {
								success = mPreview.closeCompensation();
								if (success) {
									compasionBtn
											.setBackgroundResource(R.drawable.compon);
									bCompasionOpen = false;
								} else {
									Toast.makeText(getApplicationContext(),
											R.string.operate_fail,
											Toast.LENGTH_LONG).show();
								}
							}
						}
					}
				});
			}
		}
		if (progressImg == null)
			progressImg = new ProgressImageView(this);
		if (progressImg.getParent() == null) {
			// The progress ring, the frame image and the marker share the same size and top
			// margin, so they overlap at the top centre.
			FrameLayout.LayoutParams clp3 = new FrameLayout.LayoutParams(
					COMPASS_WIDTH, COMPASS_WIDTH);
			clp3.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
			clp3.setMargins(0, INITIAL_MARGINTOP, 0, 0);
			frame.addView(progressImg, clp3);
		}
		if (imgCompassFrame == null) {
			imgCompassFrame = new ImageView(this);
			imgCompassFrame.setBackgroundResource(R.drawable.pst_ic);
		}
		if (imgCompassFrame.getParent() == null) {
			FrameLayout.LayoutParams clp2 = new FrameLayout.LayoutParams(
					COMPASS_WIDTH, COMPASS_WIDTH);
			clp2.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
			clp2.setMargins(0, INITIAL_MARGINTOP, 0, 0);
			frame.addView(imgCompassFrame, clp2);
		}
		if (imgCompass == null)
			imgCompass = new MyImageView(this);
		if (imgCompass.getParent() == null) {
			FrameLayout.LayoutParams clp = new FrameLayout.LayoutParams(
					COMPASS_WIDTH, COMPASS_WIDTH);
			clp.gravity = Gravity.RIGHT | Gravity.TOP;
			frame.addView(imgCompass, clp);
		}
		if (noteView == null) {
			noteView = new TextView(this);
			noteView.setTextSize(TypedValue.COMPLEX_UNIT_PX, dipToPx(this, 12));
			noteView.setTextColor(Color.WHITE);
			noteView.getPaint().setFakeBoldText(true);
		}
		if (noteView.getParent() == null) {
			FrameLayout.LayoutParams nlp = new FrameLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			nlp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
			nlp.setMargins(0, 0, 0, dipToPx(this, 80));
			frame.addView(noteView, nlp);
			noteView.setVisibility(View.VISIBLE);
		}

		// A processor is created whenever none exists, since pause, stop and finished stitching
		// all delete it.
		if (processor == null)
			processor = new Processor();
		mPreview.addCallbackStack(defaultcallbackstack);
		// addFirst twice leaves PanoramaProcessor at the head of the stack and
		// OpticalFlowProcessor after it.
		if (defaultcallbackstack.size() == 0) {
			defaultcallbackstack.addFirst(new OpticalFlowProcessor());
			defaultcallbackstack.addFirst(new PanoramaProcessor());
		}
		mPreview.onResume();
		// Every resume starts outside a panorama with no captures, a fresh capture count and
		// sampling baseline, and optical flow to initialise on the new processor.
		astopPano();
		FrameLayout.LayoutParams clp = new FrameLayout.LayoutParams(
				COMPASS_WIDTH, COMPASS_WIDTH);
		clp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		clp.setMargins(0, INITIAL_MARGINTOP, 0, 0);
		// The marker sits centred over the frame image; only onSensorChanged during a panorama
		// moves it to the right-aligned position.
		imgCompass.setLayoutParams(clp);
		capture_idx = 0;
		imglist.clear();
		OFinit = false;
		bRestartSample = false;
		bOpticalAvailable = true;
		enableSensor();
		if (draw == null) {
			draw = BitmapFactory.decodeResource(getResources(), R.drawable.xs_ic);
		}
	}

	/**
	 * Writes a width x height crop of an RGB24 buffer whose rows are owidth pixels long to a fixed
	 * temp path as a JPEG at quality 100. Returns false when memory runs out or writing fails,
	 * which PanoramaProcessor uses to retry at a smaller width.
	 */
	public boolean saveImage2SD(byte[] imgbytes, int width, int height,
			int quality, int owidth) {
		String path = PanoConstant.SDCARD_TEMP_FOLDER_NAME
				+ PanoConstant.PHOTO_RESULT;
		if (!FileSupport.isItemExisted(PanoConstant.SDCARD_TEMP_FOLDER_NAME)) {
			FileSupport
					.createDirectory(PanoConstant.SDCARD_TEMP_FOLDER_NAME);
		}

		Bitmap myImage;
		try {
			System.gc();
			int[] colors = new int[width * height];
			int oindex;
			int dindex;
			for (int i = 0; i < height; i++) {
				for (int j = 0; j < width; j++) {
					// Source rows use the owidth stride, so a narrower width drops right-hand
					// columns: width 1350 of an 1800-wide image keeps columns 0 to 1349.
					oindex = i * owidth + j;
					dindex = i * width + j;
					// Java bytes are signed; adding 256 and taking mod 256 maps -1 to 255 and
					// leaves 100 as 100.
					int r = (256 + imgbytes[oindex * 3]) % 256;
					int g = (256 + imgbytes[oindex * 3 + 1]) % 256;
					int b = (256 + imgbytes[oindex * 3 + 2]) % 256;

					colors[dindex] = Color.rgb(r, g, b);
				}
			}

			System.gc();
			// RGB_565 stores 2 bytes per pixel, and the int array is released before compression
			// to lower peak memory.
			myImage = Bitmap.createBitmap(colors, width, height,
					Bitmap.Config.RGB_565);
			colors = null;
			System.gc();
			BitmapSupport.bitmapToFile(myImage, path,
					Bitmap.CompressFormat.JPEG, 100);
		} catch (OutOfMemoryError e1) {
			imgbytes = null;
			System.gc();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			imgbytes = null;
			System.gc();
			return false;
		}

		myImage.recycle();
		return true;
	}

	/**
	 * Frame callback that measures optical flow and copies frames into imglist when a shot is
	 * pending.
	 */
	class OpticalFlowProcessor implements NativeProcessor.PoolCallback {
		int[] c = new int[1];

		@Override
		public void process(int idx, image_pool pool, long timestamp,
				NativeProcessor nativeProcessor) {
			// Nothing runs once stitching is requested. The first frame after a reset initialises
			// flow on the current processor; later frames work only while a panorama runs and no
			// capture waits on the UI thread.
			if (!do_pano)
				if (!OFinit) {
					processor.opticalFlowInit(pool, IMG_W, IMG_H);
					OFinit = true;
				} else if (bStartPano && bOpticalAvailable) {
					// Flow is measured on every frame before the first capture and between
					// captures; a frame carrying a pending later shot skips it and keeps the last
					// reading.
					if (capture_idx == 0 || !bPicTaken) {
						processor.opticalFlow(pool, IMG_W, IMG_H, c, distx, disty);
						// The first measurement after a capture becomes the new baseline and the
						// frame is not otherwise used, so the marker restarts from zero for each
						// shot.
						if (!bRestartSample) {
							bRestartSample = true;
							lastUpdateDistx = distx[0];
							return;
						}
					}
					if (bPicTaken) {
						// A pending shot blocks further captures until the UI thread resets the
						// flags, drops the baseline and copies the frame.
						bOpticalAvailable = false;
						bRestartSample = false;
						byte[] img = new byte[IMG_W * IMG_H * 3]; // RGB24: 3 bytes per pixel
						processor.saveImage(0, pool, img);
						imglist.add(img);
						imgsphdist.add(distx);
						if (maxdisty < disty[0]) {
							maxdisty = disty[0];
						}
						capture_idx++;
						// The flags are reset on the UI thread together with the toast, which also
						// reopens onSensorChanged.
						runOnUiThread(new Runnable() {
							public void run() {
								toasts(DIALOG_IMAGE_CAPTURED);
								bPicTaken = false;
								bOpticalAvailable = true;
							}
						});
					}
					// The eighth capture hands over to stitching.
					if (capture_idx > 7)
						do_pano = true;
				}
		}
	}

	/**
	 * maxdisty is the largest vertical flow seen at a capture; OFinit tells whether the current
	 * processor has had opticalFlowInit.
	 */
	int maxdisty = 0;
	boolean OFinit = false;

	/**
	 * Width and height of an image in the stitch lists, kept parallel to imglist.
	 */
	private class PSize {
		public int width, height;

		public PSize(int w, int h) {
			this.width = w;
			this.height = h;
		}
	}

	class PanoramaProcessor implements NativeProcessor.PoolCallback {
		/**
		 * Set once stitching starts for the current do_pano and cleared on the UI thread
		 * afterwards, so the merge runs once per request.
		 */
		boolean saved = false;
		int oldimgsize = 0;

		@Override
		public void process(int idx, image_pool pool, long timestamp,
				NativeProcessor nativeProcessor) {
			// Acts on the first frame after do_pano is set: it shows the dialog, pauses the
			// preview and the sensor, then stitches inside this callback.
			if (!saved && do_pano) {
				runOnUiThread(new Runnable() {
					public void run() {
						showDialog(DIALOG_IMAGE_PANORAMA);
					}
				});
				mPreview.onPause();
				saved = true;
				disableSensor();
				int deep = 1;
				List<PSize> sizelist = new LinkedList<PSize>();
				for (int i = 0; i < imglist.size(); i++) {
					PSize size = new PSize(IMG_W, IMG_H);
					sizelist.add(size);
				}
				bStitchSuccess=false;
				// A single frame is saved unchanged and skips the merge loop.
				if (imglist.size() == 1) {
					bStitchSuccess=saveImage2SD(imglist.get(0), IMG_W, IMG_H, 100, IMG_W);
				}
				// Merges neighbours each round until one image remains. Five frames go 0+1, 2+3, 4
				// carried (three images), then pair plus carry (two images), then the final pair
				// is saved.
				while (imglist.size() > 1) { // stiching loop

					List<byte[]> timglist = new LinkedList<byte[]>();
					List<PSize> tSizelist = new LinkedList<PSize>();
					boolean finished = false;
					for (int i = 0; i < imglist.size(); i += 2) { // stiching
																	// step in
																	// loop

						int[] width = new int[1];
						int[] height = new int[1];
						if (i + 1 < imglist.size()) {
							// The first call reports the merged size through the out arrays; the
							// second fills a buffer of exactly width*height*3 bytes.
							processor.makePanoUseOpticalFlow1(
									imglist.get(i), imglist.get(i + 1), i*deep, (i+1)*deep, 
									sizelist.get(i).width,	sizelist.get(i).height, sizelist.get(i + 1).width,sizelist.get(i + 1).height,
									width, height);
							tSizelist.add(new PSize(width[0], height[0]));
							byte[] tImg = new byte[width[0] * height[0] * 3];
							processor.makePanoUseOpticalFlow2(tImg,
									width[0], height[0]);
							timglist.add(tImg);

							// A list of two occurs only in the last round, so this pair is the
							// final panorama.
							if (imglist.size() == 2) {
								timglist.clear();
								tSizelist.clear();
								timglist = null;
								tSizelist = null;

								imglist.clear();
								sizelist.clear();
								System.gc();
								finished = true;
								int twidth = width[0];
								// Retries at 3/4 width after each failure: 1800 wide tries 1800,
								// 1350, 1012, 759, 569 and 426, then stops at 319 without success.
								while (bStitchSuccess == false && twidth > IMG_W/2) {
									bStitchSuccess = saveImage2SD(tImg, twidth,height[0],100, width[0]);
									twidth=twidth*3/4;
								}
							}

						} else { // i+1 is out of boundary

							// The odd image out is carried into the next round as a copy with its
							// size.
							byte[] tImg = imglist.get(i).clone();
							tSizelist.add(new PSize(sizelist.get(i).width,
									sizelist.get(i).height));
							timglist.add(tImg);
						}
					}
					if (finished)
						break;
					// Doubling deep makes i*deep the first original capture covered by image i: in
					// round three, image 1 starts at capture 4.
					deep *= 2;
					sizelist.clear();
					imglist.clear();
					imglist.addAll(timglist);
					sizelist.addAll(tSizelist);
					timglist.clear();
					tSizelist.clear();
					System.gc();
				}

				imglist.clear();
				sizelist.clear();
				System.gc();
				// Back on the UI thread the flags are reset so a new panorama starts from zero; on
				// failure bStartPano is also cleared. PhotoPreviewActivity opens either way.
				runOnUiThread(new Runnable() {
					public void run() {
						removeDialog(DIALOG_IMAGE_PANORAMA);
						saved = false;
						do_pano = false;
						OFinit = false;
						capture_idx = 0;
						if(bStitchSuccess)
							toasts(DIALOG_IMAGE_PANORAMA_DONE);
						else{
							bStartPano=false;
						}
						if (processor != null) { // deleted already if the screen was left while stitching
							processor.delete();
							processor = null;
						}
						
						Intent intent = new Intent();
						intent.setClass(getApplicationContext(),
								PhotoPreviewActivity.class);
						startActivity(intent);
					}
				});
			}
		}
	}

	public void onAccuracyChanged(Sensor arg0, int arg1) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {

		// Readings are ignored while a shot is pending or the animation runs, so the marker
		// freezes during a capture.
		if (bPicTaken || progressImg.bAnimation) {
			return;
		}

		// Pitch counts as steady while each reading is within 3 degrees of the stored one; a
		// larger jump restarts the timer and keeps the old pitch in lastVerticalDegree.
		if (Math.abs(mOritationValues[2] - event.values[2]) < 3.0f) {
			mPitchStabTime = System.currentTimeMillis()
					- lastPitchUpdateStableTime;
		} else {
			mPitchStabTime = 0;
			lastVerticalDegree = mOritationValues[2];
			lastPitchUpdateStableTime = System.currentTimeMillis();
		}
		// Roll uses the same 3-degree test with its own timer.
		if (Math.abs(mOritationValues[1] - event.values[1]) < 3.0f) {
			mRollStabTime = System.currentTimeMillis()
					- lastRollUpdateStableTime;
		} else {
			mRollStabTime = 0;
			lastRollUpdateStableTime = System.currentTimeMillis();
		}

		switch (event.sensor.getType()) {
		case Sensor.TYPE_ORIENTATION:
			mOritationValues = event.values.clone();
			break;
		}

		// After more than 20 ms of steady pitch, 80 degrees or more is upright at full size and 60
		// or less shrinks to 0.8. In between it scales linearly: 70 gives 1 - 0.2*20/30, about
		// 0.867, and a 104 px marker.
		if (mPitchStabTime > 20) {
			float coefficient = 1.0f;
			if (mOritationValues[2] >= 80.0f) {
				coefficient = 1.0f;
				bCompassVertical = true;
			} else if (mOritationValues[2] <= 60.0f) {
				coefficient = 0.8f;
				bCompassVertical = false;
			} else {
				coefficient = (float) (1.0 - 0.2 * ((90.0f - mOritationValues[2]) / 30.0f));
				bCompassVertical = false;
			}
			compass_width = (int) (COMPASS_WIDTH * coefficient);
			// Redrawn only when pitch moved more than 2 degrees from lastVerticalDegree.
			if (Math.abs(lastVerticalDegree - mOritationValues[2]) > 2.0f
					&& !bPicTaken) {
				imgCompass.invalidate();
			}

			mPitchStabTime = 0;
			lastPitchUpdateStableTime = System.currentTimeMillis();
		}

		// Roll is judged only when upright and steady for over 10 ms: within 10 degrees is level,
		// up to 30 either way is not, and readings at 30 or beyond leave the previous verdict.
		if (mRollStabTime > 10 && bCompassVertical) {
			if (Math.abs(mOritationValues[1]) <= 10) {
				bCompassStandard = true; // 平
			} else if (mOritationValues[1] < 30 && mOritationValues[1] >= 0) { // 偏左
				bCompassStandard = false;
			} else if (mOritationValues[1] > -30 && mOritationValues[1] < 0) { // 偏右
				bCompassStandard = false;
			}

			mRollStabTime = 0;
			lastRollUpdateStableTime = System.currentTimeMillis();
		}

		// Until upright and level, the hint stays shown, the shutter shows bnps_btn outside a
		// panorama, and marker movement is skipped.
		if (!bCompassVertical) {
			noteView.setText(R.string.hold_camera_vertical);
			noteView.setVisibility(View.VISIBLE);
			if (!bStartPano)
				takePicBtn.setBackgroundResource(R.drawable.bnps_btn);
			return;
		} else {
			if (!bCompassStandard) {
				noteView.setText(R.string.hold_camera_vertical);
				noteView.setVisibility(View.VISIBLE);
				if (!bStartPano)
					takePicBtn.setBackgroundResource(R.drawable.bnps_btn);
				return;
			} else {

				if (!bStartPano) {
					takePicBtn
							.setBackgroundResource(R.drawable.appselector_button_stopcamera);
				} else {
					takePicBtn.setBackgroundResource(R.drawable.scd_btn);
				}
				noteView.setVisibility(View.GONE);
			}
		}

		if (bPicTaken || bStatusChanging) {
			return;
		}

		if (bStartPano) {
			// No marker movement until a flow baseline exists.
			if (!bRestartSample)
				return;
			// Maps flow since the baseline onto the marker travel: with mCompassTotalLength 96, a
			// 75 px shift gives 75/150*96 = 48, and 150 px reaches 96, which clamps, requests a
			// capture and starts the animation.
			float displacement = (float) ((distx[0] - lastUpdateDistx) * 1.0 / PIXEL_DISPLACEMENT * mCompassTotalLength);
			if (displacement >= mCompassTotalLength) {
				displacement = mCompassTotalLength;
				bPicTaken = true;
				if (!progressImg.bAnimation) {
					progressImg.startAnimation();
				}
			} else if (displacement <= -mCompassTotalLength) {
				// Moving backwards past the full travel clamps at -96, unless displacement reaches
				// -700 or vertical flow reaches 700 px, which requests stitching.
				if (!(displacement <= MAX_PIXEL_DISPLACEMENT_BOUNT)
						&& Math.abs(disty[0]) < Math
								.abs(MAX_PIXEL_DISPLACEMENT_BOUNT)) {
					displacement = -mCompassTotalLength;
				} else {
					do_pano = true;
					astopPano();
				}
			}

			FrameLayout.LayoutParams clp = new FrameLayout.LayoutParams(
					compass_width, compass_width);
			clp.gravity = Gravity.RIGHT | Gravity.TOP;
			// A positive displacement widens the right margin and pushes the marker left: 84 + 48
			// = 132 px.
			clp.setMargins(0, INITIAL_MARGINTOP, (int) (initial_marginright
					+ displacement), 0);
			imgCompass.setLayoutParams(clp);

			// The -1 set by astartPano forces a reset on the first reading, so the 10-second timer
			// starts with the panorama.
			long current = System.currentTimeMillis();
			if (Math.abs(displacement - lastdisplacement) < 10
					&& lastUpdateDisplaceStabTime != -1) {
				displaceStabTime = current - lastUpdateDisplaceStabTime;
			} else {
				lastUpdateDisplaceStabTime = current;
				displaceStabTime = 0;
			}
			if (displaceStabTime > MAX_DISPLACE_STAB_TIME) {
				do_pano = true;
				astopPano();
			}
			lastdisplacement = displacement;
		}
	}

	// 拍照动画执行结束
	public void animationFinished() {
		progressImg.bAnimation = false;
		// An empty message reaches startPanoHandler after 500 ms.
		startPanoHandler.postDelayed(null, 500);
	}

	/**
	 * Horizontal flow at the last baseline; displacement is measured from here.
	 */
	private int lastUpdateDistx;

	// 开始传感器拍照
	private void astartPano() {
		// Also resets the baseline and the stability timer, so the first reading after start
		// cannot end the panorama.
		bStartPano = true;
		lastUpdateDisplaceStabTime = -1; // -1 means unavailable
		lastUpdateDistx = 0;
	}

	// 停止传感器拍照
	private void astopPano() {
		// Only clears the flag; stitching begins only where do_pano is set alongside.
		bStartPano = false;
	}

	
	/**
	 * 将dip或dp值转换为px值，保证尺寸大小不变
	 */
	public static int dipToPx(Context context, int dip) {
		DisplayMetrics displayMetrics = context.getResources()
				.getDisplayMetrics();
		// Rounds to the nearest pixel: density 1.5 and 85 dp give (int)(127.5 + 0.5) = 128.
		return (int) (dip * displayMetrics.density + 0.5);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		// Back asks for confirmation; yes sends the user home and kills the process, and returning
		// false keeps the key from closing the activity directly.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.exit)
				.setMessage(R.string.exit_app_pano_msg)
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						Intent intent = new Intent("android.intent.action.MAIN");
						intent.addCategory(Intent.CATEGORY_HOME);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
						Process.killProcess(Process.myPid());
					}
				})
				.setNegativeButton(R.string.no,null)
				.create().show();
			ret=false;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	/**
	 * Draws the marker bitmap itself, scaled from its top-left corner, before the ImageView's own
	 * drawing.
	 */
	private class MyImageView extends ImageView{

		public MyImageView(Context context) {
			super(context);
		}
		
		@Override
		protected void onDraw(Canvas cv) {
			Matrix matrix = new Matrix();
			
			if (draw != null) {
				// Scaled to compass_width during a panorama and to COMPASS_WIDTH otherwise; a 60
				// px bitmap with compass_width 104 is drawn at about 1.73 times.
				float sx = (float)(compass_width * 1.0 / draw.getWidth());
				float sy = (float)(compass_width * 1.0 / draw.getHeight());
				if(!bStartPano){
					sx = (float)(COMPASS_WIDTH * 1.0 / draw.getWidth());
					sy = (float)(COMPASS_WIDTH * 1.0 / draw.getHeight());
				}
				matrix.postScale(sx, sy);
				cv.drawBitmap(draw, matrix, null);
			}
			
			super.onDraw(cv);
		}
	}
}

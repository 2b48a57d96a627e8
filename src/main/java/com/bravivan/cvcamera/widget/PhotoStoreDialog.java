/*
 * Shows a fixed-size dialog with three buttons for the finished result image stored at a fixed
 * path in the SD card temp folder. Save copies that file into the SD card folder under a new
 * timestamped name and asks the media scanner to index it. Share dismisses the dialog, frees the
 * host activity's preview bitmap, and starts a share activity with the file's Uri. Cancel only
 * dismisses. Save and share set and check a shared lock flag, and share requires the context to be
 * a PhotoPreviewActivity.
 */
package com.bravivan.cvcamera.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.solvalix.lib.sharekit.activity.SKMainActivity;
import com.opencv.R;
import com.bravivan.cvcamera.PhotoPreviewActivity;
import com.raldefen.android.common.support.DisplaySupport;
import com.raldefen.android.common.support.FileSupport;
import com.raldefen.android.fotolrcs.constant.PanoConstant;
import com.raldefen.android.fotolrcs.util.CommonUtility;

import java.io.File;

/**
 * The Class PhotoStoreDialog.
 */
public class PhotoStoreDialog extends Dialog {

	/** The m context. */
	private Context mContext;

	/** The lock. */
	private boolean lock = false;
	
	public String filePath;
	/**
	 * Instantiates a new photo store dialog.
	 * 
	 * @param context the context
	 * @param theme
	 *            the theme res id
	 */
	public PhotoStoreDialog(Context context, Integer theme) {
		// theme is an Integer that is unboxed here, so passing null throws NullPointerException.
		super(context, theme);
		// The context is used for pixel sizes, toasts and starting the share activity. The share
		// handler casts it to PhotoPreviewActivity.
		this.mContext = context;
	}

	/* (non-Javadoc)
	 * @see android.app.Dialog#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/** 去掉标题 */
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Android requires the no-title feature request above to come before any content is set,
		// so these two calls must stay in this order.
		setContentView(R.layout.photo_store_dialog);
		
		// The window is sized after the content view is set: 286 by 247 dp, converted to pixels
		// for the screen's density.
		getWindow().setLayout(DisplaySupport.dipToPx(mContext, 286),
				DisplaySupport.dipToPx(mContext, 247));

		TextView tTitle = (TextView) this.findViewById(R.id.multilensdialog_textview_title);
		TextPaint tp1 = tTitle.getPaint();
		tp1.setFakeBoldText(true);

		Button tSaveToSDCard = (Button) this.findViewById(R.id.multilensdialog_button_save);
		TextPaint tp2 = tSaveToSDCard.getPaint();
		tp2.setFakeBoldText(true);
		// Gray shadow with a 2 dp radius, offset 1 dp right and 1 dp down.
		tSaveToSDCard.setShadowLayer(DisplaySupport.dipToPx(mContext, 2),
				DisplaySupport.dipToPx(mContext, 1),
				DisplaySupport.dipToPx(mContext, 1),
				Color.GRAY);

		Button tShareToSns = (Button) this.findViewById(R.id.multilensdialog_button_sharesns);
		TextPaint tp3 = tShareToSns.getPaint();
		tp3.setFakeBoldText(true);
		tShareToSns.setShadowLayer(DisplaySupport.dipToPx(mContext, 2),
				DisplaySupport.dipToPx(mContext, 1),
				DisplaySupport.dipToPx(mContext, 1),
				Color.GRAY);

		/** 保存文件 */
		tSaveToSDCard.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// The lock is held for the whole save and cleared at its end. The share handler
				// skips its work while the lock is set.
				lock = true;
				long current = System.currentTimeMillis();
				// The file name comes from the folder constant, the current milliseconds and the
				// JPG suffix, for example folder + "1234567890123" + suffix. Two saves in the same
				// millisecond would get the same name.
				String newpath = PanoConstant.SDCARD_FOLDER_NAME + current + PanoConstant.PIC_TYPE_JPG;
				/** 如果SD卡没有此目录, 就创建此目录 */
				if (!FileSupport.isItemExisted(PanoConstant.SDCARD_FOLDER_NAME)) {
					FileSupport.createDirectory(PanoConstant.SDCARD_FOLDER_NAME);
				}
				// Copies the fixed temp result file. Only a successful copy is followed by the
				// media scan, so the gallery sees the new file.
				if (CommonUtility.copyFileTo(PanoConstant.SDCARD_TEMP_FOLDER_NAME + PanoConstant.PHOTO_RESULT, newpath)) {
					/** 通知图库更新图库内容 */
					MediaScannerConnection.scanFile(mContext, new String[] { newpath }, null, null);
					// Both toasts append the target path to the message resource, so the user sees
					// where the file went or would have gone.
					Toast.makeText(mContext, mContext.getString(R.string.pic_save_success) + newpath, Toast.LENGTH_LONG)
						.show();
				} else {
					Toast.makeText(mContext, mContext.getString(R.string.pic_save_fail) + newpath, Toast.LENGTH_LONG)
						.show();
				}
				System.gc();
				lock = false;
			}
		});

		/** 呼出SnSKit */
		tShareToSns.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Share runs only while no save or share holds the lock.
				if (!lock) {
					lock = true;
					Intent intent = new Intent(mContext, SKMainActivity.class);
					// The Uri points at the temp result file, not at a saved copy, so sharing
					// works without saving first.
					Uri uri = Uri.fromFile(new File(PanoConstant.SDCARD_TEMP_FOLDER_NAME + PanoConstant.PHOTO_RESULT));
					// The dialog closes before the preview bitmap is released and the share screen
					// opens.
					dismiss();
					// Takes the preview bitmap off the image view and frees it before the share
					// screen opens, and leaves imgBitmap null for the activity to handle.
					if (((PhotoPreviewActivity) mContext).imgBitmap != null) {
						((PhotoPreviewActivity) mContext).imgView.setImageDrawable(null);
						((PhotoPreviewActivity) mContext).imgBitmap.recycle();
						((PhotoPreviewActivity) mContext).imgBitmap = null;
					}
					System.gc();
					// EXTRA_STREAM carries the file Uri to the share activity.
					intent.putExtra(Intent.EXTRA_STREAM, uri);
					mContext.startActivity(intent);
					// startActivity returns without waiting for the share screen, so the lock is
					// released as soon as the activity is requested.
					lock = false;
				}
			}
		});

		/** 关闭窗口 */
		Button cancelBtn = (Button) this.findViewById(R.id.multilensdialog_button_cancel);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				// Cancel only closes the dialog and leaves both files untouched.
				dismiss();
			}
		});

	}

}

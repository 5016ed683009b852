/*
 * Static helpers that act through the TsumTsum activity. They show dialogs on the UI thread,
 * report outcomes to native code on the GL thread, and copy images into Downloads/TsumTsum and
 * register them in the media store. Each save attempt ends in a success or failure report to
 * nativeOnFinishSave, sent either directly or from the OK button of the error dialog. Country and
 * language come from Constants, and dialog text comes from native code. Every helper that calls
 * TsumTsum.activity() needs the activity to exist.
 */
package com.linecorp.LGTMTMG;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.linecorp.game.android.sdk.constants.Constants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class TsumTsumUtil {

	public static final String TAG = TsumTsumUtil.class.getName();

	/**
	 * The OK click is forwarded to nativeOnGameEndOk. AlertDialog dismisses the dialog on its own.
	 */
	public static DialogInterface.OnClickListener gameEndOkListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			LogUtil.d(TAG, "GameEndDlg OK");
			TsumTsumUtil.nativeOnGameEndOk();
		}
	};

	public static native void nativeOnGameEndOk();

	private static DialogInterface.OnClickListener gameEndCancelListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			LogUtil.d(TAG, "GameEndDlg Cancel");
			TsumTsumUtil.nativeOnGameEndCancel();
		}
	};

	private static native void nativeOnGameEndCancel();

	/** ゲーム終了ダイアログ表示 */
	private static void showGameEndDialog(final String strTitle, final String strOKBtn, final String strCancelBtn, final String strMsg)
	{
		// Built and shown on the UI thread, where dialogs have to be created. The cancel button is
		// added only when strCancelBtn is non-null, which otherwise gives a one-button dialog.
		TsumTsum.activity().runOnUiThread(new Runnable() {
			public void run() {

				final AlertDialog.Builder builder = new AlertDialog.Builder(TsumTsum.activity());
				builder.setTitle(strTitle);
				builder.setMessage(strMsg);
				builder.setPositiveButton(strOKBtn, TsumTsumUtil.gameEndOkListener);
				if (strCancelBtn != null)
					builder.setNegativeButton(strCancelBtn, TsumTsumUtil.gameEndCancelListener);
				builder.show();

			}});
	}

	/*-----------------------------------------------------------------
	 * 国コードを取得します.
	 * @return 国コード
	 -----------------------------------------------------------------*/
	public static String localeCountryCode()
	{
		LogUtil.d(TAG, "localeCountryCode[" + Constants.country + "]");
		return Constants.country;
	}

	/*-----------------------------------------------------------------
	* 言語コードを取得します.
	* @return 言語コード
	-----------------------------------------------------------------*/
	public static String currentLanguage()
	{
		LogUtil.d(TAG, "currentLanguage[" + Constants.lang + "]");
		return Constants.lang;
	}

	public static native boolean nativeCocosSave(String path);

	/**
	 * 指定した画像ファイルを保存用ディレクトリにコピーし、アルバムに登録する
	 *
	 * @param fullpath
	 */
	public static void saveImageToAlbum(final String fullpath) {

		// Decoding, writing and indexing run off the caller's thread. The final result goes to
		// native on the GL thread.
		new Thread(new Runnable() {
			public void run() {
				boolean isFailed = true;
				File orgFile = new File(fullpath);
				String filename = orgFile.getName();
				Bitmap orgImage = null;
				try {
					// A failed decode returns null without an exception and counts as a failure.
					FileInputStream is = new FileInputStream(orgFile);
					orgImage = BitmapFactory.decodeStream(is);
					is.close();
					isFailed = orgImage == null;
				} catch (IOException e) {
					isFailed = true;
				}
				String savePath = null;
				if (!isFailed) {
					// The copy keeps the source file's name, but its bytes are always written as
					// PNG.
					savePath = getSaveImagePath(filename);
					if (savePath == null) {
						// Returns at once because getSaveImagePath has already reported this
						// failure, either to native or through its dialog.
						return;
					}

					Bitmap bmp = Bitmap.createBitmap(orgImage);
					FileOutputStream os;
					try {
						os = new FileOutputStream(savePath);
						try {
							// PNG is lossless, so the quality value has no effect. close runs in
							// finally even when compress or flush throws.
							bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
							os.flush();
						} finally {
							os.close();
						}
						isFailed = false;
					} catch (IOException e) {
						isFailed = true;
					}

				}
				if (!isFailed) {
					reflectAlbumIndex(savePath, filename);
				}
				final boolean failed = isFailed;
				TsumTsum.activity().runOnGLThread(new Runnable() {
					public void run() {
						nativeOnFinishSave(failed);
					}
				});
			}}).start();
	}

	/**
	 * アクティビティの画像保存処理を実行する
	 */
	public static void saveImageToAlbumCocos() {
		// Hands off to the activity's save, which checks the storage permission first and names
		// the file by the current time.
		TsumTsum.activity().saveImageToAlbum();
	}

	public static void onFinishSave(final boolean isFailed) {
		// A failure shows the error dialog, whose OK button sends nativeOnFinishSave(true). A
		// success is reported at once, on the calling thread.
		if (isFailed) {
			// 失敗時はエラーダイアログを表示する
			showDialogPermissionError();
		} else {
			TsumTsumUtil.nativeOnFinishSave(false);
		}
	}
	/*-----------------------------------------------------------------
	* TsumTsum.java::setKeepScreenOn()相当の処理を行います
	* @param bOn true:スクリーンロックしない false:スクリーンロックする
	-----------------------------------------------------------------*/
	public static void setKeepScreen(final boolean bOn)
	{
		LogUtil.d(TAG, "TsumTsum.java::setKeepScreenOn");

			// View state has to be changed on the UI thread, so the keep-screen-on flag is set
			// there on the GL view.
			TsumTsum.activity().runOnUiThread(new Runnable() {
				public void run() {
					TsumTsum.activity().glView().setKeepScreenOn(bOn);
				}
			});
	}

	/** アルバムにインデックスを反映させる */
	public static void reflectAlbumIndex(String fullPath, String filename)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			// From Android 11 the _data column may not be written; the media scanner indexes the file.
			MediaScannerConnection.scanFile(TsumTsum.activity(), new String[] {fullPath}, new String[] {"image/png"}, null);
			return;
		}
		// Before Android 11, a row holding the MIME type, the title and the file path is inserted
		// directly into the external images table.
		ContentValues values = new ContentValues();
		ContentResolver contentResolver = TsumTsum.activity().getContentResolver();
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
		values.put(MediaStore.Images.Media.TITLE, filename);
		values.put(MediaStore.MediaColumns.DATA, fullPath);
		contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	}

	public static String getSaveImagePath(String filename) {
		// DL済みのディレクトリがあるかどうか
		File dlDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		LogUtil.d(TAG, "dlDir" + dlDir.getPath());
		// Downloads is created with mkdir if it is missing. If that fails, the error dialog is
		// shown, and its OK button reports the failure to native.
		if (!dlDir.exists()) {
			// ディレクトリがない場合は作成してみる
			if (!dlDir.mkdir()) {
				// 作成に失敗したので、失敗する
				showDialogPermissionError();
				return null;
			}
		}
		String savePath;
		// Gives <Downloads>/TsumTsum/<filename>, so "a.png" ends in /TsumTsum/a.png. mkdir creates
		// only the last level, which is enough because Downloads exists by this point.
		File saveDir = new File(dlDir.getPath() + "/TsumTsum");
		if (!saveDir.exists()) {
			if (!saveDir.mkdir()) {
				// 作成に失敗
				TsumTsum.activity().runOnGLThread(new Runnable() {
					public void run() {
						nativeOnFinishSave(true);
					}
				});
				return null;
			}
		}
		savePath = saveDir.getPath() + "/" + filename;
		return savePath;
	}

	private static void showDialogPermissionError() {
		TsumTsum.activity().runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(TsumTsum.activity());
				builder.setTitle(getLocalizedMessage("MESSAGE_PHOTO_ERROR_TITLE"));
				builder.setMessage(getLocalizedMessage("MESSAGE_ANDROID_PHOTO_SAVING_ERROR"));
				builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int which) {
						TsumTsum.activity().runOnGLThread(new Runnable() {
							public void run() {
								nativeOnFinishSave(true);
							}
						});
					}
				});
				// Not cancelable, so the only way out is OK, which always sends the failure to
				// native.
				builder.setCancelable(false);
				builder.create().show();
			}
		});
	}

	/**
	 * Opens this app's page in system settings and returns true once the request has been sent.
	 */
	public static boolean openPreference() {
		Context context = TsumTsum.activity();
		Intent intent = new Intent();
		intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		Uri uri = Uri.fromParts("package", context.getPackageName(), null);
		intent.setData(uri);
		context.startActivity(intent);
		return true;
	}

	/** cppからgetするメッセージを取得する */
	public static String getLocalizedMessage(final String messageName) {
		// The text for a key comes from native code. showDialogPermissionError reads its title and
		// message this way.
		return nativeGetLocalizedMessage(messageName);
	};

	private static native String nativeGetLocalizedMessage(final String messageName);

	public static native void nativeOnFinishSave(boolean isFailed);

	public static int getAndroidApiLevel() {
		return Build.VERSION.SDK_INT;
	}

	/**
	 * 外部ストレージのディレクトリを取得する
	 */
	public static String getExternalStorageDirectory() {
		return Environment.getExternalStorageDirectory().toString();
	}
}

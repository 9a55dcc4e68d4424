/*
 * Handles the system broadcast that a dictionary download has finished. onReceive only filters the
 * action. The rest runs on a background executor: it asks DownloadController for the status and
 * stored attributes of the download id, then unpacks the file into the dictionary file for that
 * locale. Only after that does it post the completion call and a toast through AsyncRunner. A
 * failed check or I/O error returns without telling the controller.
 */
package com.raltetra.fyngeez.download;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.widget.Toast;

import com.raltetra.fyngeez.FynGeezApp;
import com.raltetra.fyngeez.R;
import com.raltetra.fyngeez.utils.AsyncRunner;
import com.raltetra.fyngeez.utils.BackgroundExecutor;
import com.raltetra.fyngeez.utils.DictionaryFiles;
import com.raltetra.fyngeez.utils.ZipUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Map;
import java.util.zip.ZipInputStream;

/**
 * Unpacks a finished dictionary download into the file for its locale, then notifies
 * DownloadController.
 */
public class DownloadCompleteReceiver extends BroadcastReceiver {
	private static final String TAG = DownloadCompleteReceiver.class
			.getSimpleName();

	@Override
	public void onReceive(Context context, final Intent intent) {
		String action = intent.getAction();
		// Other broadcasts sent to this receiver are ignored.
		if (!DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {

			return;
		}
		// map entries: 1) download_type, 2) download_locale
		BackgroundExecutor.execute(new Runnable() {

			@Override
			public void run() {
				// Read inside the background task; the intent parameter is final so the runnable
				// can use it.
				final long id = intent.getLongExtra(
						DownloadManager.EXTRA_DOWNLOAD_ID, -1);
				if (id == -1) {
					return;
				}

				DownloadController helper = DownloadController.instance;

				int status = helper.getStatus(id);
				// The broadcast alone does not mean success, so the status held by the controller
				// decides.
				if (status != DownloadManager.STATUS_SUCCESSFUL) {
					Log.w(TAG, "ACTION_DOWNLOAD_COMPLETE reported for " + id
							+ " but actual status is " + status);
					return;
				}

				Map<String, String> map = helper.getAttributes(id);
				if (map == null) {
					Log.w(TAG, "No download attrs");
					return;
				}
				if (!map.containsKey("download_type")) {
					Log.w(TAG, "download_type attr not found for " + id);

					return;
				}

				String downtype = map.get("download_type");
				// May be null if the attribute was never stored; it is passed to dictFile as is.
				String locale = map.get("download_locale");

				// Other download types pass every check but are neither unpacked nor reported as
				// complete.
				if ("dictionary".equals(downtype)) {
					DownloadManager downloadManager = (DownloadManager) FynGeezApp
							.getInstance().getSystemService(
									Context.DOWNLOAD_SERVICE);

					try {
						ParcelFileDescriptor parcel = downloadManager
								.openDownloadedFile(id);
						FileInputStream fis = new FileInputStream(
								parcel.getFileDescriptor());
						// Accepts both a gzip-wrapped zip and a plain zip by checking the first
						// two bytes.
						GzipAwareInputStream inputStream = new GzipAwareInputStream(
								fis);

						// Writes the extracted data to the path DictionaryFiles gives for this
						// locale.
						ZipUtils.unzip(new ZipInputStream(inputStream),
								 DictionaryFiles.dictFile(locale));
					} catch (IOException e) {
						Log.e(TAG, "I/O error when saving downloaded item", e);
						return;
					}

					// Runs only once the unzip succeeded.
					AsyncRunner.post(new Runnable() {
						@Override
						public void run() {
							// This is the only place the receiver reports to the controller, so
							// skipped or failed downloads never reach onDownloadComplete.
							DownloadController.instance.onDownloadComplete(id);
							Toast.makeText(FynGeezApp.getInstance(),
									R.string.download_complete,
									Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		});
	}
}

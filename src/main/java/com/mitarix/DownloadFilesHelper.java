/*
 * Downloads a list of URLs in parallel into a folder on external storage, while a progress dialog
 * shows how many have finished. onPreExecute shows the dialog. doInBackground builds the target
 * folder, hands each non-empty URL to a worker on a thread pool, then polls the pool once a second
 * and publishes the completed-task count. Workers add each file they create to a shared
 * synchronized list. When waiting ends, by completion, cancellation or interruption, that list is
 * passed to the media scanner, and onPostExecute dismisses the dialog.
 */
package com.mitarix;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DownloadFilesHelper {
	public static class DownloadFilesFromURL extends AsyncTask<List<String>,Integer,Void> {

		private Context context;
		private ProgressDialog downDialog;
		/**
		 * Optional subfolder below rootDirName, which itself sits under the external storage root.
		 */
		private String dirName;
		private String rootDirName;
		private List<File> fileList;

		public DownloadFilesFromURL(Context context,String dirName,String rootDirName){
			this.context = context;
			this.dirName = dirName;
			this.rootDirName = rootDirName;
			// filled concurrently by the download workers
			this.fileList = Collections.synchronizedList(new LinkedList<File>());
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			this.downDialog = new ProgressDialog(this.context);
			this.downDialog.setMessage("Downloading files. Please wait...");
			this.downDialog.setIndeterminate(true);
			this.downDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			// The back key cannot close the dialog, so the Cancel button is the only way to stop
			// the task from the dialog.
			this.downDialog.setCancelable(false);
			this.downDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// cancel(true) sets the flag that doInBackground polls and also interrupts its
					// sleeping thread.
					DownloadFilesFromURL.this.cancel(true);
					dialog.dismiss();
				}
			});
			this.downDialog.show();
		}

		private class SaveFileThread implements Runnable{
			private final String downurl;
			private final File location;

			public SaveFileThread(File location,String url){
				this.downurl = url;
				this.location = location;
			}
			
			@Override
			public void run() {
				try {
					URL url = new URL(this.downurl);
					String fileName = url.getPath();
					// Keeps the last path segment, so a path of "/a/b/song.mp3" gives "song.mp3".
					// A path ending in "/" gives an empty name, and that URL writes nothing.
					int lastSlashIndex = fileName.lastIndexOf("/");
					if(lastSlashIndex != -1)
						fileName = fileName.substring(lastSlashIndex+1);
					URLConnection connection = url.openConnection();
					connection.connect();
					
					// download the file

					if(fileName.length() != 0){
						File file = new File(this.location,fileName);
						fileList.add(file);
						
						try (InputStream input = new BufferedInputStream(url.openStream(), 8192);
								OutputStream output = new FileOutputStream(file)) {
							byte data[] = new byte[1024];
							int count;
							
							while ((count = input.read(data)) != -1) {
								output.write(data, 0, count);
							}

							output.flush();
						}
					}
				} catch (Exception e) {
					// A failed download is only logged. Other workers keep running, and a file
					// already added to fileList stays there.
					Log.e("Error: ", e.getMessage());
				}
			}
		}

		@Override
		protected Void doInBackground(List<String>... downURL) {
			List<String> url = downURL[0];
			int count = url.size();
			File sourceLocation = Environment.getExternalStorageDirectory();
			File root = new File(sourceLocation.getAbsolutePath());
			File filesDir = new File(root,this.rootDirName);
			if(this.dirName != null && this.dirName != ""){
				// Drops every character except letters, digits and slashes, so "my dir-1/x"
				// becomes "mydir1/x". Slashes are kept, so nested subfolders are still possible.
				String replaced = this.dirName.replaceAll("[^a-zA-Z0-9/]+","");
				filesDir = new File(filesDir, replaced);
			}
			if(!filesDir.exists()){
				filesDir.mkdirs();
			}
			// Two values reach onProgressUpdate, which sets the dialog maximum to the URL count.
			this.publishProgress(0,count);
			// Capacity equals the URL count (at least 1, which ArrayBlockingQueue needs), so the
			// queue never fills. Only the 8 core threads ever run, and no task is rejected.
			BlockingQueue<Runnable> blockingQueue = new ArrayBlockingQueue<Runnable>(Math.max(count, 1));
			ThreadPoolExecutor executor = new ThreadPoolExecutor(8,16,60,TimeUnit.SECONDS,blockingQueue);
			
			for(int i = 0; i < count; i++){
				String downUrl = url.get(i);
				if(downUrl.length() == 0)
					continue;
				executor.submit(new SaveFileThread(filesDir,downUrl));
			}
			executor.shutdown();
			try{
				// shutdown() lets queued tasks finish. The loop polls once a second until every
				// worker is done or the task is cancelled.
				while(!executor.isTerminated()){
					Thread.sleep(1000);
					long longindex = executor.getCompletedTaskCount();
					Log.v("Completed .. ",""+longindex);
					publishProgress((int)longindex,count);
					if(this.isCancelled()){
						executor.shutdownNow();
						break;
					}
				}
			}
			catch(Exception e){
				// Reached when cancel(true) interrupts Thread.sleep. The finally block still scans
				// whatever files were recorded.
				Log.v("Exception occured !!","In awaiting completion");
			}
			
			finally{
				// scanFile is given a null MIME type array, and the listener is called once for
				// each scanned path.
				if(this.fileList.size() > 0){
					String[] filesForRefresh = new String[this.fileList.size()];
					for(int i = 0; i < filesForRefresh.length; i++){
						filesForRefresh[i] = this.fileList.get(i).getAbsolutePath();
					}
					
					MediaScannerConnection.scanFile(this.context, filesForRefresh, null,
							new MediaScannerConnection.OnScanCompletedListener() {
						public void onScanCompleted(String path, Uri uri) {
							Log.i("Hello",String.format("Scanned path %s -> URI = %s", path, uri));
						}
					});
				}
				// Stops workers still running after a cancel break or an exception; after normal
				// completion it has no effect.
				executor.shutdownNow();
			}
			Log.v("Is Completed",""+executor.isTerminated());
			
			return null;
		}
		
		@Override
		protected void onProgressUpdate(Integer... progress) {
			Log.v("Received",""+progress[0]);
			// The one-value form only moves the bar; calls in this class always pass two values
			// (done, total).
			if(progress.length == 1)
				this.downDialog.setProgress(progress[0]);
			else if(progress.length == 2)
				this.downDialog.setMax(progress[1]);
			
			// The first update switches the dialog from the indeterminate style to a determinate
			// bar.
			this.downDialog.setIndeterminate(false);
			this.downDialog.setProgress(progress[0]);
		}

		@Override
		protected void onPostExecute(Void result) {
			this.downDialog.dismiss();

		}

	}
}

/*
 * Loads thumbnails in the background, limiting how many downloads run at once, and caches the
 * results by id. The adapter calls getImage while drawing. That call returns null until a download
 * finishes, at which point the task stores the bitmap and notifies the adapter so the view redraws
 * and finds it cached. Requests beyond the limit wait on a stack, and each finished task starts
 * the next one.
 */
package com.garsalix;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.BaseAdapter;

import java.util.Hashtable;
import java.util.Stack;
import java.util.WeakHashMap;

public class AlbumGetPhotos 
{
	/**
	 * Adapter that is notified after each successful download. It must be set before any task
	 * completes.
	 */
	BaseAdapter listener;
	/**
	 * Number of tasks started and not yet finished, kept at or below MAX_ALLOWED_TASKS.
	 */
	int runningCount = 0;
	
	/**
	 * Weak keys let the garbage collector drop cached entries, and a dropped entry is downloaded
	 * again only after reset clears requestedIds.
	 */
	WeakHashMap<String,Bitmap> albumImages = new WeakHashMap<String, Bitmap>();
	/**
	 * Ids already started or queued. A failed download stays here, so it is not retried until
	 * reset.
	 */
	Hashtable<String, String> requestedIds = new Hashtable<String, String>();
	/**
	 * A stack, so the most recently requested waiting image starts first.
	 */
	Stack<ItemPair> queue = new Stack<AlbumGetPhotos.ItemPair>();
	
	static final int MAX_ALLOWED_TASKS = 15;
	 
	 public void setListener(BaseAdapter listener)
	 {
	  this.listener = listener;
	  // Switching adapters drops pending work and request marks but keeps cached bitmaps.
	  reset();
	 }
	 
	 public void reset()
	 {
	  requestedIds.clear();
	  runningCount = 0;
	  queue.clear();
	 }
	 
	 public Bitmap getImage(String id,String source)
	 {
	  Bitmap image = albumImages.get(id);
	  if(image == null)
	  {
	   if(!requestedIds.containsKey(id))
	   {
	    requestedIds.put(id, "");
	    if(runningCount >= MAX_ALLOWED_TASKS)
	    {
	     // Over the limit, the request waits until a running task finishes and calls getNextImage.
	     queue.push(new ItemPair(id, source));
	    }
	    else
	    {
	     runningCount++;
	     new GetPicAsyncTask().execute(id,source);
	    }
	   }
	  }
	  return image;
	 }
	 
	 public void getNextImage()
	 {
	  if(!queue.isEmpty())
	  {
	   ItemPair item = queue.pop();
	   runningCount++;
	   new GetPicAsyncTask().execute(item.uid,item.src);
	  }
	 }
	 
	 class ItemPair
	 {
		public ItemPair(String id,String source) {
			uid=id;
			src=source;
		}
		String uid,src;
	 }
	 
	 private class GetPicAsyncTask extends AsyncTask<Object, Void, Bitmap>
	 {
	  String uid;
	  @Override
	  protected Bitmap doInBackground(Object... params) 
	  {
	   // The id is kept on the task so onPostExecute can file the bitmap under it.
	   uid = (String)params[0];
	   String url = (String)params[1];
	   return FBApplication.getBitmap(url);
	  }
	  
	  @Override
	  protected void onPostExecute(Bitmap result) 
	  {
	   // onPostExecute runs on the UI thread, so the counter and maps are only changed from that
	   // thread.
	   runningCount--;
	   if(result != null)
	   {
	    albumImages.put(uid, result);
	    listener.notifyDataSetChanged();
	   }
	   // keep draining the queue even when a download failed
	   getNextImage();
	  }
	 }
	
}

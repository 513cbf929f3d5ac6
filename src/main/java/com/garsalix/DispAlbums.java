/*
 * Lists the albums behind a Graph API path passed in the launching intent and lets the user either
 * download an album's photos or open them in AlbumGrid. onCreate sets up the list, dialogs and ad,
 * then makeAlbumRequest fills AlbumListAdapter from one Graph request. onSessionStateChange
 * repeats that load when the session opens while the screen is resumed. Choosing Download runs
 * SavePhotosForAlbumId, which pages through the album's photos with one reused callback,
 * collecting URLs into a shared list until FinalizeDownload hands them to DownloadFilesHelper. The
 * intent's name is both the screen title and the folder prefix for saved photos.
 */
package com.garsalix;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphObject;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.mitarix.DownloadFilesHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DispAlbums extends FBActivity {
	/**
	 * Graph path from the intent extra "id", such as "123/albums"; makeAlbumRequest puts a "/" in
	 * front of it.
	 */
	private String id;
	/**
	 * Name from the intent, which may be null; it is the leading folder for downloads and for the
	 * name passed to AlbumGrid.
	 */
	private String albSource;
	private ListView listView;
	private AlbumListAdapter albumAdapter;
	/**
	 * Album-list dialog: it cannot be cancelled with back, but its Cancel button finishes the
	 * activity.
	 */
	private ProgressDialog pd;
	/**
	 * Photo-fetch dialog, kept up through the whole paging run and closed by FinalizeDownload or
	 * when no session is open.
	 */
	private ProgressDialog fetchpd; 
	
	protected AdView mAdView;
	
	/**
	 * When true, the first entry of a photo's images array replaces its plain source URL.
	 */
	private boolean doStoreHQImages = true;

	
	/**
	 * Builds the destination path and starts the async download of every URL in list; with
	 * albSource "Trips" and name "Beach" the path is "Trips/Beach", and with albSource null or
	 * empty it is just "Beach".
	 */
	private void DownloadListOfUrls(List<String> list,String name)
	{
		String sourcePath = "";
		if(albSource == null || albSource.length() == 0)
			sourcePath = name ; 
		else
			sourcePath = albSource + "/" + name ; 
		DownloadFilesHelper.DownloadFilesFromURL df = new DownloadFilesHelper.DownloadFilesFromURL(this,sourcePath, "FB Album Downloader");

		df.execute(list);	
	}
	/**
	 * Runs once paging ends, parsing fails or a response is an error or null. The fetch dialog is
	 * closed first, so it never stays over the download or the empty-result toast.
	 */
	private void FinalizeDownload(List<String> list, String name)
	{
		if (fetchpd.isShowing())
			fetchpd.dismiss();	
		if (list.size() > 0)
		{
			DownloadListOfUrls(list,name);
		}
		else
			Toast.makeText(getBaseContext(), "No Photos Found",Toast.LENGTH_LONG).show();
	}
	/**
	 * Collects download URLs for album id, then downloads them under name. Each request asks
	 * "<id>/photos" for source, id and images, up to 100 photos per page. The callback appends to
	 * the one list captured here, so every page adds to the same result.
	 */
	private void SavePhotosForAlbumId(final String id, final String name)
	{
 
		Bundle params = new Bundle();
		params.putString("fields", "source,id,images");
		params.putInt("limit", 100);
		final String qryString = id + "/photos";
    	
    	// Guarded so a second Download while a fetch is running does not show the dialog again.
    	if(fetchpd.isShowing() == false)
    		fetchpd.show();

    	
    	final List<String> list = new ArrayList<String>();
		final Session session = Session.getActiveSession();

    	// Handles every page of the fetch: each response ends either in FinalizeDownload or in a
    	// request for the next page that reuses this same callback.
    	Request.Callback FetchCallback = new Request.Callback() {
    		@Override
    		public void onCompleted(Response response) {
    			if (response != null)
    			{
    				if ( response.getError() != null )
    				{
    					Log.v("Error in Response To Fetching Photos",response.getError().toString());
    					Toast.makeText(getBaseContext(), "Error : " + response.getError().toString(),Toast.LENGTH_LONG).show();
    					// An error on a later page still downloads the URLs gathered from earlier
    					// pages.
    					FinalizeDownload(list, name);
    				}
    				else
    				{
    					Log.v("Response To Photos Fetch Query",response.toString());
    					try
    					{
    						GraphObject graphObj = response.getGraphObject();
    						JSONObject jsonObj = graphObj.getInnerJSONObject();
    						JSONArray jarray = jsonObj.getJSONArray("data");

	    					for (int i=0;i<jarray.length();i++)
	    					{
	    						// Per-photo try: one malformed entry is logged and skipped without
	    						// losing the rest of the page.
	    						try
	    						{
	    							JSONObject photoObj = jarray.getJSONObject(i);
	    							
	    							photoObj.getString("id");
	    							String source = "";
	    							//get HQ pictures but can fail
	    							try
	    							{ 
	    								// Source is read before images, so if images is missing or
	    								// malformed the catch keeps this plain URL; if source
	    								// itself is missing, source stays empty and the photo is
	    								// dropped at the length check below.
	    								source = photoObj.getString("source");
	    								JSONArray sourceArr = photoObj.getJSONArray("images");
	    								if (sourceArr != null && sourceArr.length() > 0)
	    								{
	    									// Only the first images entry is taken as the
	    									// high-quality version.
	    									JSONObject sourceElement = sourceArr.getJSONObject(0);
	    									if (sourceElement!=null)
	    									{
	    										String hqSource = sourceElement.getString("source");
				    							if (hqSource.length() != 0 && doStoreHQImages == true)
				    								source = hqSource;
	    									}
	    								}
	    							}
	    							catch(Exception ex)
	    							{
	    								Log.v("Exception encountered in Fetching Photos",ex.toString());
	    							}
	    							if(source.length() != 0)
	    								list.add(source);
	    						}
								catch(Exception ex )
								{
									Log.v("Exception encountered in Fetching Photos ",ex.toString());
								}
	    					}
	    					
	    					// A paging block leads to a request for the next page using its after
	    					// cursor. If paging lacks cursors or after, getString throws and the
	    					// outer catch finalizes with what is already collected.
	    					if (jsonObj.has("paging") )
	    					{
			    				JSONObject pagingObject = jsonObj.getJSONObject("paging");

			    				JSONObject cursors = pagingObject.getJSONObject("cursors");
			    				
			    				String lastCursor = cursors.getString("after");

			    				Bundle params = new Bundle();
			    				params.putString("fields", "source,id,images");
			    				params.putInt("limit", 100);
			    				params.putString("after",lastCursor);
			    				// Passing this reuses the callback, so list, name and qryString
			    				// carry over to the next page.
			    				Request request = new Request(session,qryString,params,null,this);
					    		request.executeAsync();						    						    				
	    					}
	    					else
	    					{
	    						FinalizeDownload(list,name);
	    					}
    					}
    					catch(Exception ex)
    					{
    						// Any failure reading the page, such as a missing data array, ends
    						// paging and downloads what was gathered so far.
    						FinalizeDownload(list, name);
    					}
    				}
    			}
    			else
    			{
    				Toast.makeText(getBaseContext(), "Error : Null response received . please try again !! ",Toast.LENGTH_LONG).show();
    				FinalizeDownload(list, name);
    			}
    		}
    	};

    	// With no open session nothing is fetched, and the dialog shown above is closed at once.
    	if ( session !=null && session.isOpened() == true )
    	{	
    		Request request = new Request(session,qryString,params,null,FetchCallback);
    		request.executeAsync();
    	}
    	else
    	{
			Toast.makeText(getBaseContext(), "Session Lost , Try Again",Toast.LENGTH_LONG).show();
			fetchpd.dismiss();
    	}
	}
	
	
 
    /**
     * Row adapter for albums; it keeps the same list it passes to ArrayAdapter, so the clear and
     * add calls in makeAlbumRequest change what getView reads.
     */
    private class AlbumListAdapter extends ArrayAdapter<AlbumListElement> 
    {
    	private List<AlbumListElement> listElements;
        private ViewHolder holder;
 
        public AlbumListAdapter(Context context, int textViewResourceId, List<AlbumListElement> objects) {
            super(context, textViewResourceId, objects);
 
            this.listElements = objects;
        }
 
        @Override
        public View getView(int position, View convertView, ViewGroup parent) 
        {
            // Recycled rows carry their ViewHolder in the tag, so findViewById runs only when a
            // row is first inflated.
            View v = convertView;
            if (v == null) 
            {
                LayoutInflater vi;
                vi = LayoutInflater.from(getContext());
                v = vi.inflate(R.layout.albumlistitem, null);
                holder = new ViewHolder();
               
                holder.name = (TextView) v.findViewById(R.id.text1);
                holder.count = (TextView) v.findViewById(R.id.text2);
                v.setTag(holder);
            } 
            else
            {
                holder = (ViewHolder) v.getTag();
            }
 
            final AlbumListElement listElement = listElements.get(position);
            if (listElement != null) {
 
                if (holder.name != null) 
                {
                    holder.name.setText(listElement.getName() );
                }
                if (holder.count != null) 
                {

                    // A count of 12 shows as "12 photos"; an album whose count could not be read
                    // shows "0 photos".
                    holder.count.setText(listElement.getCount() + " photos");
                }
            }
            return v;
        }
 
        private class ViewHolder {        	 
            TextView name;
            TextView count;
        }
    }
	
	
	/**
	 * Fetches the albums under id with count, id and name, up to 1000 in a single request with no
	 * further paging, and replaces the adapter contents with the sorted result.
	 */
	private void makeAlbumRequest(Session session) {
		Bundle params = new Bundle();
		params.putString("fields", "count,id,name");
		params.putInt("limit", 1000);
		// With id "123/albums" the query path becomes "/123/albums".
		final String qryString = "/" + id ;
    	
    	if(pd.isShowing() == false)
    		pd.show();

    	Request.Callback albumCallback = new Request.Callback() {
    		@Override
    		public void onCompleted(Response response) {
    			if (response != null)
    			{
    				if ( response.getError() != null )
    				{
    					Log.v("Error in Response To Album Query",response.getError().toString());
    					Toast.makeText(getBaseContext(), "Error : " + response.getError().toString(),Toast.LENGTH_LONG).show();
    				}
    				else
    				{
    					Log.v("Response To Album Query",response.toString());
    					try
    					{
    						GraphObject graphObj = response.getGraphObject();
    						JSONObject jsonObj = graphObj.getInnerJSONObject();
    						JSONArray jarray = jsonObj.getJSONArray("data");

    						List<AlbumListElement> list = new ArrayList<AlbumListElement>();
	    					for (int i=0;i<jarray.length();i++)
	    					{
	    						try
	    						{
	    							JSONObject albumObj = jarray.getJSONObject(i);
	    							
	    							// An album without an id throws here and is skipped by the
	    							// outer catch. If name is missing, count is not read either,
	    							// so the entry is kept with "" and 0.
	    							String id = albumObj.getString("id");
	    							String name = "";
	    							int count = 0;
	    							
		    						try
		    						{
							    		name = albumObj.getString("name");
							    		count = albumObj.getInt("count");
		    						}
		    						catch(Exception ex)
		    						{
		    							Log.v("Exception encountered in Albums Load ",ex.toString());
		    						}
		    						
		    						list.add(new AlbumListElement(id, name, count));
	    						}
								catch(Exception ex )
								{
									Log.v("Exception encountered in Albums Load ",ex.toString());
								}
	    					}
	    					// Ordering comes from AlbumListElement's natural order.
	    					Collections.sort(list);
		    				// Clearing first means a reload after a session change replaces the
		    				// rows instead of appending to them.
		    				albumAdapter.clear();
		    				
		    				for (int i =0 ;i<list.size();i++)
		    					albumAdapter.add(list.get(i));
		    				
    						albumAdapter.notifyDataSetChanged();
    						if (list.size() == 0 )
    							Toast.makeText(getBaseContext(), "No albums found , Please go back and try for some other friend ",Toast.LENGTH_LONG).show();
    					}
    					catch(Exception ex)
    					{
							Log.v("Exception encountered in Albums Load ",ex.toString());
    					}
    				}
    			}
    			else
    			{
    				Toast.makeText(getBaseContext(), "Error : Null response received . please try again !! ",Toast.LENGTH_LONG).show();
    			}
    			// Runs after success, error and null response alike, so the dialog never outlives
    			// the request.
    			if (pd.isShowing())
    				pd.dismiss();	
    		}
    	};
    	Request request = new Request(session,qryString,params,null,albumCallback);
    	request.executeAsync();
    }

	
    @Override
    protected void onSessionStateChange(Session session, SessionState state, Exception exception)
    {    	
    	// Session changes while the screen is paused are ignored; a closed session opens Hackbook,
    	// an open one reloads the album list.
    	if (isResumed ==false) // only do below when activity is in foreground, not running in background
    		return;	
    	if ( session == null || session.isOpened() == false)
    	{
    		Intent intent = new Intent(this, Hackbook.class);
    		startActivity(intent);
    	}
    	else //session is open
    	{
    		makeAlbumRequest(session);
    	}
    }
    
	/**
	 * Views and both dialogs are set up before any request, since makeAlbumRequest and its
	 * callback use pd and albumAdapter. The album load starts here only if a session is already
	 * open; otherwise it waits for onSessionStateChange.
	 */
	@Override protected void onCreate(Bundle savedInstanceState) 
	{	 
	    super.onCreate(savedInstanceState);        
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.dispalbums);

	    listView = (ListView) findViewById(R.id.album_list);
	    TextView tv = (TextView) findViewById(R.id.text); 
	    mAdView = (AdView)findViewById(R.id.adView); 

	    
	    if(albumAdapter ==null)
    		albumAdapter = new AlbumListAdapter(this.getBaseContext(),R.id.album_list,new ArrayList<AlbumListElement>());
	    listView.setAdapter(albumAdapter);
    	listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

    		  public void onItemClick(AdapterView<?> parent, View view,
    				    int position, long id) {
    				// Ignores a click position beyond the adapter's current contents.
    				if(albumAdapter.getCount() > position )
    				{
    					final String albid = albumAdapter.getItem(position).getId();
    					final String name = albumAdapter.getItem(position).getName();
    					
    					// Download saves the whole album directly; View passes "<albid>/photos"
    					// and the prefixed name to AlbumGrid.
    					final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(DispAlbums.this);
    					alertDialogBuilder.setTitle("Choose !!");
    					alertDialogBuilder
    						.setMessage("Click Download to save photos directly or View to watch and select photos before downloading")
    						.setPositiveButton("Download",new DialogInterface.OnClickListener() {
    							public void onClick(DialogInterface dialog,int id) {
    								SavePhotosForAlbumId(albid,name);
    							}
    						  })
    						.setNegativeButton("View",new DialogInterface.OnClickListener() {
    							public void onClick(DialogInterface dialog,int id) {
    								Intent intent = new Intent(DispAlbums.this,AlbumGrid.class);
    								intent.putExtra("id", albid + "/photos");
    								String theName = name;
    								// Same prefix rule as DownloadListOfUrls, so AlbumGrid gets
    								// names like "Trips/Beach".
    								if (albSource != null && albSource.length() != 0)
    									theName = albSource + "/" + name; 
    								intent.putExtra("name",theName);
    								startActivity(intent);
    							}
    						  })
    						.setOnCancelListener(new DialogInterface.OnCancelListener() {
    							@Override
    							public void onCancel(DialogInterface arg0) {
    							}
    						});
    					// create alert dialog
    					AlertDialog alertDialog = alertDialogBuilder.create();
    					// show it
    					alertDialog.show();    					
    				}    				
    		  }
    		});
    	 
	   
	    Intent intent = getIntent();
	    id = intent.getStringExtra("id");
	    String name = intent.getStringExtra("name");
	    tv.setText(name);
	    // The title text and the download folder prefix come from the same extra.
	    albSource = name;
	    
	    this.pd = new ProgressDialog(this);
	    pd.setTitle("Fetching Albums");
	    pd.setCancelable(false);
	    pd.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel" , new DialogInterface.OnClickListener()
	    {
			@Override
			public void onClick(DialogInterface dialog, int which) {				
				dialog.dismiss();

			    DispAlbums.this.finish();
			}
	    });
	    // Shown before the request so a slow album load can be cancelled.
	    pd.show();
	    // Keeps default dialog settings; SavePhotosForAlbumId shows it and FinalizeDownload closes
	    // it.
	    this.fetchpd = new ProgressDialog(this);
	    fetchpd.setTitle("Fetching photos");
	    
	    AdRequest adRequest = new AdRequest.Builder().build();

	    mAdView.loadAd(adRequest);

	    
	    Session session = Session.getActiveSession();
	    
	    if (session != null && session.isOpened() )
	    	makeAlbumRequest(session);
	}


	public static final int progress_bar_type = 0;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	}
	
}

/*
 * Shows a selectable grid of the photos belonging to the id passed in the launching intent, and
 * downloads the selected ones. onCreate reads the intent and sets up the UI. When a session is
 * open, GetPhotos requests photos in pages of 100, reusing one callback that collects results into
 * a shared list until paging ends or a failure occurs, then hands the list to FinalizeGrid.
 * FinalizeGrid fills values and checkedStatus, which the PhotoBox adapter, the check-all box and
 * the save button all read by position.
 */
package com.garsalix;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.mitarix.DownloadFilesHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlbumGrid extends FBActivity {

	protected String id;
	protected GridView gv;
	protected String name;
	protected PhotoBox photoAdapter;
	protected ProgressDialog pd;
	/**
	 * Items in grid order. A position here is the same key used in checkedStatus.
	 */
	protected ArrayList<AlbumGridElement> values = new ArrayList<AlbumGridElement>();
	/**
	 * Maps grid position to 1 (checked) or 0 (unchecked).
	 */
	protected HashMap<Integer, Integer> checkedStatus = new HashMap<Integer, Integer>();
	/**
	 * When true, the first entry of a photo's images array replaces its source URL for
	 * downloading.
	 */
	protected boolean doStoreHQImages = true;
	protected AdView mAdView;

	@Override
	protected void onSessionStateChange(final Session session, SessionState state, Exception exception) {
		// Acts only while isResumed is set. A closed session sends the user to Hackbook instead of
		// loading photos.
		if(isResumed)
		{
			
			if (session != null && session.isOpened())
			{
				//_Ini the photo grid here
				GetPhotos(session);
			}
			else
			{
				Intent intent = new Intent(AlbumGrid.this, Hackbook.class);
				startActivity(intent);
			}
			
			
		}
		
	}
	  
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.photo_grid);
		mAdView = (AdView) findViewById(R.id.adView);
		
		pd = new ProgressDialog(AlbumGrid.this);
		pd.setTitle("Fetching Photos");
		// The dialog can only be left through its Cancel button, which also finishes the activity.
		pd.setCancelable(false);
		pd.setButton(ProgressDialog.BUTTON_NEGATIVE, "Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });
		pd.show();
		
		Intent intent = getIntent();
		String path=intent.getStringExtra("id");
		// id keeps its previous value, null on first creation, when the extra is empty.
		if (path.length() != 0)
			id = path;

		String fetchedName = intent.getStringExtra("name");
		if (fetchedName != null && fetchedName.length()!= 0)
			name = fetchedName;
		
		CheckBox cb = (CheckBox) findViewById(R.id.checkAll);
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
				
				// Check-all only applies when every item has a state entry. It sets all entries to
				// 1 or 0, then redraws if an adapter exists.
				if(values.size() == checkedStatus.size())
				{
					int p=0;
					if(isChecked)
					{
						p=1;
						
					}
					
					for(int i=0;i<values.size();i++)
					{
						checkedStatus.put(i, p);
					}
					
				}
				
				if(photoAdapter != null)
				{
					photoAdapter.notifyDataSetChanged();
					
				}
			}
		});
		
		Session session = Session.getActiveSession();
		// Photos load here only if a session is already open. Otherwise onSessionStateChange
		// starts the load once the session opens.
		if (session != null && session.isOpened())
		{
			//_Ini the photo grid here
			GetPhotos(session);
		}

		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		
	}

	
	/**
	 * Called when paging ends, after a parse failure, or on an error or null response; dismisses the
	 * dialog and rebuilds the grid.
	 */
	protected void FinalizeGrid(List<AlbumGridElement> albumList)
	{
		if(pd.isShowing())
		{
			pd.dismiss();
		}
		
		// An empty result leaves the existing grid and save handler untouched.
		if(albumList.size()==0)
		{
			Toast.makeText(getBaseContext(), "No photos found , Please go back and try for some other friend ",Toast.LENGTH_LONG).show();
		}
		else
		{
			
			
			values.clear();
			checkedStatus.clear();
			values.addAll(albumList);
			
			for(int i=0;i<values.size();i++)
			{
				checkedStatus.put(i, 1);
			}
			
			gv = (GridView)findViewById(R.id.gridview);
			photoAdapter=new PhotoBox(AlbumGrid.this); 
			gv.setAdapter(photoAdapter);
			
			Button save = (Button)findViewById(R.id.save_button);
			save.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					
					List<String> urlList = new ArrayList<String>();
					
					// Same selection rule as the check-all box: with one state per item, only
					// checked sources are kept, and otherwise all of them are.
					if(values.size() == checkedStatus.size())
					{
						for(int i=0;i<values.size();i++)
						{
							if(checkedStatus.containsKey(i) && checkedStatus.get(i) == 1){
								urlList.add(values.get(i).getSource());
							}
						}
					}
					else
					{
						for(int i=0;i<values.size();i++)
						{
							urlList.add(values.get(i).getSource());
						}
					}
					
					
					// A selection that leaves nothing checked shows a message instead of starting
					// a download.
					if(urlList.size() > 0)
					{
						DownloadFilesHelper.DownloadFilesFromURL downloadFiles = new DownloadFilesHelper.DownloadFilesFromURL(AlbumGrid.this, name,"FB Album Downloader");
					
						downloadFiles.execute(urlList);
					}
					else
					{
						Toast.makeText(AlbumGrid.this, "No Photos Selected For Download", Toast.LENGTH_LONG).show();
					}
				}   
		 	}); 
			
		}
		
		
	}

	protected void GetPhotos(final Session session) {
		
		Bundle bundle = new Bundle();
		bundle.putString("fields", "picture,source,id,images");
		bundle.putInt("limit", 100);
		// The path is final so the paging callback can request later pages of the same object.
		final String path = "/" + id;
		

		if(!pd.isShowing())
		{
			pd.show();
		}

		// One list shared by every page's callback, so results build up across requests. With
		// three pages of 100, 100 and 50 photos, it holds 250 when finalized.
		final List<AlbumGridElement> albumList=new ArrayList<AlbumGridElement>();

		Request.Callback callback=new Request.Callback()
		{
			@Override
			public void onCompleted(Response response) {

				if(response != null)
				{
					if(response.getError() != null)
					{
						Log.v("Error in Response To Album Grid Query",response.getError().toString());
						Toast.makeText(getBaseContext(), "Error : "+response.getError().toString(),Toast.LENGTH_LONG).show();
						FinalizeGrid(albumList);
					}
					else
					{
						Log.v("Response To Album Grid Query",response.toString());
						try
						{
							JSONObject jsonObject = response.getGraphObject().getInnerJSONObject();
							JSONArray albums = jsonObject.getJSONArray("data");
							for (int i = 0; i<albums.length();i++ )
							{
								try
								{
									JSONObject o=albums.getJSONObject(i);
									// This local id shadows the field. It is the photo's own id
									// and becomes the thumbnail cache key in AlbumGetPhotos.
									String id=o.getString("id"),picture="",source="";
									// If reading a field fails, the photo is still added with the
									// values read so far.
									try
									{
										picture=o.getString("picture");
										source=o.getString("source");
										
										  JSONArray imgArray = o.getJSONArray("images");

									  if ( imgArray != null && imgArray.length() > 0)
									  {
										  JSONObject hqImage = imgArray.getJSONObject(0);
										  if(hqImage != null)
										  {
											  
											  String hqSource = hqImage.getString("source");
											  // The high-quality URL is used only when it is
											  // non-empty and doStoreHQImages allows it. Otherwise
											  // the plain source is kept.
											  if(!hqSource.isEmpty() && doStoreHQImages)
											  {
												  source = hqSource;
											  }
										  }
									  }
			
										
										
									}
									catch(Exception e)
									{
										Log.v("Exception encountered in Albums Grid Load ",e.toString());
									}
									
									albumList.add(new AlbumGridElement(id, picture, source));
								}
								catch(Exception e)
								{
									Log.v("Exception encountered in Albums Load ",e.toString());
								}
							}
							
							// While the response carries paging, the next page is fetched with the
							// after cursor and this same callback, so finalization waits for the
							// last page.
							if(jsonObject.has("paging"))
							{
								JSONObject next = jsonObject.getJSONObject("paging");
								String after = next.getJSONObject("cursors").getString("after");
								
								Bundle nextbundle = new Bundle();
								nextbundle.putString("fields", "picture,source,id,images");
								nextbundle.putInt("limit", 100);
								nextbundle.putString("after", after);
								
								Request nextRequest = new Request(session, path, nextbundle , null , this);
								nextRequest.executeAsync();
								
							} 
							else
							{
								FinalizeGrid(albumList);
							}
							
						}
						catch(Exception e)
						{
							// A parse failure at page level ends paging and shows whatever earlier
							// pages collected.
							FinalizeGrid(albumList);
						}
					}
				}
				else
				{
					FinalizeGrid(albumList);
				}
			}
		};

		Request request = new Request(session, path, bundle , null , callback);
		request.executeAsync();

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}
	
	
	public class PhotoBox extends BaseAdapter
	{
	    private LayoutInflater mInflater;
	    AlbumGrid albumGrid;
	    
		public PhotoBox(AlbumGrid albumGrid)
		{
			this.albumGrid=albumGrid;
			// The image loader is a single application-wide instance created on first use.
			// setListener resets its pending requests but keeps cached bitmaps.
			if(FBApplication.alb_photo_model == null)
			{
				FBApplication.alb_photo_model = new AlbumGetPhotos();		
			}
			FBApplication.alb_photo_model.setListener(PhotoBox.this);
			
			mInflater=LayoutInflater.from(albumGrid.getBaseContext());
		}

		@Override
		public int getCount() {
			return values.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View hView=convertView;
			if (convertView==null)
			{
				hView = mInflater.inflate(R.layout.photo_box, null);
				final ViewHolder holder=new ViewHolder();
				holder.cb=(CheckBox) hView.findViewById(R.id.checked);
				holder.imageView=(ImageView)hView.findViewById(R.id.photoView);
				hView.setTag(holder);
			}
			
			final ViewHolder holder=(ViewHolder) hView.getTag();
			// Requires an entry for every position, which FinalizeGrid guarantees by filling
			// checkedStatus alongside values.
			if(checkedStatus.get(position) == 1)
			{
				holder.cb.setChecked(true);
			}
			else
			{
				holder.cb.setChecked(false);
			}
			
			// Recycled views get a new listener on each bind so a click updates the position
			// currently shown, not the one the view was first made for.
			holder.cb.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					
					if(holder.cb.isChecked())
					{
						holder.cb.setChecked(true);
						checkedStatus.put(position, 1);
						
					}
					else
					{
						holder.cb.setChecked(false);
						checkedStatus.put(position, 0);
					}
				}
	         	   
		 	});
			
			try
			{
				// getImage returns null while the thumbnail downloads, leaving the image empty
				// until the loader notifies this adapter and the cell redraws.
				holder.imageView.setImageBitmap(FBApplication.alb_photo_model.getImage( 
						values.get(position).getId(),
						values.get(position).getPicture()));
			}
			catch(Exception e)
			{
				// Any failure while looking up or setting the image falls back to the app icon.
				holder.imageView.setImageResource(R.drawable.icon);
			}
			
			return hView;
		}
		
		class ViewHolder {
			CheckBox cb;
		    ImageView imageView;
		}
		
	
	}

}

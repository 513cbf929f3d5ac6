/*
 * Lets the user search their friends' Facebook albums by album name or by location, then download
 * or view a chosen album. onCreate reads the search text and mode from the launching intent, wires
 * up the list and its click dialog, and starts the album query once a session is open;
 * onSessionStateChange repeats that query when the session opens later. makeAlbumRequest sends one
 * FQL multi-query whose callback merges album rows with owner names, sorts them and refills the
 * adapter. Choosing Download runs SavePhotosForAlbumId, which fetches photo URLs and hands them to
 * a download task, while View opens AlbumFQLGrid. Two progress dialogs, pd for the search and
 * fetchpd for the photo fetch, are shown before each request and dismissed in its callback.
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

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.mitarix.DownloadFilesHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlbumsSearch extends FBActivity {
	private AlbumListAdapter albumAdapter;
	private ListView listView;
	private ProgressDialog pd,fetchpd;
	/**
	 * Search text from the intent's "id" extra; it is lowercased and stripped of quotes and
	 * backslashes before it goes into the album query.
	 */
	private String id;
	/**
	 * Set from the intent's "type" extra (default true). True matches album names; false matches
	 * album locations, which also parses location and adds it to each list row.
	 */
	boolean searchByName=true;
	
	public static final int progress_bar_type = 0; 
	
	/**
	 * Passes the collected URLs, the album name and a fixed label to DownloadFilesHelper's
	 * download task and starts it; the download itself runs in that helper.
	 */
	private void DownloadListOfUrls(List<String> photoUrls,String name)
	{
		new DownloadFilesHelper.DownloadFilesFromURL(this,name,"FB Album Downloader").execute(photoUrls);
	}
	
	
	/**
	 * Fetches up to 1000 large-photo URLs (src_big) for one album through an FQL query on the
	 * active session, then starts the download with them. fetchpd stays up from here until the
	 * callback or the session check dismisses it.
	 */
	private void SavePhotosForAlbumId(String albid,final String name)
	{
		
		if(!fetchpd.isShowing())
			fetchpd.show();

		
		
			String fqlQuery = "select src_big from photo where aid = '"+albid+"'"+ "LIMIT 1000";
			Bundle params = new Bundle();
			params.putString("q", fqlQuery);
			Session session = Session.getActiveSession();
			// Without an open session no request is sent; the else branch shows a toast and
			// dismisses fetchpd so the dialog does not stay on screen.
			if(session != null && session.isOpened())
			{
				Request request = new Request(session, "/fql", params, HttpMethod.GET,
				new Request.Callback() 
				{
				    public void onCompleted(Response response) 
				    {
				       
				       List<String> photoUrls = new ArrayList<String>();
				    	
				       String error = "Error : ";

				      	   if(response!=null)
				       {
				    	   if(response.getError()!=null)
				    	   {
				    		   Log.v("Error in Response To Fetching Photos",response.getError().toString());
				    		   
				    		   error+=response.getError().toString();
				    		   Toast.makeText(getBaseContext(), error, Toast.LENGTH_LONG).show();
				 	      
				    	   }//response error
				    	   else
				    	   {
				      
				    		   Log.v("Response To Photos Fetch Query",response.toString());
				        
				    		   try
				    		   {
				    	 
				    			   JSONObject resObject =  response.getGraphObject().getInnerJSONObject();
				    			   JSONArray jsonArray  = resObject.getJSONArray("data");
				            
				    			   // Each row is parsed on its own, so one bad entry drops only
				    			   // that photo; a row without src_big leaves sourcePhoto empty
				    			   // and is skipped by the length check.
				    			   for(int i=0;i<jsonArray.length();i++)
				    			   {
				    				   try
				    				   {
				         
				    					   JSONObject photoObject = jsonArray.getJSONObject(i);
				         
				    					   String sourcePhoto = "";
				         
				    					   try
				    					   {
				    						   sourcePhoto = photoObject.getString("src_big");
				            
				    					   }
				    					   catch(Exception e){Log.v("Exception encountered in Fetching Photos", e.toString());}
				    					   if(sourcePhoto.length()!=0)
				    						   photoUrls.add(sourcePhoto);
				         
				    				   }
				    				   catch(Exception e){Log.v("Exception encountered in Fetching Photos ",e.toString());}
				    			   }//for
				    	    
				    		   }//try
				    		   catch(Exception e){Log.v("Exception encountered in Fetching Photos",e.toString());}
				    	   }//else 
				       }//if
				       else
				       {
				        
				    	   Toast.makeText(getBaseContext(), "Error : Null response received . please try again !! " , Toast.LENGTH_LONG).show();

				       }

				       // Reached after every branch above, including the error and null-response
				       // cases.
				       if(fetchpd.isShowing())
				    	   fetchpd.dismiss();
				        
				       // On an error or null response photoUrls is still empty, so the No Photos
				       // Found toast follows the error toast.
				       if(photoUrls.size()>0)
				    	   DownloadListOfUrls(photoUrls,name);
				       else
				       {
				    	   Toast.makeText(getBaseContext(), "No Photos Found" , Toast.LENGTH_LONG).show();

				       }
				    }
				});
				request.executeAsync();
			}
			else
			{
				Toast.makeText(getBaseContext(), "Session Lost , Try Again" , Toast.LENGTH_LONG).show();
			    fetchpd.dismiss();

			        

			}
			
		
		
	}
	
	
	/**
	 * Shows one album per row and reads from the same list it hands to ArrayAdapter, so clear and
	 * add on the adapter change what getView sees.
	 */
	private class AlbumListAdapter extends ArrayAdapter<AlbumListElement> {

		private List<AlbumListElement> listElements;
		/**
		 * A single holder field is reused across calls; each getView call reassigns it, from the
		 * tag or from a fresh inflation, before reading it.
		 */
		private ViewHolder holder;

		public AlbumListAdapter(Context context, int textViewResourceId, List<AlbumListElement> objects) {
			super(context, textViewResourceId, objects);
			listElements = objects;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = convertView;
			// Only a new row view inflates albumlistitem and looks up its two TextViews; a
			// recycled view gets them back from its tag.
			if(view == null) {
				LayoutInflater inflater = LayoutInflater.from(getContext());
				view = inflater.inflate(R.layout.albumlistitem, null);
				holder = new ViewHolder();
				holder.name = (TextView) view.findViewById(R.id.text1);
				holder.count = (TextView) view.findViewById(R.id.text2);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			AlbumListElement listElement = listElements.get(position);
			if(listElement != null) {
				if(holder.name != null) {
					holder.name.setText(listElement.getName()); 
				}
				if(holder.count != null) {
					// For example, an album with count 12 reads "12 photos from " followed by the
					// owner's name; in location mode, " at " and the location are appended.
					if(searchByName==true)
					holder.count.setText(listElement.getCount() + " photos from " + listElement.getUserName());
					else
						holder.count.setText(listElement.getCount() + " photos from " + listElement.getUserName() +" at "+listElement.getLocation());
				}
			}
			return view;



		}

		private class ViewHolder {
			TextView name;
			TextView count;
		}
	}
	
	
	/**
	 * Runs the album search for the given session. The query names two result sets. 'friends'
	 * keeps friends' albums whose lowercased name or location contains the search text (strpos of
	 * at least 0), capped at 1000. 'namequery' fetches the owners' names by referring to #friends.
	 * The callback joins the two sets and replaces the adapter's contents.
	 */
	private void makeAlbumRequest(Session session) {
		
		// Called from onCreate and again from onSessionStateChange, so the dialog is shown only if
		// it is not already up.
		if(!pd.isShowing())
			pd.show();
		

			String searchText = "";
			// quotes and backslashes would break out of the query's string literals
			if(id!=null)
				searchText=id.toLowerCase().replace("\\","").replace("\"","").replace("'","");
			String fqlQuery;
			if(searchByName==true)
			fqlQuery = "{"+
				    "'friends':"+
				    "'select aid,name,photo_count,owner from album where owner in ( SELECT uid2 FROM friend WHERE uid1 = me()) and strpos(lower(name),\"" +searchText+"\")" +">=0 LIMIT 1000',"+
				    "'namequery':"+
				    "'select uid,name from user where uid in ( select owner from #friends )'"+
				    "}";
			else
			fqlQuery = "{"+
			    "'friends':"+
			    "'select aid,name,photo_count,owner,location from album where owner in ( SELECT uid2 FROM friend WHERE uid1 = me()) and strpos(lower(location),\"" +searchText+"\")" +">=0 LIMIT 1000',"+
			    "'namequery':"+
			    "'select uid,name from user where uid in ( select owner from #friends )'"+
			    "}";
			
			Log.v("Fql query", fqlQuery);

		    Bundle params = new Bundle();
		    params.putString("q", fqlQuery);
		    Request request = new Request(session, "/fql", params, HttpMethod.GET,
				    new Request.Callback() {
						@Override
				        public void onCompleted(Response response) {
				            
				        	if(response!=null)
				            {
				            	if(response.getError()!=null)
				 		           {
				        		 
				        			Log.v("Error in Response To Album Query",response.getError().toString());
				        			Toast.makeText(getBaseContext(), "Error : "+response.getError().toString(), Toast.LENGTH_LONG).show();
				        			 
				        		 }//response error
				        		 else
				        		 {
				        			 
				        		 
				        		 Log.v("Response To Album Query",response.toString());
				        		 
				        		 try {
			            			
				        			 
			            
					                	JSONObject mainObject = response.getGraphObject().getInnerJSONObject();
					                	JSONArray jsonArray = mainObject.getJSONArray("data");
					                	
					                	List<AlbumListElement> albumList = new ArrayList<AlbumListElement>();
					                	
					                	Map<String,List<AlbumListElement>> ownerToAlbumMap = new HashMap<String,List<AlbumListElement>>();
					                	
					                	// Entry 0 is read as the album set and entry 1 as the name
					                	// set; any other length falls through to the no-albums
					                	// toast.
					                	if(jsonArray.length()==2)
					    				{
					                		JSONObject albObj = jsonArray.getJSONObject(0);
					                		JSONObject nameObj = jsonArray.getJSONObject(1);
					                		
					                		JSONArray albJsonArray = albObj.getJSONArray("fql_result_set");
					                		
						                	for(int i=0;i<albJsonArray.length();i++){
						                		// A row without aid is dropped by the catch below.
						                		// The other fields are read in the order
						                		// photo_count, name, owner, location, so a failure
						                		// keeps the earlier values and leaves the later ones
						                		// at 0 or empty. A missing name, for instance, also
						                		// leaves owner empty.
						                		try {
					    						
						                			JSONObject albumObject = albJsonArray.getJSONObject(i);
						    						
								                	String aid = albumObject.getString("aid");
								                	String owner="";
								                	String name ="";
								                	String location="";
								                	int photoCount=0;
								                	try{
								                		photoCount = albumObject.getInt("photo_count");
								                		name = albumObject.getString("name");
								                		owner = albumObject.getString("owner");
								                		if(searchByName==false)
								                		location=albumObject.getString("location");
								                	}catch(Exception e){Log.v("Exception encountered in Albums Load ", e.toString());}
								                	
								                	AlbumListElement aLE;
								                	
								                	if(searchByName==true)
							                		aLE = new AlbumListElement(aid,name,photoCount,owner);
								                	else
								                	aLE = new AlbumListElement(aid,name,photoCount,owner,location);

								                	albumList.add(aLE);
								                	
								                	// Albums are grouped by owner id so the name loop
								                	// below can set the user name on all of an owner's
								                	// albums with one lookup.
								                	if(owner!="")
								                	{
								                		if(ownerToAlbumMap.containsKey(owner))
								                		{
								                			List<AlbumListElement> alist= ownerToAlbumMap.get(owner);
								                			alist.add(aLE);
								                		}
								                		else
								                		{
								                		ownerToAlbumMap.put(owner, new ArrayList<AlbumListElement>());
								                		List<AlbumListElement> alist= ownerToAlbumMap.get(owner);
							                			alist.add(aLE);
								                		}
								                	}
								                	
								                	
						                		}
						                		catch(Exception e)
							                	{
							                		Log.v("Exception encountered in Albums Load ", e.toString());
							                	}
								                	
							                }
						                	
				                         	JSONArray nameJsonArray = nameObj.getJSONArray("fql_result_set");	
							                	for(int i=0;i<nameJsonArray.length();i++){
							                		try {
						    						
							                			JSONObject userObject = nameJsonArray.getJSONObject(i);
							                			
							                			String uid = userObject.getString("uid");
							                			String name = userObject.getString("name");
							                			
							                			// Name rows whose uid owns no collected album are
							                			// ignored, and albums whose owner never appears here
							                			// get no user name set.
							                			if(ownerToAlbumMap.containsKey(uid))
								                		{
							                				List<AlbumListElement> alist =ownerToAlbumMap.get(uid);
							                				for(int l=0;l<alist.size();l++)
							                				{
							                					alist.get(l).setUserName(name);
							                				}
								                		}
							                			
							                			
							    					}catch(Exception e){}
							                	}
	
							                	
							                	
							            	// Orders the albums by AlbumListElement's own
							            	// compareTo before the adapter is refilled.
							            	Collections.sort(albumList);
							                // Clearing first makes each search replace the
							                // previous results instead of appending to them.
							                albumAdapter.clear();
							                
							                for (int i=0;i<albumList.size();i++) {
							                	albumAdapter.add(albumList.get(i));
							                }
							                albumAdapter.notifyDataSetChanged();
							                
							                if(albumList.size()==0)
							                {
							                	Toast.makeText(getBaseContext(),"No albums found , Please go back and try for some other text string ", Toast.LENGTH_LONG).show();
							                	
							                }
					    				}
					                	else
					                	{
					                		Toast.makeText(getBaseContext(),"No albums found , Please go back and try for some other text string ", Toast.LENGTH_LONG).show();
						                	
					                	}
						            
					                	
						                }//try
						                catch(Exception e)
						                {
						                	Log.v("Exception encountered in Albums Load ", e.toString());
						                	Toast.makeText(getBaseContext(),"No albums found , Please go back and try for some other text string ", Toast.LENGTH_LONG).show();
						                }
				             	
				        		 }//else
				            
				            }//if
				        	else
			                {
			                	Toast.makeText(getBaseContext(),"Error : Null response received . please try again !! ", Toast.LENGTH_LONG).show();

			                }
				        
			                // Reached on every path through the callback, so pd, which the user
			                // cannot cancel, is released once a response has been handled.
			                if(pd.isShowing())
			                pd.dismiss();
						}
					});
		    // Sends the single request as a batch; the callback above runs when it completes.
		    Request.executeBatchAsync(request);
	}
	@Override
    protected void onSessionStateChange(Session session, SessionState state, Exception exception) {
        if(isResumed) {
            if(session!=null && session.isOpened()) {
                makeAlbumRequest(session);
            } else {
                final Intent intent = new Intent(this, Hackbook.class);
                startActivity(intent);
            }
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceBundle) {
    	
    	
        super.onCreate(savedInstanceBundle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dispalbums);
        listView = (ListView) findViewById(R.id.album_list);
        TextView tv = (TextView) findViewById(R.id.text);
		
		
        // Keeps an existing adapter if one is already set. The backing list starts empty and is
        // filled by makeAlbumRequest.
        if (albumAdapter == null){
        	albumAdapter = new AlbumListAdapter(getBaseContext(),R.id.album_list, new ArrayList<AlbumListElement>());
        }
        listView.setAdapter(albumAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
        	
			@Override
			public void onItemClick(AdapterView<?> viewGroup, View view, final int position,
					long rowId) {
					// Ignores taps on a position the adapter no longer holds.
					if(albumAdapter.getCount()>position)
					{
						final String albid = albumAdapter.getItem(position).getId();
						final String name = albumAdapter.getItem(position).getName();
						
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
								AlbumsSearch.this);
						 
						alertDialogBuilder.setTitle("Choose !!");
						
						// Download fetches and saves the album's photos directly; View opens
						// AlbumFQLGrid with the album id and name as extras.
						alertDialogBuilder.setMessage("Click Download to save photos directly or View to watch and select photos before downloading").setPositiveButton("Download",new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,int id) {
								
								SavePhotosForAlbumId(albid,name);
							 }
							})
							
						  .setNegativeButton("View",new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,int id) {
								
								Intent intent = new Intent(AlbumsSearch.this, AlbumFQLGrid.class);
								intent.putExtra("id",albid);
								intent.putExtra("name",name);
								startActivity(intent);
							 }
							  })
							  .setOnCancelListener(new DialogInterface.OnCancelListener() {

									@Override
									public void onCancel(DialogInterface d) {
									}});

							AlertDialog alertDialog = alertDialogBuilder.create();
							alertDialog.show();
							
						}
			}
			
        });
        
        
      
        
        Intent intent = getIntent();
        id = intent.getStringExtra("id");
        searchByName = intent.getBooleanExtra("type", true);
        // With no id extra, the heading reads "Wild Search For null".
        tv.setText("Wild Search For "+id);
       
        
        pd = new ProgressDialog(this);
        pd.setTitle("Fetching Albums");        
        // The user cannot dismiss pd; only makeAlbumRequest's callback does. If the session is not
        // open yet, pd stays up until onSessionStateChange starts the search.
        pd.setCancelable(false);
        pd.show();
        
        // fetchpd is created here but shown only when SavePhotosForAlbumId runs.
        fetchpd = new ProgressDialog(this);
        fetchpd.setTitle("Fetching photos");
        
        Session session = Session.getActiveSession();
        if(session != null && session.isOpened()) {
        	
            makeAlbumRequest(session);
        }
        
        
        
    }

    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	
        // No handling beyond the superclass.
        super.onConfigurationChanged(newConfig);
        
    }
    
}

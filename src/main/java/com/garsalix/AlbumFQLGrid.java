/*
 * Loads an album's photos with a single FQL query instead of the paged Graph request that
 * AlbumGrid uses, then fills the same shared grid state. The query runs asynchronously, and its
 * callback parses rows into AlbumGridElement items. It replaces values, marks every position
 * checked in checkedStatus, installs a fresh PhotoBox adapter and wires the save button to
 * download the chosen sources. The progress dialog is shown before the request, and the callback
 * dismisses it once it has handled the response.
 */
package com.garsalix;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.mitarix.DownloadFilesHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlbumFQLGrid extends AlbumGrid {
	@Override
	protected void GetPhotos(final Session session) {
		// The dialog may already be visible from onCreate, so it is only shown when hidden.
		if(!pd.isShowing())
		{
			pd.show();
		}
		
		// Up to 1000 rows come back in one response, so there is no paging here, unlike the base
		// class.
		String fqlQuery = "select src_small,src_big from photo where aid = '"+id+"'LIMIT 1000"; 
		  
		  Bundle params = new Bundle();
		  params.putString("q", fqlQuery);
		  
		  Request request = new Request(session,
		      "/fql", 
		      params, 
		      HttpMethod.GET, 
		      new Request.Callback(){ 
		          public void onCompleted(Response response) {
		        	  if(response != null)
			      		{
			      			if(response.getError() != null)
			      			{
			      				Log.v("Error in Response To Album Grid Query",response.getError().toString());
								Toast.makeText(getBaseContext(), "Error : "+response.getError().toString(),Toast.LENGTH_LONG).show();
			      			}
			      			else
			      			{
								Log.v("Response To Album Grid Query",response.toString());
								try
								{
									// Rows sit under "data" in the response. Any failure reaching
									// them skips the grid update but still falls through to the
									// dialog dismissal below.
									JSONArray albums=response.getGraphObject().getInnerJSONObject().getJSONArray("data");
									List<AlbumGridElement> albumList=new ArrayList<AlbumGridElement>();
									for (int i = 0; i<albums.length();i++ )
						  			{
						  				try
						  				{
											JSONObject o=albums.getJSONObject(i);
											
											// Fields start empty so that a row missing src_small
											// or src_big is still added, with whatever was read
											// before the failure.
											String picture="",source="";
											
											try
											{
												picture=o.getString("src_small");
												source=o.getString("src_big");
												
											}
											catch(Exception e)
											{
												Log.v("Exception encountered in Albums Grid Load ",e.toString());
											}
											
											// The small image URL serves both as the element id
											// and as its thumbnail, so AlbumGetPhotos caches
											// thumbnails keyed by URL here. src_big is the file
											// that gets downloaded.
											albumList.add(new AlbumGridElement(picture, picture, source));
						  				}
						  				catch(Exception e)
						  				{
											Log.v("Exception encountered in Albums Load ",e.toString());
						  				}
						  			}
									
									if(albumList.size()==0)
									{
										Toast.makeText(getBaseContext(), "No tagged photos found , Please go back and try for some other friend ",Toast.LENGTH_LONG).show();
									}
									else
									{
										// The old items and check states are cleared together so
										// that position i in values always matches key i in
										// checkedStatus.
										values.clear();
										checkedStatus.clear();
										values.addAll(albumList);
										
										// Every photo starts selected (1), which the adapter and
										// save handler read as checked.
										for(int i=0;i<values.size();i++)
										{
											checkedStatus.put(i, 1);
										}
										
										gv = (GridView)findViewById(R.id.gridview);
										// A new PhotoBox rebinds the shared image loader to this
										// adapter, which resets its pending requests.
										photoAdapter = new PhotoBox(AlbumFQLGrid.this);
										gv.setAdapter(photoAdapter);
										
										Button save = (Button)findViewById(R.id.save_button);
										save.setOnClickListener(new View.OnClickListener() {
											public void onClick(View v) {
												
												List<String> urlList = new ArrayList<String>();
												
												// Matching sizes mean checkedStatus holds one entry
												// per item, so only checked items are collected. For
												// example, 3 items with states {0:1, 1:0, 2:1}
												// produce the sources of items 0 and 2. Otherwise
												// every source is downloaded.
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
												
												// The download helper receives name as the target
												// label, plus a fixed app title.
												DownloadFilesHelper.DownloadFilesFromURL downloadFiles = new DownloadFilesHelper.DownloadFilesFromURL(AlbumFQLGrid.this, name,"FB Album Downloader");
												downloadFiles.execute(urlList);
												
											}   
									 	});
										
									}
									
								}
								catch(Exception e)
								{
									Log.v("Exception encountered in Albums Grid Load ",e.toString());
								}
						  			
						      		
			      			}
			      		}
		      		else
		      		{
		      			Toast.makeText(getBaseContext(), "Error : Null response received . please try again !! ",Toast.LENGTH_LONG).show();
		      		}
		      		
		      		// Reached on every path through the callback, so the dialog closes after
		      		// errors, empty results and successes alike.
		      		if(pd.isShowing())
					{
						pd.dismiss();
					}
		          }                  
		      }                         
		  ); 
		  request.executeAsync();
	
	}
}

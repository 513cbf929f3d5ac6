/*
 * Lists the user's liked pages or groups, chosen by the "type" intent extra, and opens DispAlbums
 * for the tapped entry. onCreate settles type on "likes" or "groups", sets up the list, dialog and
 * ad, then makePagesRequest loads one batch of results into PageListAdapter. onSessionStateChange
 * repeats the load when the session opens while the screen is resumed. A tapped row passes
 * "<pageId>/albums" and its name to DispAlbums as its query path and title.
 */
package com.garsalix;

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

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Pages extends FBActivity {
	/**
	 * Either "likes" or, after onCreate, "groups"; it picks both the query path and the requested
	 * fields.
	 */
	private String type;
	private ListView listView;
	private PageListAdapter pageAdapter;
	private ProgressDialog pd;

	protected AdView mAdView;

	/**
	 * Row adapter that keeps the list it passes to ArrayAdapter, so the clear and add calls in
	 * makePagesRequest change what getView reads.
	 */
	private class PageListAdapter extends ArrayAdapter<PageListElement> {
		private List<PageListElement> listElements;
		private ViewHolder holder;

		public PageListAdapter(Context context, int textViewResourceId,
				List<PageListElement> objects) {
			super(context, textViewResourceId, objects);

			this.listElements = objects;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				LayoutInflater vi;
				vi = LayoutInflater.from(getContext());
				v = vi.inflate(R.layout.pagelistitem, null);
				holder = new ViewHolder();

				holder.name = (TextView) v.findViewById(R.id.text1);
				holder.category = (TextView) v.findViewById(R.id.text2);
				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}

			final PageListElement listElement = listElements.get(position);
			if (listElement != null) {

				if (holder.name != null) {
					holder.name.setText(listElement.getName());
				}
				if (holder.category != null) {
					holder.category.setText(listElement.getCategory());
				}
			}
			return v;
		}

		private class ViewHolder {
			TextView name;
			TextView category;
		}
	}

	/**
	 * Requests "/me/likes" with name, id and category, or "/me/groups" with name and id only, up
	 * to 1000 items in one request with no further paging, then refills the adapter in sorted
	 * order.
	 */
	private void makePagesRequest(Session session) {
		Bundle params = new Bundle();

		if(type.equals("likes"))
			params.putString("fields", "name,id,category");
		else
			params.putString("fields", "name,id");
		params.putInt("limit", 1000);
		final String qryString = "/me/" + type;

		if (pd.isShowing() == false)
			pd.show();

		Request.Callback pageCallback = new Request.Callback() {
			@Override
			public void onCompleted(Response response) {
				if (response != null) {
					if (response.getError() != null) {
						Log.v("Error in Response To Page Query", response
								.getError().toString());
						Toast.makeText(getBaseContext(),
								"Error : " + response.getError().toString(),
								Toast.LENGTH_LONG).show();
					} else {
						Log.v("Response To Page Query", response.toString());
						try {
							GraphObject graphObj = response.getGraphObject();
							JSONObject jsonObj = graphObj
									.getInnerJSONObject();
							JSONArray jarray = jsonObj.getJSONArray("data");

							List<PageListElement> list = new ArrayList<PageListElement>();
							for (int i = 0; i < jarray.length(); i++) {
								try {
									JSONObject pageObj = jarray
											.getJSONObject(i);

									// An item without an id is skipped by the outer catch. For
									// groups category is not requested, so getString("category")
									// throws after name is read, and the entry keeps its name with
									// an empty category.
									String id = pageObj.getString("id");
									String name = "";
									String category = "";

									try {
										name = pageObj.getString("name");
										category = pageObj
												.getString("category");

									} catch (Exception ex) {
										Log.v("Exception encountered in Albums Load ",
												ex.toString());
									}

									list.add(new PageListElement(id, name, category));
								} catch (Exception ex) {
									Log.v("Exception encountered in Albums Load ",
											ex.toString());
								}
							}
							// Sorted by PageListElement's natural order; clearing the adapter
							// first makes a reload replace the rows rather than add to them.
							Collections.sort(list);
							pageAdapter.clear();
							for (int i = 0; i < list.size(); i++)
								pageAdapter.add(list.get(i));

							pageAdapter.notifyDataSetChanged();
						} catch (Exception ex) {
							Log.v("Exception encountered in Albums Load ",
									ex.toString());
						}
					}
				} else {
					Toast.makeText(getBaseContext(),
							"Error : Null response received . please try again !! ",
							Toast.LENGTH_LONG).show();
				}
				// Closes the dialog after success, error or null response alike.
				if (pd.isShowing())
					pd.dismiss();
			}
		};
		Request request = new Request(session, qryString, params, null,
				pageCallback);
		request.executeAsync();

	}

	@Override
	protected void onSessionStateChange(Session session, SessionState state,
			Exception exception) {
		// Session changes while paused are ignored; a closed session opens Hackbook, an open one
		// reloads the list.
		if (isResumed == false) // only do below when activity is in
								// foreground, not running in background
			return;
		if (session == null || session.isOpened() == false) {
			Intent intent = new Intent(this, Hackbook.class);
			startActivity(intent);
		} else // session is open
		{
			makePagesRequest(session);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dispalbums);

		Intent intent = getIntent();
		type = intent.getStringExtra("type");
		TextView tv = (TextView) findViewById(R.id.text);
       	mAdView = (AdView) findViewById(R.id.adView);

		// Any type other than "likes" becomes "groups", so later code sees only those two values.
		if(type.equals("likes"))
			tv.setText("My Likes");
		else
		{
			type = "groups";
			tv.setText("My Groups");
		}

		listView = (ListView) findViewById(R.id.album_list);

		if (pageAdapter == null)
			pageAdapter = new PageListAdapter(this.getBaseContext(),
					R.id.album_list, new ArrayList<PageListElement>());
		listView.setAdapter(pageAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.v("Clicked", "Yes");
				// Positions past the adapter's contents and rows with an empty id do nothing when
				// tapped.
				if (pageAdapter.getCount() > position) {
					String pageId = pageAdapter.getItem(position).getId();
					String name = pageAdapter.getItem(position).getName();
					if (pageId.length() != 0) {
						Intent intent = new Intent();
						intent.setClass(Pages.this, DispAlbums.class);
						// With pageId "123", DispAlbums then queries "/123/albums".
						intent.putExtra("id", pageId + "/albums");
						intent.putExtra("name", name);
						startActivity(intent);
					}
				}
			}
		});

		// Unlike the album screen's dialog, this one is left cancelable; its Cancel button also
		// finishes the activity.
		this.pd = new ProgressDialog(this);
		pd.setTitle("Fetching Pages");
		pd.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Pages.this.finish();
					}
				});
		pd.show();

		// The emulator is registered as a test device for this ad request.
		AdRequest adRequest = new AdRequest.Builder()
		.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
		.addTestDevice("INSERT_YOUR_HASHED_DEVICE_ID_HERE")
		.build();

		mAdView.loadAd(adRequest);

		Session session = Session.getActiveSession();

		// Loads now only if a session is already open; otherwise the load waits for
		// onSessionStateChange.
		if (session != null && session.isOpened())
			makePagesRequest(session);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}

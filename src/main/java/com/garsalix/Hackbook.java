/*
 * Entry screen. onCreate makes sure a session is open, starting a login with the listed read
 * permissions when needed, and then shows or hides the menu to match; later changes arrive through
 * FBActivity's callback. Each button starts another screen: Pages gets a type string, and
 * AlbumsSearch gets the typed text and a boolean.
 */
package com.garsalix;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.facebook.Session;
import com.facebook.SessionState;

import java.util.Arrays;
import java.util.List;

/**
 * The start: signs in, then offers My Likes, My Groups and the two searches of friends' albums.
 */
public class Hackbook extends FBActivity implements View.OnClickListener {
	private static final List<String> PERMISSIONS = Arrays.asList("user_likes", "user_groups", "user_photos", "friends_photos");
	private View menu;
	private EditText searchText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hackbook);
		menu = findViewById(R.id.menu);
		searchText = (EditText) findViewById(R.id.search_text);
		findViewById(R.id.likes).setOnClickListener(this);
		findViewById(R.id.groups).setOnClickListener(this);
		findViewById(R.id.search_names).setOnClickListener(this);
		findViewById(R.id.search_locations).setOnClickListener(this);

		Session session = Session.getActiveSession();
		if (!session.isOpened())
			session = Session.openActiveSession(this, true, PERMISSIONS, null);
		// Called directly so the menu matches the current state at once, instead of waiting for a
		// later change.
		onSessionStateChange(session, session.getState(), null);
	}

	@Override
	protected void onSessionStateChange(Session session, SessionState state, Exception exception) {
		// The choices show only while signed in.
		menu.setVisibility(session != null && session.isOpened() ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		if (v.getId() == R.id.likes || v.getId() == R.id.groups) {
			intent = new Intent(this, Pages.class);
			intent.putExtra("type", v.getId() == R.id.likes ? "likes" : "groups");
		} else {
			intent = new Intent(this, AlbumsSearch.class);
			// The typed text goes under the key id; nothing here trims it or rejects an empty
			// search.
			intent.putExtra("id", searchText.getText().toString());
			// true searches album names, false album locations
			intent.putExtra("type", v.getId() == R.id.search_names);
		}
		startActivity(intent);
	}
}

/*
 * Lets each screen deal only with session changes: every lifecycle callback runs the Activity's
 * own version first and then the matching UiLifecycleHelper call, and the helper's status callback
 * is forwarded to the subclass's onSessionStateChange. The helper must exist before any other
 * callback reaches it, which is why onCreate builds it before anything else.
 */
package com.garsalix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;

/**
 * Base of every screen: hands the lifecycle to the SDK's UiLifecycleHelper, which reports session
 * changes to onSessionStateChange. isResumed is true between onResume and onPause.
 */
public abstract class FBActivity extends Activity {
	protected boolean isResumed = false;
	private UiLifecycleHelper uiHelper;

	protected abstract void onSessionStateChange(Session session, SessionState state, Exception exception);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		uiHelper = new UiLifecycleHelper(this, new Session.StatusCallback() {
			@Override
			public void call(Session session, SessionState state, Exception exception) {
				onSessionStateChange(session, state, exception);
			}
		});
		// This runs inside the subclass's super.onCreate call, so it happens before the subclass
		// sets its content view or finds its views.
		uiHelper.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		uiHelper.onResume();
		// Set only after uiHelper.onResume returns, and cleared only after uiHelper.onPause
		// returns, so it reads false while either helper call runs.
		isResumed = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		uiHelper.onPause();
		isResumed = false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		uiHelper.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		uiHelper.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		uiHelper.onDestroy();
	}
}

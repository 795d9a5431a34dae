/*
 * Base for screens that hand searches to SearchActivity. doSearchRelic opens it with an empty
 * query. A system search action delivered to an existing instance through onNewIntent is forwarded
 * with SearchManager.QUERY copied under SearchActivity.SEARCH_KEY, so SearchActivity runs its
 * local match at once. Creation and destruction are logged, and the isBehind flag keeps music
 * running across switches between activities.
 */
package com.sellalin.dlengjing;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;

import com.fedorvlasov.lazylist.Utils;
import com.sellalin.dlengjing.application.DataBaseAdapter;
import com.sellalin.dlengjing.application.MuseumApplication;
import com.sellalin.dlengjing.utils.BaseActivity;
import com.sellalin.dlengjing.utils.MusicService;

public abstract class SearchableActivity extends BaseActivity {

	protected void doSearchRelic() {

		Intent i = new Intent(this, SearchActivity.class);
		startActivity(i);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		String action = intent.getAction();
		// Only search actions are forwarded; other new intents are ignored, and onCreate does not
		// inspect its launch intent.
		if (Intent.ACTION_SEARCH.equals(action)) {
			onSearch(intent);
		}
	}

	private void onSearch(Intent intent) {
		String queryString = intent.getStringExtra(SearchManager.QUERY);
		Intent i = new Intent(this, SearchActivity.class);
		// A null query leaves the extra null, and SearchActivity then skips the local match.
		i.putExtra(SearchActivity.SEARCH_KEY, queryString);
		startActivity(i);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Utils.log(getClass().getSimpleName(), ">>> onCreate");
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		Utils.log(getClass().getSimpleName(), ">>> onDestroy");
		super.onDestroy();
	}
	@Override
	protected void onResume() {
		super.onResume();
		MuseumApplication.isBehind = false;
		if (DataBaseAdapter.getInstance(this).isMusicOn()) {
			Intent intent = new Intent(this, MusicService.class);
			startService(intent);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MuseumApplication.isBehind = true;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stops the music only if no other activity cleared the flag after this one paused.
		if (MuseumApplication.isBehind) {
			Intent intent = new Intent(this, MusicService.class);
			stopService(intent);
		}
	}
}

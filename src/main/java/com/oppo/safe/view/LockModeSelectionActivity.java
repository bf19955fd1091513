/*
 * Lets the user pick graph or word lock from a two-row list and routes the choice according to
 * flags in the launching intent. In reset mode the pick is returned to the caller as a lock_mode
 * extra. Otherwise the matching setup activity is started. On a first setup that needs a result,
 * this activity waits for request 10 and forwards the returned data before finishing.
 */
package com.oppo.safe.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.oppo.filemanager.R;
import com.oppo.filemanager.utils.Utils;

public class LockModeSelectionActivity extends Activity implements
		AdapterView.OnItemClickListener {
	private static final String GRAPH_MODE_KEY = "graph_lock_mode";
	private static final String WORD_MODE_KEY = "word_lock_mode";
	private ListView mListView;
	private TextView tipsView;
	private boolean mModifyPassword = false;
	private boolean mIsNeedResult = false;
	private boolean mIsFirstSet = false;
	private boolean mIsResetPassword = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.setActionBar(getActionBar());
		Intent data = getIntent();
		// Without an intent all four flags stay false.
		if (data != null) {
			mModifyPassword = data.getBooleanExtra("isModify", false);
			mIsNeedResult = data.getBooleanExtra("is_need_result", false);
			mIsFirstSet = data.getBooleanExtra("is_first_set", false);
			mIsResetPassword = data.getBooleanExtra("is_reset_password", false);
		}
		setContentView(R.layout.lock_selection_layout);
		tipsView = (TextView) findViewById(R.id.selection_unlock_tips);
		// The tips text differs between a first setup and a later change.
		if (mIsFirstSet) {
			tipsView.setText(R.string.unlock_selection_tips);
		} else {
			tipsView.setText(R.string.reset_unlock_selection_tips);
		}
		mListView = (ListView) findViewById(R.id.list);
		// Row 0 is graph mode and row 1 is word mode; ArrayAdapter uses the position as the item
		// id, which onItemClick relies on.
		ArrayAdapter adapter = new ArrayAdapter<String>(this,
				R.layout.lock_selection_item, R.id.unlock_item_title,
				new String[] {
						getString(R.string.graph_lock_mode_title),
						getString(R.string.word_lock_mode_title) });
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consume = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			consume = true;
			break;
		default:
			consume = super.onOptionsItemSelected(item);
			break;
		}
		return consume;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful result for request 10 closes this screen, so a cancelled setup leaves
		// it open for another choice. If that result carries no data, no result is set here before
		// finishing.
		if (resultCode == Activity.RESULT_OK && requestCode == 10) {
			if (data != null) {
				setResult(Activity.RESULT_OK, data);
			}
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		// Flags the modify case for whichever screen or caller receives the intent.
		if (mModifyPassword) {
			intent.putExtra("is_modify_password", true);
		}

		if (id == 0) {
			// In reset mode no setup screen is opened: the caller gets lock_mode 0 for graph (1
			// for word below), and this screen closes.
			if (mIsResetPassword) {
				intent.putExtra("lock_mode", 0);
				setResult(RESULT_OK, intent);
				finish();
			} else {
				intent.setClass(this, GraphLockSetAndCheckActivity.class);
				intent.setAction("oppo.intent.action.NEW_APP_PROTECT_PATTERN");
				// Only a first setup that asks for a result keeps this screen open to wait for
				// request 10; every other case starts the setup screen and finishes at once.
				if (mIsFirstSet) {
					intent.putExtra("is_first_set", true);
					if (mIsNeedResult) {
						intent.putExtra("is_need_result", true);
						startActivityForResult(intent, 10);
						return;
					}
				}
				startActivity(intent);
				finish();
			}
		} else if (id == 1) {
			if (mIsResetPassword) {
				intent.putExtra("lock_mode", 1);
				setResult(RESULT_OK, intent);
				finish();
			} else {
				intent.setClass(this, WordLockSetAndCheckActivity.class);
				intent.setAction("oppo.intent.action.NEW_APP_PROTECT_PASSWORD");
				if (mIsFirstSet) {
					intent.putExtra("is_first_set", true);
					if (mIsNeedResult) {
						intent.putExtra("is_need_result", true);
						startActivityForResult(intent, 10);
						return;
					}
				}
				startActivity(intent);
				finish();
			}
		}
	}

}

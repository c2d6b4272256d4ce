/*
 * Chat list tab that shows saved chat history from CopyAdapter and re-checks it once a second.
 * When the db_chat setting reads "default", the list is hidden and the not-found layout is shown;
 * otherwise rows from getChatHistory() fill the list. onCreateView draws the first state itself
 * and then starts the polling loop, in which r redraws and calls doTheAutoRefresh to post itself
 * again.
 */
package biiz.baladstudio.android4dream;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.leolin.shortcutbadger.ShortcutBadger;
import com.getbase.floatingactionbutton.AddFloatingActionButton;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint({ "InlinedApi", "NewApi" })
public class MainActivityChat extends Fragment {
	private CopyAdapter mDbHelper;
	private ArrayList<HashMap<String, String>> indexList;
	private AdapterChat adapter;
	private ListView listView_chat;
	private RelativeLayout layout_not_found;
	// Created with the fragment on the main thread, so r runs there and may touch views directly.
	private final Handler handler = new Handler();
	private int refreshCount;
	private Runnable r;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.activity_main_chat, container, false);
		mDbHelper = new CopyAdapter(getActivity());
		// Clears the launcher badge count whenever the chat list is opened.
		ShortcutBadger.removeCount(getActivity());
		mDbHelper.setDataConfigure("default", "db_token");
		Typeface face = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Proxima_Nova_Regular.otf");
		listView_chat = (ListView) rootView.findViewById(R.id.listView_chat);
		indexList = new ArrayList<HashMap<String, String>>();
		layout_not_found = (RelativeLayout) rootView.findViewById(R.id.layout_not_found);
		TextView chat_not_found = (TextView) rootView.findViewById(R.id.chat_not_found);
		AddFloatingActionButton btn_new = (AddFloatingActionButton) rootView.findViewById(R.id.btn_new);
		btn_new.setSize(AddFloatingActionButton.SIZE_NORMAL);
		// Opens the friend list to start a new chat and finishes the host activity, so pressing
		// back does not return here.
		btn_new.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent menuIntent = new Intent(getActivity(), MainActivityFriend.class);
				startActivity(menuIntent);
				getActivity().finish();
				getActivity().overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			}
		});
		r = new Runnable() {
			@Override
			public void run() {
				// matches("default") is a regex test that succeeds only for the exact text
				// default.
				if (mDbHelper.getDataConfigure("db_chat").matches("default")) {
					listView_chat.setVisibility(View.GONE);
					layout_not_found.setVisibility(View.VISIBLE);
				} else {
					listView_chat.setVisibility(View.VISIBLE);
					layout_not_found.setVisibility(View.GONE);
					// The shown adapter gets the reloaded rows, so the list keeps its scroll position.
					if (adapter != null) {
						indexList.clear();
						indexList.addAll(mDbHelper.getChatHistory());
						adapter.notifyDataSetChanged();
					} else {
						// Reached the first time chats appear after an empty start, because
						// onCreateView made no adapter in that case.
						indexList = mDbHelper.getChatHistory();
		        		adapter = new AdapterChat(getActivity(), indexList, mDbHelper);
		        		listView_chat.setAdapter(adapter);
					}
				}
				// Posting again at the end of every run keeps the one-second loop going.
				doTheAutoRefresh();
			}
		};
		if (mDbHelper.getDataConfigure("db_chat").matches("default")) {
			listView_chat.setVisibility(View.GONE);
			layout_not_found.setVisibility(View.VISIBLE);
		} else {
			listView_chat.setVisibility(View.VISIBLE);
			layout_not_found.setVisibility(View.GONE);
	        indexList = mDbHelper.getChatHistory();
	        adapter = new AdapterChat(getActivity(), indexList, mDbHelper);
	        listView_chat.setAdapter(adapter);
		}
		chat_not_found.setTypeface(face);
		doTheAutoRefresh();
		return rootView;
	}
	
	// Removes only pending posts of r; a run that is already executing still calls
	// doTheAutoRefresh and posts again.
	public void stopHandler() {
		handler.removeCallbacks(r);
	}
	
	private void doTheAutoRefresh() {
		// On every tenth call the counter goes back to 0 and queued copies of r are cleared before
		// one fresh post, so the loop continues with at most one run queued. Example: calls 1 to 9
		// post normally, and call 10 resets, clears and posts once.
		refreshCount++;
		if (refreshCount == 10) {
			refreshCount = 0;
			stopHandler();
		}
		handler.postDelayed(r, 1000);
	}
}

/*
 * Shows saved favorite profiles as a list under a header row and routes the user to the other
 * screens. onStart rebuilds the list each time the screen becomes visible, reading the "fav"
 * string from default shared preferences, so pairs added on the profile screen appear on return.
 * Tapping a row parses its "user server" text and opens ProfileActivity; tapping the header asks
 * to erase the whole string and then recreates the activity. The rating bar sends any rating
 * change to the app's store listing, and the search button opens SearchProfile.
 */
package com.dalmelor.tfttracker;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RatingBar;

import java.util.ArrayList;

public class MainActivity extends ListActivity
{
	ArrayList<String> listItems;
	ArrayAdapter<String> adapter;
	private String favString;
	private Button btn_search;
	RatingBar ratingBar;


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		ListView lv = getListView();
		// Inflating with the list as parent but without attaching lets addHeaderView insert it;
		// the header then takes list position 0, shifting every adapter row down by one.
		ViewGroup vg = (ViewGroup) getLayoutInflater().inflate(R.layout.header, lv, false);
		lv.addHeaderView(vg);

		ratingBar = (RatingBar) findViewById(R.id.ratingBar);
		ratingBar.setProgress(6);

		// Any change of rating, whatever its value, opens the store page; the rating and the
		// from-user flag are ignored.
		ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener()
		{
			@Override
			public void onRatingChanged(RatingBar ratingBar, float v, boolean b)
			{
				final String appPackageName = getApplicationContext().getPackageName();

				Uri uri = Uri.parse("market://details?id=" + appPackageName);
				Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

				goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
						Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
						Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
				// The market scheme needs an installed store app; when none can handle it,
				// ActivityNotFoundException leads to the web address, opened by whatever handles
				// it.
				try
				{
					startActivity(goToMarket);
				} catch ( ActivityNotFoundException e )
				{
					startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
				}
			}
		});

		btn_search = (Button) findViewById(R.id.btn_search);
		btn_search.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				Intent i = new Intent(MainActivity.this, SearchProfile.class);
				startActivity(i);
			}
		});
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		// Position 0 is the header row, which clears all favorites
		if (position == 0)
		{
			new AlertDialog.Builder(this)
					.setTitle("Delete favorites")
					.setMessage("Are you sure you want to delete ALL favorites?")
					.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
							SharedPreferences.Editor editor = settings.edit();
							// The key is kept but emptied; onStart then splits "" into one empty
							// token, so its loop adds no rows.
							editor.putString("fav", "");
							editor.apply();
							// Recreating runs the lifecycle again, so onStart rebuilds the list
							// from the now empty string.
							recreate();
						}
					})
					.setNegativeButton(android.R.string.no, null)
					.setIcon(android.R.drawable.ic_delete)
					.show();
		}
		else
		{
			// Subtract one for the header. Each entry is "user server", so index 0 is the user and
			// index 1 is the server. Non-breaking spaces in the user stand for its spaces.
			String favorit = getListAdapter().getItem(position -1).toString();
			String strArr[] = favorit.trim().split(" ");
			String fUser = strArr[0].replace('\u00A0', ' ');
			String fServer = strArr[1];

			Intent intent = new Intent(this, ProfileActivity.class);
			intent.putExtra("server", fServer);
			intent.putExtra("user", fUser);
			// "false" tells ProfileActivity to keep its add-to-favorites button hidden, because
			// this profile came from the saved list.
			intent.putExtra("button", "false");
			startActivity(intent);
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// A fresh list and adapter on every start keep rows from piling up each time the user
		// returns.
		listItems = new ArrayList<>();
		adapter = new ArrayAdapter<>(this, R.layout.simple_list_item_1, listItems);
		setListAdapter(adapter);


		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		favString = settings.getString("fav", "");

		// Favorites are stored as space-separated "user server" pairs
		String strArr[] = favString.split(" ");
		// Tokens are taken two at a time and an odd last token is dropped. Example: "Ann EUW Bob
		// NA " splits into four tokens (split drops the trailing empty one), giving the rows "Ann
		// EUW" and "Bob NA".
		for (int i = 0; i + 1 < strArr.length; i += 2)
		{
			listItems.add(strArr[i] + " " + strArr[i + 1]);
		}


	}


}

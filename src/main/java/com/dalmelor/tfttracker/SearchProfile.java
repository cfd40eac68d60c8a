/*
 * Collects a player name and server and opens ProfileActivity with them. The find button maps the
 * spinner label to a server code and, only when the typed name is longer than two characters,
 * starts the profile screen and hides the keyboard. The keyboard is forced open on create and
 * again on every start, and a layout listener keeps the spinner's shown text white.
 */
package com.dalmelor.tfttracker;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

public class SearchProfile extends AppCompatActivity
{
	private Spinner spinner_server;
	private TextInputEditText text_input;
	private Button button_find_stats;
	private String server;
	private String user;


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_profile);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);


		spinner_server = (Spinner) findViewById(R.id.spinner);
		spinner_server.setPrompt("Select server");

		text_input = (TextInputEditText) findViewById(R.id.text_input);

		text_input.requestFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.SHOW_IMPLICIT);

		button_find_stats = (Button) findViewById(R.id.btn_find);
		button_find_stats.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Map the spinner label to the server code used by the tracker
				switch (spinner_server.getSelectedItem().toString())
				{
					case "EU (West)":
						server = "EUW";
						break;
					case "EU (East/Nord)":
						server = "EUNE";
						break;
					case "North America":
						server = "NA";
						break;
					case "Latin America (Nord)":
						server = "LAN";
						break;
					case "Latin America (South)":
						server = "LAS";
						break;
					case "Oceania":
						server = "OCE";
						break;
					case "Korea":
						server = "KR";
						break;
					case "Japan":
						server = "JP";
						break;
					case "Russia":
						server = "RU";
						break;
					case "Brazil":
						server = "BR";
						break;
					case "Turkey":
						server = "TR";
						break;
					case "Public Beta":
						server = "PBE";
						break;
				}

				user = text_input.getText().toString();



				// Names of two characters or fewer are ignored without any message.
				if (user.length()>2)
				{
					Intent intent = new Intent(SearchProfile.this, ProfileActivity.class);
					intent.putExtra("server", server);
					intent.putExtra("user", user);
					// "true" lets the profile screen offer adding this profile to favorites.
					intent.putExtra("button", "true");
					startActivity(intent);
					InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					inputMethodManager.hideSoftInputFromWindow(text_input.getWindowToken(), 0);
				}

			}
		});

		// Runs after every layout pass, so the shown item's text is set white again after each
		// layout, including after the selection changes.
		spinner_server.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{
			@Override
			public void onGlobalLayout()
			{
				((TextView) spinner_server.getSelectedView()).setTextColor(Color.WHITE);
			}
		});


	}


	/**
	 * Repeating the focus and forced keyboard here reopens the keyboard when the user comes back
	 * from the profile screen.
	 */
	@Override
	protected void onStart()
	{
		super.onStart();
		text_input.requestFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.SHOW_IMPLICIT);
	}

	/**
	 * Hiding the keyboard after going back keeps it from staying open over the previous screen.
	 */
	@Override
	public boolean onSupportNavigateUp()
	{
		onBackPressed();
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(text_input.getWindowToken(), 0);
		return true;
	}

}

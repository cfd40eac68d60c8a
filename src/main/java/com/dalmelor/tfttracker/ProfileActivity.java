/*
 * Loads a player's stats for the user and server passed in the intent and shows them as text, a
 * rank badge and progress bars. onCreate wires the views, shows a loading animation and calls
 * getData. getData fetches the profile page, through the service named by the "service"
 * preference, on a background thread, then parses and displays its text on the UI thread. Parsing
 * cuts labelled pieces out of the flattened text with StringUtils.substringBetween and fills the
 * shared numeric fields; a failed rank or match-count parse finishes the activity with a toast.
 * The floating button appends the profile to the "fav" string that MainActivity lists, and the
 * share button sends the rank as plain text.
 */
package com.dalmelor.tfttracker;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;

import org.apache.commons.lang3.StringUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class ProfileActivity extends AppCompatActivity
{
	TextView rank_tv;
	ImageView imageView;
	int progress;
	TextView progress_tv;

	TextView topRank_tv;
	/**
	 * Percentile fields hold the share of players ranked below, 0 to 100, once a "Top" value has
	 * been converted.
	 */
	Float topRank;
	ProgressBar progress_topRank;

	int wins;
	TextView wins_tv;
	TextView topWin_tv;
	float topWins;
	ProgressBar progress_topWin;

	int losses;
	TextView winPercentage_tv;
	float topLosses;
	float winPercentage;

	TextView topWinPercentage_tv;
	float topWinPercentage;
	ProgressBar progress_topWinPercentage;

	int matchesPlayed;
	TextView topMatchesPlayed_tv;
	float topMatchesPlayed;
	ProgressBar progress_topMatchesPlayed;

	int timePlayed;
	TextView timePlayed_tv;

	Float grade;
	String gradeString;
	/**
	 * Page text from the first "Tier" onward; written by the worker thread and read by the UI
	 * runnable that the worker posts afterwards.
	 */
	String allText;
	String user;
	String server;
	int points;
	String rank;
	String favString;
	Button btn_share;
	FloatingActionButton fab;
	/**
	 * "true" or "false" from the caller; decides whether the add-to-favorites button appears once
	 * loading ends.
	 */
	String button;

	private LottieAnimationView lottie;


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);

		btn_share = (Button) findViewById(R.id.button_share);
		btn_share.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.setType("text/plain");
				// Uses the rank parsed by getData, so sharing before the data arrives sends "null"
				// as the rank.
				sendIntent.putExtra(Intent.EXTRA_TEXT, user.trim() + " is already " + rank + " on Teamfight Tactics. Download the App and look at your stats! http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());
				startActivity(Intent.createChooser(sendIntent, "Share"));
			}
		});

		fab = (FloatingActionButton) findViewById(R.id.fab);
		fab.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				Snackbar.make(view, "Profile added to favorites", Snackbar.LENGTH_LONG).setAction("Action", null).show();

				SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				favString = settings.getString("fav", "");
				SharedPreferences.Editor editor = settings.edit();
				// The trailing space keeps the next appended pair separate, because MainActivity
				// reads the string as space-separated pairs. Spaces in the name are stored as
				// non-breaking ones, and a pair that is already saved is not added again.
				String pair = user.replace(' ', '\u00A0') + " " + server + " ";
				// Putting a space before both strings makes the match start at a pair boundary.
				// Example: with "Ann EUW " saved, the pair "n EUW " gives " Ann EUW " versus " n
				// EUW ", no match, so it is appended.
				if (!(" " + favString).contains(" " + pair))
					editor.putString("fav", favString + pair);
				editor.apply();
				System.out.println(favString);
			}
		});



		lottie = (LottieAnimationView) findViewById(R.id.lotti);


		lottie.setVisibility(View.VISIBLE);
		// The button stays hidden while loading; the UI runnable decides later whether to show it.
		fab.hide();
		lottie.playAnimation();

		Intent intent = getIntent();
		user = intent.getStringExtra("user");
		server = intent.getStringExtra("server");
		button = intent.getStringExtra("button");

		getSupportActionBar().setTitle(user);

		imageView = (ImageView) findViewById(R.id.rank_imageView);
		rank_tv = (TextView) findViewById(R.id.rank_tv);
		progress_tv = (TextView) findViewById(R.id.progress_tv);
		topRank_tv = (TextView) findViewById(R.id.topRank_tv);
		progress_topRank = (ProgressBar) findViewById(R.id.progress_toprank);
		wins_tv = (TextView) findViewById(R.id.wins_tv);
		topWin_tv = (TextView) findViewById(R.id.topWin_tv);
		progress_topWin = (ProgressBar) findViewById(R.id.progress_topwin);
		winPercentage_tv = (TextView) findViewById(R.id.winPercentage_tv);
		topWinPercentage_tv = (TextView) findViewById(R.id.topWinPercentage_tv);
		progress_topWinPercentage = (ProgressBar) findViewById(R.id.progress_topWinPercentage);
		timePlayed_tv = (TextView) findViewById(R.id.timePlayed_tv);
		topMatchesPlayed_tv = (TextView) findViewById(R.id.topMatchesPlayed_tv);
		progress_topMatchesPlayed = (ProgressBar) findViewById(R.id.progress_topMatchesPlayed);
		getData();
	}


	private void getData()
	{
		// The network call runs off the main thread; parsing and view updates are posted back with
		// runOnUiThread because views may only be touched on the UI thread.
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					// The tracker address is passed through strURL with its colon encoded twice
					// (%25 is "%"). The request waits up to 10 s, and the response is accepted
					// whatever its content type. The service's address is the "service" setting.
					String service = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("service", "https://www.textise.net");
					Document doc = Jsoup.connect(service + "/showText.aspx?strURL=https%253A//tracker.gg/tft/profile/riot/" + server + "/" + user + "/overview")
							.timeout(10 * 1000)
							.ignoreContentType(true)
							.get();

					allText = doc.text();
					// Cutting at the first "Tier" makes later label searches start at the rank
					// section. If "Tier" is absent, indexOf gives -1, substring throws, and
					// allText keeps the full page text.
					allText = allText.substring(allText.indexOf("Tier"));
					allText.trim();

				}
				catch (Exception e)
				{
					// If the request itself fails, allText stays null; substringBetween then
					// returns null for every piece, so the rank parse below fails and closes the
					// screen.
					e.printStackTrace();
				}

				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{//Parse Rank

						String rankString, topRankString, progressString, pointString, winsString, lossesString, winPercentageString, matchesPlayedString;


						// Each piece is the text between the first open label and the next close
						// label after it, or null when either label is missing.
						rankString = StringUtils.substringBetween(allText, "Tier", "Tier");
						topRankString = StringUtils.substringBetween(allText, "(", "%)");
						progressString = StringUtils.substringBetween(allText, ":", "(");
						pointString = StringUtils.substringBetween(allText, "Points", "Wins");
						winsString = StringUtils.substringBetween(allText, "Wins", "Losses");
						lossesString = StringUtils.substringBetween(allText, "Losses", "Win");
						winPercentageString = StringUtils.substringBetween(allText, "Win %", "Matches");
						matchesPlayedString = StringUtils.substringBetween(allText, "Played", "Overview");

						if (topRankString == null) { topRankString = "0"; }

						// Rank and progress are required. finish only schedules closing, so the
						// rest of this runnable still runs and fills the other fields with their
						// defaults.
						try
						{
							rank = rankString.trim();
							progress = Integer.parseInt(progressString.trim().replace("%", ""));

						} catch ( Exception e)
						{
							e.printStackTrace();
							System.out.println("FINISH BC NO USER");
							finish();
							Toast.makeText(ProfileActivity.this, "User not found OR service temporarily unavailable!", Toast.LENGTH_LONG).show();
						}

						// A "Top x%" value is turned into the share of players ranked below
						try
						{
							// Each piece is split at a non-breaking space followed by a space:
							// index 1 is the count and index 2 the percentile text.
							String stringArr[] = winsString.split("\u00A0 ");
							wins = Integer.parseInt(stringArr[1]);
							if (stringArr[2].contains("Top"))
							{
								// The regex removes runs of characters other than digits and dots,
								// and any dot not followed by a digit, so "Top 12.5%" becomes
								// "12.5" and then 100 - 12.5 = 87.5. Any other wording keeps its
								// number unchanged.
								topWins = Float.valueOf(stringArr[2].replaceAll("[^\\d.]+|\\.(?!\\d)", ""));
								topWins = 100 - topWins;
							}
							else { topWins = Float.valueOf(stringArr[2].replaceAll("[^\\d.]+|\\.(?!\\d)", ""));}
						} catch (Exception e)
						{
							e.printStackTrace();
							// A missing or unparsable section shows zero instead of ending the
							// screen.
							wins = 0;
							topWins = 0.0f;
						}

						try
						{
							String stringArr[] = lossesString.split("\u00A0 ");
							losses = Integer.parseInt(stringArr[1]);
							if (stringArr[2].contains("Top"))
							{
								topLosses = Float.valueOf(stringArr[2].replaceAll("[^\\d.]+|\\.(?!\\d)", ""));
								topLosses = 100 - topLosses;
							}
							else { topLosses = Float.valueOf(stringArr[2].replaceAll("[^\\d.]+|\\.(?!\\d)", ""));}

						} catch (Exception e)
						{
							e.printStackTrace();
							losses = 0;
							topLosses = 0.0f;
						}

						try
						{
							String stringArr[] = matchesPlayedString.split("\u00A0 ");
							matchesPlayed = Integer.parseInt(stringArr[1]);
							if (stringArr[2].contains("Top"))
							{
								topMatchesPlayed = Float.valueOf(stringArr[2].replaceAll("[^\\d.]+|\\.(?!\\d)", ""));
								topMatchesPlayed = 100 - topMatchesPlayed;
							}
							else { topMatchesPlayed = Float.valueOf(stringArr[2].replaceAll("[^\\d.]+|\\.(?!\\d)", ""));}

						} catch (Exception e)
						{
							e.printStackTrace();
							matchesPlayed = 0;
							topMatchesPlayed = 0.0f;

							try
							{
								// Fallback for a piece with no percentile part: the whole piece is
								// read as a plain integer; if that fails too, the screen closes.
								matchesPlayed = Integer.parseInt(matchesPlayedString);
							} catch (NumberFormatException f)
							{
								f.printStackTrace();
								finish();
								Toast.makeText(ProfileActivity.this, "User not found OR service temporarily unavailable!", Toast.LENGTH_LONG).show();
							}

						}

						try
						{
							if (topRankString.contains("Top"))
							{
								topRank = Float.valueOf(topRankString.replaceAll("[^\\d.]+|\\.(?!\\d)", ""));
								topRank = 100 - topRank;
							} else { topRank = Float.valueOf(topRankString.replaceAll("[^\\d.]+|\\.(?!\\d)", "")); }
						} catch (Exception e)
						{
							e.printStackTrace();
							topRank = 0.0f;
						}

						// Skipped at zero matches to avoid dividing by zero, leaving winPercentage
						// at its earlier value. The arithmetic is integer: 7 wins in 20 matches
						// gives 700 / 20 = 35.
						if (matchesPlayed != 0)
							winPercentage = ((wins * 100) / matchesPlayed);

						try
						{
							if (winPercentageString.contains("Top"))
							{
								// Takes the text starting one character after the last "Top"; the
								// regex then keeps only the number. In the else branch, a missing
								// "Bottom" makes lastIndexOf return -1, so the whole piece is
								// used.
								String string = winPercentageString.substring(winPercentageString.lastIndexOf("Top") + 1);
								string = string.trim();
								topWinPercentage = Float.valueOf(string.replaceAll("[^\\d.]+|\\.(?!\\d)", ""));
								topWinPercentage = 100 - topWinPercentage;
							} else
							{
								String string = winPercentageString.substring(winPercentageString.lastIndexOf("Bottom") + 1);
								string = string.trim();
								topWinPercentage = Float.valueOf(string.replaceAll("[^\\d.]+|\\.(?!\\d)", ""));
							}
						} catch (Exception ef)
						{
							// On failure topWinPercentage keeps its earlier value, 0 on first
							// load.
							ef.printStackTrace();
						}


						// Hours played, assuming 30 minutes per match
						timePlayed = (matchesPlayed * 30) / 60;


						System.out.println(allText);
						System.out.println(topWinPercentage);


						System.out.println("Rank: " + rank);
						System.out.println("Du hast schon Prozent zum nächsten Rang: " + progress);
						System.out.println("Du bist besser als " + topRank);
						System.out.println("wins: " + wins);
						System.out.println("You won more than: " + topWins);
						System.out.println("losses: " + losses);
						System.out.println("You lost more than: " + topLosses);
						System.out.println("win%: " + winPercentage);
						System.out.println("matches: " + matchesPlayed);
						System.out.println("Du hast mehr gespielt als: " + topMatchesPlayed);
						System.out.println("Spielzeit: " + timePlayed);
						System.out.println("Note: " + grade);


						// The loader is removed only once all parsing is done, just before results
						// are drawn.
						lottie.pauseAnimation();
						lottie.setVisibility(View.INVISIBLE);
						// "false" comes from the favorites list, where the profile is already
						// saved.
						if (button.contains("false"))
							fab.hide();
						else
							fab.show();




						rank_tv.setText("·Tier " + rank);
						progress_tv.setText("·" + progress + "% to next rank");
						if (rank == null)
						{
							rank = "IRON";
						}
						// The checks run in order and each later match overwrites the image;
						// "GRANDMASTER" also contains "MASTER", so its later check decides. A rank
						// matching none keeps the layout's image.
						if (rank.contains("IRON"))
							imageView.setImageResource(R.drawable.iron);
						if (rank.contains("BRONZE"))
							imageView.setImageResource(R.drawable.bronze);
						if (rank.contains("SILVER"))
							imageView.setImageResource(R.drawable.silver);
						if (rank.contains("GOLD"))
							imageView.setImageResource(R.drawable.gold);
						if (rank.contains("PLATIN"))
							imageView.setImageResource(R.drawable.platin);
						if (rank.contains("DIAMOND"))
							imageView.setImageResource(R.drawable.diamand);
						if (rank.contains("MASTER"))
							imageView.setImageResource(R.drawable.master);
						if (rank.contains("GRANDMASTER"))
							imageView.setImageResource(R.drawable.grandmaster);
						if (rank.contains("CHALLENGER"))
							imageView.setImageResource(R.drawable.challenger);

						topRank_tv.setText("·You have a higher rank than " + topRank + "% of all players.");
						// Percentiles are rounded for the bars, e.g. 84.6 becomes 85.
						progress_topRank.setProgress(Math.round(topRank), true);

						wins_tv.setText("·" + wins + " wins out of " + matchesPlayed + " matches.");
						topWin_tv.setText("·You have won more matches than " + topWins + "% of all players.");
						progress_topWin.setProgress(Math.round(topWins), true);

						winPercentage_tv.setText("·Win-rate " + winPercentage + "%");
						topWinPercentage_tv.setText("·Your win-rate is better than " + topWinPercentage + "% of all players.");
						progress_topWinPercentage.setProgress(Math.round(topWinPercentage));

						timePlayed_tv.setText("·InGame Time " + timePlayed + "h");
						topMatchesPlayed_tv.setText("·You have played more matches than " + topMatchesPlayed + "% of all players.");
						progress_topMatchesPlayed.setProgress(Math.round(topMatchesPlayed));
					}
				});
			}
		}).start();
	}




	/**
	 * The toolbar's up arrow behaves like back, returning to whichever screen opened this one.
	 */
	@Override
	public boolean onSupportNavigateUp()
	{
		onBackPressed();
		return true;
	}
}

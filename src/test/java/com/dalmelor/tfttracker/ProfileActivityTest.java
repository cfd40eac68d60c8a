/*
 * Runs ProfileActivity against the local stub page service. Before each test the stub starts on a
 * free loopback port and the "service" preference points at it; after each test it is stopped.
 * open() builds the activity with user, server and button extras and waits for the loading
 * animation to hide. The tests then read the parsed stats, the add button, the "fav" preference,
 * the share chooser and the failure toast.
 */
package com.dalmelor.tfttracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.TextPageService;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest
{
	private HttpServer service;

	@Before
	public void startService() throws Exception
	{
		// Port 0 lets the system pick a free port, so the URL below must use the port actually
		// bound.
		service = TextPageService.start(0);
		setting("service", "http://127.0.0.1:" + service.getAddress().getPort());
	}

	@After
	public void stopService()
	{
		service.stop(0);
	}

	private static void setting(String key, String value)
	{
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString(key, value).commit();
	}

	/** Opens the profile and waits until the fetched page has been shown. */
	private static ProfileActivity open(String user, String server, String button) throws InterruptedException
	{
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class)
				.putExtra("user", user).putExtra("server", server).putExtra("button", button);
		ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
		View lottie = activity.findViewById(R.id.lotti);
		// This polls up to 300 times at 50 ms, about 15 seconds, while the animation stays
		// visible. Each pass idles the main looper so results posted from the background fetch get
		// applied. If the animation never hides, the activity is returned anyway and the
		// assertions fail.
		for (int i = 0; i < 300 && lottie.getVisibility() == View.VISIBLE; i++)
		{
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return activity;
	}

	private static String text(AppCompatActivity activity, int id)
	{
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static int progress(AppCompatActivity activity, int id)
	{
		return ((ProgressBar) activity.findViewById(id)).getProgress();
	}

	private static int image(AppCompatActivity activity)
	{
		// Compares the resource id the rank drawable was created from, rather than the drawable
		// object itself.
		return shadowOf(((ImageView) activity.findViewById(R.id.rank_imageView)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void showsTheStatsParsedFromThePageAndTheAddButton() throws Exception
	{
		ProfileActivity activity = open("Sandor", "EUW", "true");
		assertEquals("Sandor", activity.getSupportActionBar().getTitle());
		assertNotNull(((LottieAnimationView) activity.findViewById(R.id.lotti)).getComposition());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.lotti).getVisibility());
		assertEquals("·Tier GOLD II", text(activity, R.id.rank_tv));
		assertEquals(R.drawable.gold, image(activity));
		assertEquals("·45% to next rank", text(activity, R.id.progress_tv));
		// Progress bars carry the whole-number part of each percentile, so 85.0 shows as 85.
		assertEquals("·You have a higher rank than 85.0% of all players.", text(activity, R.id.topRank_tv));
		assertEquals(85, progress(activity, R.id.progress_toprank));
		// The stub makes matches the sum of wins and losses, so 7 wins here means 13 losses, and 7
		// of 20 gives the 35.0% win-rate below.
		assertEquals("·7 wins out of 20 matches.", text(activity, R.id.wins_tv));
		assertEquals("·You have won more matches than 80.0% of all players.", text(activity, R.id.topWin_tv));
		assertEquals(80, progress(activity, R.id.progress_topwin));
		assertEquals("·Win-rate 35.0%", text(activity, R.id.winPercentage_tv));
		assertEquals("·Your win-rate is better than 75.0% of all players.", text(activity, R.id.topWinPercentage_tv));
		assertEquals(75, progress(activity, R.id.progress_topWinPercentage));
		assertEquals("·InGame Time 10h", text(activity, R.id.timePlayed_tv));
		assertEquals("·You have played more matches than 90.0% of all players.", text(activity, R.id.topMatchesPlayed_tv));
		assertEquals(90, progress(activity, R.id.progress_topMatchesPlayed));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.fab).getVisibility());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void grandmasterGetsItsOwnImageAndAFavoriteGetsNoAddButton() throws Exception
	{
		ProfileActivity activity = open("Yuna", "KR", "false");
		assertEquals("·Tier GRANDMASTER", text(activity, R.id.rank_tv));
		assertEquals(R.drawable.grandmaster, image(activity));
		// With the button extra "false" the add button is hidden or gone, so the test only
		// requires that it is not VISIBLE.
		assertTrue(activity.findViewById(R.id.fab).getVisibility() != View.VISIBLE);
	}

	@Test
	public void percentilesThatDoNotParseCountAsZero() throws Exception
	{
		// Orrin's row holds percentiles that do not parse, so each reads as 0.0; with no wins out
		// of 8, the win-rate is 0.0% too.
		ProfileActivity activity = open("Orrin", "EUW", "true");
		assertEquals("·You have a higher rank than 0.0% of all players.", text(activity, R.id.topRank_tv));
		assertEquals("·0 wins out of 8 matches.", text(activity, R.id.wins_tv));
		assertEquals("·Win-rate 0.0%", text(activity, R.id.winPercentage_tv));
	}

	@Test
	public void anUnknownPlayerOrAnUnreachableServiceClosesTheScreen() throws Exception
	{
		// The stub answers 404 for a name it does not know, and the screen closes with a toast.
		assertTrue(open("Nobody", "EUW", "true").isFinishing());
		assertEquals("User not found OR service temporarily unavailable!", ShadowToast.getTextOfLatestToast());

		// With the service stopped the connection itself fails; reset() clears the first toast so
		// the second assertion sees a new one.
		service.stop(0);
		ShadowToast.reset();
		assertTrue(open("Sandor", "EUW", "true").isFinishing());
		assertEquals("User not found OR service temporarily unavailable!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void addButtonAppendsTheFavoriteThatHomeThenLists() throws Exception
	{
		// Favorites are stored with a trailing space, and the new pair is appended after it in the
		// same form.
		setting("fav", "Kestrel NA ");
		ProfileActivity activity = open("Sandor", "EUW", "true");
		activity.findViewById(R.id.fab).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Profile added to favorites", text(activity, android.support.design.R.id.snackbar_text));
		assertEquals("Kestrel NA Sandor EUW ", PreferenceManager.getDefaultSharedPreferences(activity).getString("fav", null));
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("Sandor EUW", home.getListAdapter().getItem(1));
	}

	@Test
	public void aNameWithASpaceIsAddedOnceAndOpensFromHome() throws Exception
	{
		setting("fav", "Kestrel NA ");
		// A name containing a space must survive storage as one favorite, even though the stored
		// string is split into tokens on spaces.
		ProfileActivity activity = open("Sea Wren", "EUW", "true");
		assertEquals("·Tier PLATIN IV", text(activity, R.id.rank_tv));
		activity.findViewById(R.id.fab).performClick();
		// A second click must not store a duplicate: the home list still has only two pairs.
		activity.findViewById(R.id.fab).performClick();
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(2, home.getListAdapter().getCount());
		// Position 2 is the second favorite after the header row, and its intent carries the full
		// spaced name.
		home.getListView().performItemClick(null, 2, 0);
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals("Sea Wren", intent.getStringExtra("user"));
		assertEquals("EUW", intent.getStringExtra("server"));
	}

	@Test
	public void shareOpensAChooserNamingTheUserAndRank() throws Exception
	{
		ProfileActivity activity = open("Sandor", "EUW", "true");
		activity.findViewById(R.id.button_share).performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the share intent under EXTRA_INTENT; the text is passed as the failure
		// message so that a mismatch prints it.
		String text = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.startsWith("Sandor is already GOLD II on Teamfight Tactics."));
	}

	@Test
	public void upArrowGoesBack() throws Exception
	{
		ProfileActivity activity = open("Sandor", "EUW", "true");
		shadowOf(activity).clickMenuItem(android.R.id.home);
		assertTrue(activity.isFinishing());
	}
}

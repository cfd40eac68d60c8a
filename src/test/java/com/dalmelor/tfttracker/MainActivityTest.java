/*
 * Checks the home screen against favorites stored in the "fav" preference as space-separated name
 * and server tokens. Each test seeds that string and builds MainActivity. It then drives the list,
 * the header dialog, the rating bar or the search button, and inspects the adapter, the stored
 * preference or the next started intent.
 */
package com.dalmelor.tfttracker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RatingBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	private MainActivity start(String favorites)
	{
		// commit() writes synchronously, so the value is in place before the activity below reads
		// it while it is being created.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("fav", favorites).commit();
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void listsFavoritePairsAndDropsAnUnpairedToken()
	{
		// Five tokens make two pairs; the odd "Tobin" at the end has no server and yields no row.
		MainActivity activity = start("Sandor EUW Yuna KR Tobin");
		assertEquals(2, activity.getListAdapter().getCount());
		assertEquals("Sandor EUW", activity.getListAdapter().getItem(0));
		assertEquals("Yuna KR", activity.getListAdapter().getItem(1));
	}

	@Test
	public void tappingAFavoriteOpensItsProfileWithoutTheAddButton()
	{
		MainActivity activity = start("Sandor EUW Yuna KR ");
		ListView list = activity.getListView();
		// List position 2 lands on adapter item 1, Yuna KR, because position 0 is the header row.
		list.performItemClick(null, 2, 0);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(ProfileActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("Yuna", intent.getStringExtra("user"));
		assertEquals("KR", intent.getStringExtra("server"));
		assertEquals("false", intent.getStringExtra("button"));
	}

	@Test
	public void headerRowDeletesAllFavoritesOnlyOnYes()
	{
		MainActivity activity = start("Sandor EUW ");
		// Position 0 is the header row; answering its dialog with No must leave the single
		// favorite in place.
		activity.getListView().performItemClick(null, 0, 0);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Idling the main looper runs the work the dialog click posted before the adapter is
		// counted.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, activity.getListAdapter().getCount());

		activity.getListView().performItemClick(null, 0, 0);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Yes leaves an empty string rather than removing the key, and a freshly built activity
		// then lists nothing.
		assertEquals("", PreferenceManager.getDefaultSharedPreferences(activity).getString("fav", null));
		assertEquals(0, Robolectric.buildActivity(MainActivity.class).setup().get().getListAdapter().getCount());
	}

	@Test
	public void ratingOpensTheStorePageOfTheApp()
	{
		MainActivity activity = start("");
		((RatingBar) activity.findViewById(R.id.ratingBar)).setRating(2);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("market://details?id=com.dalmelor.tfttracker", intent.getDataString());
	}

	@Test
	public void searchButtonOpensTheSearch()
	{
		MainActivity activity = start("");
		((Button) activity.findViewById(R.id.btn_search)).performClick();
		assertEquals(SearchProfile.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}

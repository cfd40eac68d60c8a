/*
 * Drives the search screen: each test gets a freshly built SearchProfile, picks a server, types a
 * name and presses find, then checks the intent that was started or that none was.
 */
package com.dalmelor.tfttracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchProfileTest
{
	/**
	 * JUnit makes a new test instance per method, so every test starts from its own fresh
	 * activity.
	 */
	private final SearchProfile activity = Robolectric.buildActivity(SearchProfile.class).setup().get();

	/**
	 * Spinner entry 6 is the server whose code the profile intent carries as "KR"; this returns
	 * null when find starts nothing.
	 */
	private Intent find(String name)
	{
		((Spinner) activity.findViewById(R.id.spinner)).setSelection(6);
		((TextView) activity.findViewById(R.id.text_input)).setText(name);
		activity.findViewById(R.id.btn_find).performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void findOpensTheProfileWithTheServerCodeAndTheAddButton()
	{
		Intent intent = find("Yuna");
		assertEquals(ProfileActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("KR", intent.getStringExtra("server"));
		assertEquals("Yuna", intent.getStringExtra("user"));
		assertEquals("true", intent.getStringExtra("button"));
	}

	@Test
	public void aNameOfUnderThreeCharactersOpensNothing()
	{
		// A two-character name is below the three-character minimum, so nothing is started.
		assertNull(find("Yu"));
	}

	@Test
	public void upArrowGoesBack()
	{
		shadowOf(activity).clickMenuItem(android.R.id.home);
		assertTrue(activity.isFinishing());
	}
}

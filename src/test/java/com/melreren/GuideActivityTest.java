/*
 * Checks that getting through the guide ends on the main screen: the intent returned by
 * Screens.passGuide must name MainActivity as its component, between the usual Host setup and
 * teardown.
 */
package com.melreren;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.melreren.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {
	@Before
	public void setUp() throws Exception {
		Host.setUp();
	}

	@After
	public void tearDown() throws Exception {
		Host.tearDown();
	}

	@Test
	public void tapOnLastPageOpensMainScreen() {
		Intent next = Screens.passGuide();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
	}
}

package com.melreren;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.melreren.activity.MainActivity;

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

	@Test
	public void tapOnLastPageOpensMainScreen() {
		Intent next = Screens.passGuide();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
	}
}

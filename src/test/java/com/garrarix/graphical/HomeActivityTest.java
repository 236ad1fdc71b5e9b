package com.garrarix.graphical;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	@Test
	public void startsOnFunctionsAndDropdownShowsCalculator() {
		HomeActivity activity = Screens.home();
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.flContainer)
				instanceof FunctionsFragment);

		Screens.chooseMode(activity, 1);
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.flContainer)
				instanceof CalculatorFragment);
	}
}

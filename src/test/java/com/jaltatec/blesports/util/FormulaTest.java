/*
 * Checks Formula's maximum heart rate by age, the zone a rate falls in against that maximum, and
 * kcal for a heart-rate session and for steps.
 */
package com.jaltatec.blesports.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The heart-rate session's rules: zones by the age's maximum rate, kcal by gender. */
public class FormulaTest {

	@Test
	public void zonesEndAtTheirShareOfTheAgesMaximumAndKcalFollowsTheGender() {
		// 208 - 0.7 x 40 = 180: 50 % is 90 (still warm-up), 65 % is 117 and 85 % is 153 (each
		// the start of the next zone)
		int max40 = Formula.getMaxHeartRate(40);
		assertEquals(180, max40);
		int[] bpm = {90, 91, 116, 117, 152, 153};
		int[] zone = {0, 1, 1, 2, 2, 3};
		for (int i = 0; i < bpm.length; i++) {
			// Zones run 0 to 3; each boundary rate already belongs to the next zone.
			assertEquals("bpm " + bpm[i], zone[i], Formula.getSportsType(bpm[i], max40));
		}
		// a younger heart's maximum is higher: 117 is weight loss at 20 (194)
		assertEquals(194, Formula.getMaxHeartRate(20));
		assertEquals(1, Formula.getSportsType(117, Formula.getMaxHeartRate(20)));

		// women: (-20.4022 + 0.4472 x 155 - 0.1263 x 70 kg + 0.074 x 30) / 4.184 per minute
		assertEquals(10.108, Formula.getCalories(155, 70, 30, 60, 1), 0.001);
		// no gender but 0 (man) or 1 (woman) gives -1
		assertEquals(-1, Formula.getCalories(155, 70, 30, 60, 2), 0);
	}

	@Test
	public void stepKcalOfLargeTotalsDoNotWrap() {
		// 6.07 x 170 cm x 300000 steps x 65 kg / 1000000
		assertEquals(20122.05, Formula.getCalories(300000, 65, 170), 1e-6);
	}
}

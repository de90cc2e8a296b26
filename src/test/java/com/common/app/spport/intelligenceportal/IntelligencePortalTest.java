package com.common.app.spport.intelligenceportal;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** J65: the portal's back flag reads false while no portal object is set, even after setIsBack(true). */
public class IntelligencePortalTest {

	@Test
	public void backFlagIsFalseWithoutPortal() {
		IntelligencePortal portal = new IntelligencePortal();
		portal.setIsBack(true);
		assertFalse(portal.isBack());
	}
}

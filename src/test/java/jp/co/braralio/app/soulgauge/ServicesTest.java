/*
 * Drives the billing, Google Play Games and analytics paths through GameRenderer entry points.
 * Each test checks the engine log, the "Games" and "Analytics" logs, and the activities started.
 * Every test gets a freshly set-up activity. Purchases are refused unless a test enables them, and
 * @After turns them off again because InAppBilling keeps that setting in a static flag.
 */
package jp.co.braralio.app.soulgauge;

import static jp.co.braralio.app.soulgauge.SoulgaugeTest.engineLog;
import static jp.co.braralio.app.soulgauge.SoulgaugeTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.android.vending.billing.InAppBilling;
import com.google.android.gms.games.Games;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

	private soulgauge activity;

	@Before
	public void launch() {
		activity = Robolectric.buildActivity(soulgauge.class).setup().get();
	}

	@After
	public void unpaid() {
		InAppBilling.setPurchasesGoThroughForTest(false);
	}

	@Test
	public void purchasesAreRefusedByTheUnpaidStore() {
		GameRenderer.SelectItemBuy(1000, 3);
		idle();
		GameRenderer.SelectItemBuy(250, 4);
		idle();
		// Each refused purchase reports code 1 (USER_CANCELED) under its own item index, in call
		// order.
		assertTrue(engineLog().contains("nativeItemResult(3, 1)\nnativeItemResult(4, 1)"));
	}

	@Test
	public void consumeAcceptsAnOrderOnce() {
		GameRenderer.OnConsumeCommit("unknown-order", 5);
		idle();
		// An order that was never issued gives 8 (ITEM_NOT_OWNED).
		assertTrue(engineLog().contains("nativeItemResult(5, 8)"));

		InAppBilling.setPurchasesGoThroughForTest(true);
		GameRenderer.OnItemBuy(1001, 6);
		idle();
		GameRenderer.OnConsumeCommit(activity.OrderID, 7);
		idle();
		GameRenderer.OnConsumeCommit(activity.OrderID, 8);
		idle();
		// The first consume of the issued order gives 0 and the second gives 8, because consume
		// removes the order once it accepts it.
		assertTrue(engineLog().contains("nativeItemResult(6, 0)\nnativeItemResult(7, 0)\nnativeItemResult(8, 8)"));
	}

	@Test
	public void achievementsNeedGoogleSignIn() {
		GameRenderer.OnGooglePlayUnLockAchievements(1);
		GameRenderer.OnGooglePlayOpenAchievements();
		idle();
		// Before sign-in, neither the unlock nor the achievements screen reaches Games: nothing is
		// logged and no activity starts.
		assertEquals("", SoulgaugeTest.log("Games"));
		assertNull(shadowOf(activity).getNextStartedActivity());

		// Once OnGoogleLoginSet(1) is handled, the same two calls log the unlock and start the
		// achievements intent.
		GameRenderer.OnGoogleLoginSet(1);
		idle();
		GameRenderer.OnGooglePlayUnLockAchievements(1);
		GameRenderer.OnGooglePlayOpenAchievements();
		idle();
		assertTrue(SoulgaugeTest.log("Games").startsWith("unlock achievement_placeholder_1\n"));
		assertEquals(Games.Achievements.ACTION_SHOW_ACHIEVEMENTS,
				shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
	}

	@Test
	public void metapsLogPicksTheTrackCall() {
		GameRenderer.OnMetapsLog("gem", "pack", 120, 1);
		GameRenderer.OnMetapsLog("gem", "pack", 120, 2);
		GameRenderer.OnMetapsLog("gem", "pack", 120, 3);
		GameRenderer.OnMetapsLog("gem", "pack", 0, 1);
		// Type 1 maps to trackPurchase, 2 to trackSpend and 3 to trackEvent with the value. A
		// value of 0 selects the two-argument trackEvent. trackPurchase puts the price before
		// "pack".
		assertEquals("trackPurchase gem 120 pack\ntrackSpend gem pack 120\ntrackEvent gem pack 120\ntrackEvent gem pack\n",
				SoulgaugeTest.log("Analytics"));
	}
}

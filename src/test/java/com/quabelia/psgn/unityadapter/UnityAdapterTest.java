/*
 * Tests the adapter's non-expansion calls: startup properties and debug logging, icon and dialog
 * actions, player, friends and generic data, game data, licence, subscriptions, purchases and
 * activity counting. Each test builds the game activity, then creates the adapter with start().
 * The adapter answers through UnityMessages callbacks whose argument holds a result id and a task
 * id. The result helper splits these apart, and the id is used to read values from the adapter's
 * stored result.
 */
package com.quabelia.psgn.unityadapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.os.Bundle;

import com.quabelia.psgn.PSGN;
import com.quabelia.psgn.PSGNConst;
import com.unity3d.player.UnityMessages;
import com.unity3d.player.UnityPlayerActivity;

import java.lang.reflect.Field;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UnityAdapterTest {

    private UnityAdapter adapter;

    @Before
    public void startGame() {
        // Only the activity is built here. The adapter is left to start() so a test can change the
        // package meta-data before the adapter reads it.
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
    }

    private UnityAdapter start() {
        adapter = new UnityAdapter("PSGNCallbacks");
        return adapter;
    }

    /** The result id of the last callback of that name, checking that it carries taskId. */
    static long result(String callback, String taskId) throws Exception {
        // The split limit of 2 keeps an empty task id: "5 " splits into "5" and "". A message with
        // no space would make index 1 fail.
        String[] idAndTask = UnityMessages.await(callback, 0).split(" ", 2);
        assertEquals(taskId, idAndTask[1]);
        return Long.parseLong(idAndTask[0]);
    }

    /** Whether the adapter's verbose log tells the result of that callback. */
    private static boolean loggedResult(String callback) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityAdapter.TAG)) {
            // Verbose result logs start with the callback name followed by "[", for example
            // "onInit[...".
            if (item.msg.startsWith(callback + "[")) {
                return true;
            }
        }
        return false;
    }

    /**
     * A one-entry map used as the action data argument for doAction and getData.
     */
    private static HashMap<String, Object> data(String key, Object value) {
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put(key, value);
        return data;
    }

    @Test
    public void startWithDebugMetaDataSetsTestModeAndLogsVerbosely() throws Exception {
        // Changes the installed package's meta-data in place, so the adapter constructed
        // afterwards sees DEBUG set to 1.
        ApplicationInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).applicationInfo;
        info.metaData = new Bundle();
        info.metaData.putInt("com.quabelia.psgn.DEBUG", 1);
        JSONObject properties = new JSONObject(start().getProperties());
        assertEquals("1", properties.getString(PSGNConst.PROPERTY_TEST_MODE));
        assertEquals(PSGNConst.PROPERTY_VALUE_ICON_SHOW, properties.getString(PSGNConst.PROPERTY_ICON));
        assertTrue(loggedResult("onInit"));
        assertTrue(adapter.getResultMapValue(result("onInit", ""), PSGNConst.HASH_VALUES_PROPERTIES).toString().contains("test_mode"));
        String player = (String) adapter.getResultMapValue(result("onUserChanged", ""), PSGNConst.HASH_VALUES_PLAYER_DATA);
        // With debug on, a guest player whose id starts with "guest-" is reported through
        // onUserChanged.
        assertTrue(new JSONObject(player).getString(PSGNConst.DATA_PLAYER_ID).startsWith("guest-"));
    }

    @Test
    public void startWithoutDebugMetaDataLeavesTestModeOut() throws Exception {
        assertFalse(new JSONObject(start().getProperties()).has(PSGNConst.PROPERTY_TEST_MODE));
        result("onInit", "");
        // Without the meta-data, the onInit result is still sent, but no verbose line is logged
        // for it.
        assertFalse(loggedResult("onInit"));
    }

    @Test
    public void iconSwitchesAndNetworkScreensOpenAndClose() throws Exception {
        start().showIcon(false);
        assertEquals(PSGNConst.PROPERTY_VALUE_ICON_HIDE, new JSONObject(adapter.getProperties()).getString(PSGNConst.PROPERTY_ICON));
        adapter.showIcon(true);
        assertEquals(PSGNConst.PROPERTY_VALUE_ICON_SHOW, new JSONObject(adapter.getProperties()).getString(PSGNConst.PROPERTY_ICON));

        assertTrue(adapter.doAction("PSGN_LEADERBOARD"));
        assertEquals("PSGN_LEADERBOARD", adapter.getResultMapValue(result("onDialogOpened", ""), PSGNConst.HASH_VALUES_ACTION));
        assertTrue(adapter.doAction("PSGN_ACHIEVEMENTS", data("page", 2)));
        assertEquals("PSGN_ACHIEVEMENTS", adapter.getResultMapValue(result("onDialogClosed", ""), PSGNConst.HASH_VALUES_ACTION));
        assertTrue(adapter.doAction("PSGN_LEADERBOARD", data("page", 2), "t1"));
        assertEquals("t1", adapter.getResultMapValue(result("onDialogOpened", ""), PSGNConst.HASH_VALUES_TASK_ID));
        assertEquals("t1", adapter.getResultMapValue(result("onDialogClosed", ""), PSGNConst.HASH_VALUES_TASK_ID));
    }

    @Test
    public void playerFriendsAndGenericDataAreReadBack() throws Exception {
        start().getCurrentPlayerData("t1");
        String player = adapter.getResultJson(result("onCurrentPlayerData", "t1"));
        String playerId = new JSONObject(player).getString(PSGNConst.DATA_PLAYER_ID);
        adapter.getPlayerData(playerId, "t2");
        assertEquals(player, adapter.getResultJson(result("onPlayerData", "t2")));
        adapter.getPlayerData("someone-else", "t3");
        // Asking for any player other than the current one is expected to fail with
        // onPlayerDataError.
        result("onPlayerDataError", "t3");
        adapter.getFriendsData("t4");
        assertEquals("{\"friends\":[]}", adapter.getResultJson(result("onFriendsData", "t4")));

        adapter.getData(PSGNConst.PSGN_PLAYER, "t5");
        long id = result("onData", "t5");
        assertEquals(player, adapter.getResultMapValue(id, PSGNConst.HASH_VALUES_PLAYER_DATA));
        // Clearing the result drops its stored values, so reading the same id afterwards gives
        // null.
        adapter.clearResult(id);
        assertNull(adapter.getResultMapValue(id, PSGNConst.HASH_VALUES_PLAYER_DATA));
        adapter.getData("PSGN_UNKNOWN", data("x", 1), "t6");
        // An unknown data name fails, and the error text names it.
        assertTrue(adapter.getResultMapValue(result("onDataError", "t6"), PSGNConst.HASH_VALUES_ERROR).toString().contains("PSGN_UNKNOWN"));
    }

    @Test
    public void gamePlayerDataIsKeptLocallyAndRemotely() throws Exception {
        assertTrue(start().setGamePlayerData("{\"level\":3}"));
        assertEquals("{\"level\":3}", adapter.getGamePlayerData());
        // Text that is not JSON is refused and leaves the stored game data unchanged.
        assertFalse(adapter.setGamePlayerData("not json"));
        assertEquals("{\"level\":3}", adapter.getGamePlayerData());
        adapter.getRemoteGamePlayerData("t4");
        assertEquals("{\"level\":3}", adapter.getResultJson(result("onRemoteGamePlayerData", "t4")));
    }

    @Test
    public void licenceCheckIsRefused() throws Exception {
        start().checkLicense("t5");
        // The licence check is expected to fail in every case here.
        result("onLicenseError", "t5");
    }

    @Test
    public void subscriptionsAreReadBack() throws Exception {
        start().getSubscriptions();
        assertEquals("[]", adapter.getResultSubscriptions(result("onSubscriptions", "")));
    }

    @Test
    public void purchasesFailUnlessTheStoreIsPaid() throws Exception {
        start().doAction(PSGNConst.PSGN_PURCHASE, data(PSGNConst.DATA_PRODUCT_ID, "gold"), "t7");
        // While the store flag is false, a purchase fails with onBillingError carrying the product
        // id. A restore lists nothing.
        assertEquals("gold", adapter.getResultMapValue(result("onBillingError", ""), PSGNConst.DATA_PRODUCT_ID));
        adapter.doAction(PSGNConst.PSGN_RESTORE);
        assertEquals("[]", adapter.getResultMapValue(result("onBillingRestore", ""), PSGNConst.HASH_VALUES_RESTORED));

        // Sets the private static store flag by reflection so the paid path can be exercised.
        Field paid = PSGN.class.getDeclaredField("sStorePaid");
        paid.setAccessible(true);
        paid.set(null, true);
        try {
            adapter.doAction(PSGNConst.PSGN_PURCHASE, data(PSGNConst.DATA_PRODUCT_ID, "gold"), "t8");
            assertEquals("t8", adapter.getResultMapValue(result("onBillingSuccess", ""), PSGNConst.HASH_VALUES_TASK_ID));
            adapter.getSubscriptions();
            // After a paid purchase, the product appears in the subscription list.
            assertEquals("[\"gold\"]", adapter.getResultSubscriptions(result("onSubscriptions", "")));
        } finally {
            // Runs even when an assertion fails, so the flag always returns to false.
            paid.set(null, false);
        }
    }

    @Test
    public void facebookIsNotConnectedAndActivitiesAreCounted() {
        assertFalse(start().isFacebookConnected());
        adapter.onResume();
        String resumed = ShadowLog.getLogsForTag("PSGN").get(0).msg;
        adapter.onPause();
        String paused = ShadowLog.getLogsForTag("PSGN").get(1).msg;
        // Takes the number after the last space: "running activities: 2" gives 2, so the pause
        // line must read "running activities: 1".
        int count = Integer.parseInt(resumed.substring(resumed.lastIndexOf(' ') + 1));
        assertEquals("running activities: " + (count - 1), paused);
    }
}

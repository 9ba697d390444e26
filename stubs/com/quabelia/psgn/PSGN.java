/*
 * Working replacement for the PSGN game-network SDK (no registry serves it), with the members that
 * UnityAdapter calls. Properties, listeners, the activity count and the game player data are kept
 * for real, the data and the guest player's id on the device. The game server, the store, the
 * licence server and Facebook sign-in can't be had and are plain stand-ins:
 * - sign-in: init signs in a guest player, whose id is made once on the device;
 * - game server: knows the guest player alone, who has no friends, and answers the game player data
 *   last set;
 * - store: answers unpaid (a purchase fails, a restore restores nothing); only test code switches it
 *   to paid;
 * - licence server: always refuses;
 * - Facebook: nobody is signed in;
 * - network screens (any other action) can't be shown: they open and close at once.
 */
package com.quabelia.psgn;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Collections;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PSGN {

    private static final String TAG = "PSGN";
    private static final String PREFERENCES = "com.quabelia.psgn";
    private static final String PREF_GUEST_ID = "guest_id";
    private static final String PREF_GAME_PLAYER_DATA = "game_player_data";
    private static final String PREF_SUBSCRIPTIONS = "subscriptions";

    private static final JSONObject sProperties = new JSONObject();
    private static Context sContext;
    private static int sActivityCount;
    private static PSGNBillingInterface sBilling;
    private static PSGNHandler sUserChangeHandler;
    private static PSGNHandler sDialogOpenedHandler;
    private static PSGNHandler sDialogClosedHandler;
    /** The store stand-in answers unpaid; nothing in the program sets this, only test code may. */
    private static boolean sStorePaid = false;

    private PSGN() {
    }

    public static void setProperty(String key, String value, Activity activity) {
        remember(activity);
        try {
            sProperties.put(key, value);
        } catch (JSONException e) {
            Log.w(TAG, "Property not set: " + e.getMessage());
        }
    }

    public static JSONObject getProperties() {
        return sProperties;
    }

    public static void setBilling(PSGNBillingInterface billing) {
        sBilling = billing;
    }

    public static void setUserChangeHandler(PSGNHandler handler) {
        sUserChangeHandler = handler;
    }

    public static void setDialogOpenedHandler(PSGNHandler handler) {
        sDialogOpenedHandler = handler;
    }

    public static void setDialogClosedHandler(PSGNHandler handler) {
        sDialogClosedHandler = handler;
    }

    /** Completes with the properties, then signs in the device's guest player. */
    public static void init(Activity activity, PSGNHandler handler) {
        remember(activity);
        handler.onComplete(values(PSGNConst.HASH_VALUES_PROPERTIES, sProperties.toString()));
        if (sUserChangeHandler != null) {
            sUserChangeHandler.onComplete(values(PSGNConst.HASH_VALUES_PLAYER_DATA, currentPlayer()));
        }
    }

    public static void doAction(String action) {
        doAction(action, null, null);
    }

    public static void doAction(String action, HashMap<String, Object> data) {
        doAction(action, data, null);
    }

    public static void doAction(String action, HashMap<String, Object> data, String taskId) {
        HashMap<String, Object> values = values(PSGNConst.HASH_VALUES_ACTION, action);
        values.put(PSGNConst.HASH_VALUES_TASK_ID, taskId);
        if (PSGNConst.PSGN_SHOW_ICON.equals(action)) {
            setProperty(PSGNConst.PROPERTY_ICON, PSGNConst.PROPERTY_VALUE_ICON_SHOW, null);
        } else if (PSGNConst.PSGN_HIDE_ICON.equals(action)) {
            setProperty(PSGNConst.PROPERTY_ICON, PSGNConst.PROPERTY_VALUE_ICON_HIDE, null);
        } else if (PSGNConst.PSGN_PURCHASE.equals(action)) {
            Object product = data == null ? null : data.get(PSGNConst.DATA_PRODUCT_ID);
            values.put(PSGNConst.DATA_PRODUCT_ID, product);
            if (sStorePaid) {
                JSONArray subscriptions = subscriptions().put(String.valueOf(product));
                preferences().edit().putString(PREF_SUBSCRIPTIONS, subscriptions.toString()).commit();
                sBilling.onSuccess(values);
            } else {
                values.put(PSGNConst.HASH_VALUES_ERROR, "The store declined the payment for " + product);
                sBilling.onFail(values);
            }
        } else if (PSGNConst.PSGN_RESTORE.equals(action)) {
            values.put(PSGNConst.HASH_VALUES_RESTORED, subscriptions().toString());
            sBilling.onRestore(values);
        } else {
            sDialogOpenedHandler.onComplete(values);
            sDialogClosedHandler.onComplete(values);
        }
    }

    public static void incrementActivity(Activity activity) {
        remember(activity);
        Log.d(TAG, "running activities: " + (++sActivityCount));
    }

    public static void decrementActivity(Activity activity) {
        remember(activity);
        Log.d(TAG, "running activities: " + (--sActivityCount));
    }

    public static void getData(String action, PSGNHandler handler) {
        getData(action, null, handler);
    }

    /** The game server's stand-in. */
    public static void getData(String action, HashMap<String, Object> data, PSGNHandler handler) {
        Object playerId = data == null ? null : data.get(PSGNConst.DATA_PLAYER_ID);
        if (PSGNConst.PSGN_PLAYER.equals(action) && (playerId == null || playerId.equals(guestId()))) {
            handler.onComplete(values(PSGNConst.HASH_VALUES_PLAYER_DATA, currentPlayer()));
        } else if (PSGNConst.PSGN_PLAYER.equals(action)) {
            handler.onFail(values(PSGNConst.HASH_VALUES_ERROR, "Unknown player " + playerId));
        } else if (PSGNConst.PSGN_FRIENDS.equals(action)) {
            JSONObject friends = new JSONObject(Collections.singletonMap("friends", new JSONArray()));
            handler.onComplete(values(PSGNConst.HASH_VALUES_FRIEND_DATA, friends));
        } else if (PSGNConst.PSGN_GET_SUBSCRIPTIONS.equals(action)) {
            handler.onComplete(values(PSGNConst.HASH_VALUES_SUBSCRIPTIONS, subscriptions().toString()));
        } else {
            handler.onFail(values(PSGNConst.HASH_VALUES_ERROR, "Unknown action " + action));
        }
    }

    public static void setGamePlayerData(JSONObject data) {
        preferences().edit().putString(PREF_GAME_PLAYER_DATA, data.toString()).commit();
    }

    public static JSONObject getGamePlayerData() {
        try {
            return new JSONObject(preferences().getString(PREF_GAME_PLAYER_DATA, "{}"));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /** The game server's stand-in answers the game player data last set. */
    public static void getRemoteGamePlayerData(PSGNHandler handler) {
        handler.onComplete(values(PSGNConst.HASH_VALUES_PLAYER_DATA, getGamePlayerData()));
    }

    /** The licence server's stand-in always refuses. */
    public static void checkLicense(PSGNHandler handler) {
        handler.onFail(values(PSGNConst.HASH_VALUES_ERROR, "The licence server refused the licence"));
    }

    public static boolean fbConnected() {
        return false;
    }

    private static void remember(Activity activity) {
        if (activity != null) {
            sContext = activity.getApplicationContext();
        }
    }

    private static SharedPreferences preferences() {
        return sContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    private static HashMap<String, Object> values(String key, Object value) {
        HashMap<String, Object> values = new HashMap<String, Object>();
        values.put(key, value);
        return values;
    }

    /** The guest player's id, made once on the device and kept there. */
    private static String guestId() {
        String guestId = preferences().getString(PREF_GUEST_ID, null);
        if (guestId == null) {
            guestId = "guest-" + UUID.randomUUID();
            preferences().edit().putString(PREF_GUEST_ID, guestId).commit();
        }
        return guestId;
    }

    private static JSONObject currentPlayer() {
        HashMap<String, Object> player = values(PSGNConst.DATA_PLAYER_ID, guestId());
        player.put("name", "Guest");
        return new JSONObject(player);
    }

    private static JSONArray subscriptions() {
        try {
            return new JSONArray(preferences().getString(PREF_SUBSCRIPTIONS, "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }
}

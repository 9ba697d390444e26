/*
 * Bridges a Unity game to the PSGN SDK: the constructor configures PSGN from manifest meta-data
 * and registers handlers, and the other methods forward calls into PSGN or ExpansionUtils, some of
 * them on the UI thread. Asynchronous outcomes are not passed to Unity directly. Each one is
 * stored in _resultMap under a fresh numeric id, and UnitySendMessage carries only that id, plus a
 * task id where one is given. The Unity side then pulls the data out with the getResult*,
 * getReceived* and getResultMapValue accessors, and entries stay in the map until clearResult
 * removes them. Expansion lists from receivers are also merged into _knownServerExpansions, which
 * findExpansion falls back on.
 */
package com.quabelia.psgn.unityadapter;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;

import com.quabelia.psgn.PSGN;
import com.quabelia.psgn.PSGNBillingInterface;
import com.quabelia.psgn.PSGNConst;
import com.quabelia.psgn.PSGNHandler;
import com.quabelia.psgn.expansion.ExpansionReceiver;
import com.quabelia.psgn.expansion.ExpansionUtils;
import com.quabelia.psgn.expansion.PSGNExpansion;
import com.quabelia.psgn.expansion.URLDownloader;
import com.quabelia.psgn.expansion.Usage;
import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements PSGNBillingInterface so that PSGN.setBilling(this) in the constructor routes billing
 * outcomes to onCancel, onFail, onRestore and onSuccess below.
 */
public class UnityAdapter implements PSGNBillingInterface {

    /**
     * Starts as true so the lookup of the DEBUG meta-data key is itself logged. The constructor
     * then sets it to whether that value equals "1", and LogD checks it.
     */
    private boolean             _verbose = true;

    /**
     * Pre-incremented in storeResult, so the first stored result gets id 1. Id -1 is reserved to
     * mean that nothing was stored.
     */
    private int                 _messageCounter = 0;
    /**
     * Guards the counter increment and the map insert as one step, so each id is unique and is
     * already in the map when storeResult returns it.
     */
    private final Object        _messageLock = new Object();
    /**
     * The synchronized wrapper makes single get, put and remove calls atomic when callbacks and
     * Unity calls run on different threads. The values are HashMap copies, JSONObjects or
     * PSGNExpansion arrays, and the accessors check the type before casting.
     */
    private final Map<Long, Object> _resultMap = Collections.synchronizedMap(new HashMap<Long, Object>());

    /**
     * Name of the Unity GameObject that receives every UnitySendMessage call; it is set once in
     * the constructor.
     */
    private String              _callbackObjName;
    /**
     * Cache of expansions reported by receivers, holding at most one entry per expansion ID, as
     * kept by UpdateKnownServerExpansions.
     */
    private ArrayList<PSGNExpansion> _knownServerExpansions = new ArrayList<PSGNExpansion>();

    static final String TAG = "QuabeLiaAndroidCallbacks";

    /**
     * The parameter shadows the static TAG. Messages are logged only while _verbose is true.
     */
    private void LogD(String TAG, String msg) {
        if (_verbose) Log.d(TAG, msg);
    }

    /**
     * Order matters here: billing, properties and the three event handlers are all set before
     * PSGN.init is called, so init runs with them in place. These handlers report with an empty
     * task id.
     */
    public UnityAdapter(String callbackObjName) {
        _callbackObjName = callbackObjName;

        PSGN.setBilling(this);

        // getMetaData returns "" instead of null for a missing key, so equals cannot throw here.
        String gxDebug = this.getMetaData("DEBUG");
        _verbose = gxDebug.equals("1");
        // In verbose mode the raw DEBUG value and the platform id are passed to PSGN, and test
        // mode is set to "1". Otherwise test mode is explicitly set to null.
        if (_verbose) {
            PSGN.setProperty("GXDEBUG", gxDebug, UnityPlayer.currentActivity);
            PSGN.setProperty("platform_id", this.getMetaData("PLATFORM_ID"), UnityPlayer.currentActivity);
            PSGN.setProperty(PSGNConst.PROPERTY_TEST_MODE, "1", UnityPlayer.currentActivity);
        } else {
            PSGN.setProperty(PSGNConst.PROPERTY_TEST_MODE, null, UnityPlayer.currentActivity);
        }

        // Any of these keys missing from the manifest is passed to PSGN as an empty string.
        PSGN.setProperty(PSGNConst.PROPERTY_PLAY_MARKET_PUB_KEY, this.getMetaData("MARKET_PUB_KEY"), UnityPlayer.currentActivity);
        PSGN.setProperty(PSGNConst.PROPERTY_ICON_GRAVITY, this.getMetaData("GRAVITY"), UnityPlayer.currentActivity);
        PSGN.setProperty(PSGNConst.PROPERTY_ICON, PSGNConst.PROPERTY_VALUE_ICON_SHOW, UnityPlayer.currentActivity);
        PSGN.setProperty(PSGNConst.PROPERTY_SECRET_KEY, this.getMetaData("SECRET_KEY"), UnityPlayer.currentActivity);

        PSGN.setUserChangeHandler(new PSGNHandler() {

            @Override
            public void onComplete(HashMap<String, Object> values) {
                reportResult("onUserChanged", values);
            }

            @Override
            public void onFail(HashMap<String, Object> values) {
                reportResult("onUserChangedError", values);
            }
        });

        PSGN.setDialogClosedHandler(new PSGNHandler() {

            @Override
            public void onComplete(HashMap<String, Object> values) {
                reportResult("onDialogClosed", values);
            }

            @Override
            public void onFail(HashMap<String, Object> values) {
                reportResult("onDialogClosedError", values);
            }
        });

        PSGN.setDialogOpenedHandler(new PSGNHandler() {

            @Override
            public void onComplete(HashMap<String, Object> values) {
                reportResult("onDialogOpened", values);
            }

            @Override
            public void onFail(HashMap<String, Object> values) {
                reportResult("onDialogOpenedError", values);
            }
        });

        // The init outcome reaches Unity as onInit or onInitError, with the result id and an empty
        // task id.
        PSGN.init(UnityPlayer.currentActivity, new PSGNHandler() {

            @Override
            public void onComplete(HashMap<String, Object> values) {
                reportResult("onInit", values);
            }

            @Override
            public void onFail(HashMap<String, Object> values) {
                reportResult("onInitError", values);
            }
        });
    }

    /**
     * Prefixes the id, so "DEBUG" is read as "com.quabelia.psgn.DEBUG" from the application's
     * meta-data bundle. Any exception, including the one thrown when the app has no meta-data
     * bundle, is caught, and "" is returned.
     */
    private String getMetaData(String metadataId)
    {
        String metadataFullName = "com.quabelia.psgn." + metadataId;
        String displayData = "";

        try {
            PackageManager manager = UnityPlayer.currentActivity.getPackageManager();
            ApplicationInfo info = manager.getApplicationInfo(UnityPlayer.currentActivity.getPackageName(), PackageManager.GET_META_DATA);
            Bundle aBundle = info.metaData;
            if (aBundle.containsKey(metadataFullName)) {
                Object obj = aBundle.get(metadataFullName);
                // String concatenation turns non-string meta-data into text, so an integer 1 in
                // the manifest becomes "1" and matches the DEBUG check.
                displayData = "" + obj;
                LogD(TAG, "Loaded key [" + metadataFullName + "] = " + displayData);
            }
        } catch (Exception e) {
            LogD(TAG, "Failed to get [" + metadataFullName + "]:\n" + metadataFullName);
        }

        return displayData;
    }

    /**
     * The SDK call is posted to the UI thread, so the icon changes after this method returns.
     */
    public void showIcon(final boolean show) {
        UnityPlayer.currentActivity.runOnUiThread( new Runnable() {
            public void run() {
                if (show) {
                    PSGN.doAction(PSGNConst.PSGN_SHOW_ICON);
                } else {
                    PSGN.doAction(PSGNConst.PSGN_HIDE_ICON);
                }
            }
        });
    }

    /**
     * Logs under its own tag and bypasses the _verbose check.
     */
    public void logProperties() {
        Log.d( "Get Properties", PSGN.getProperties().toString() );
    }
    public String getProperties() {
        return PSGN.getProperties().toString();
    }

    /**
     * Returns true at once, before the action has run on the UI thread, so the value says nothing
     * about whether the action succeeded. The two overloads below behave the same way.
     */
    public boolean doAction(final String action) {
        UnityPlayer.currentActivity.runOnUiThread( new Runnable() {
            public void run() {
                PSGN.doAction(action);
            }
        });
        return true;
    }

    public boolean doAction(final String action, final HashMap<String, Object> data) {
        UnityPlayer.currentActivity.runOnUiThread( new Runnable() {
            public void run() {
                PSGN.doAction(action, data);
            }
        });
        return true;
    }

    public boolean doAction(final String action, final HashMap<String, Object> data, final String taskId) {
        UnityPlayer.currentActivity.runOnUiThread( new Runnable() {
            public void run() {
                PSGN.doAction(action, data, taskId);
            }
        });
        return true;
    }

    /**
     * Paired with onPause. The host should call both from the activity lifecycle so PSGN's count
     * of increments and decrements stays balanced.
     */
    public void onResume() {
        PSGN.incrementActivity(UnityPlayer.currentActivity);
    }

    public void onPause() {
        PSGN.decrementActivity(UnityPlayer.currentActivity);
    }

    /**
     * On success, only the JSONObject under HASH_VALUES_PLAYER_DATA is stored, so Unity reads it
     * with getResultJson. On failure the whole values map is copied, so Unity reads it with
     * getResultMapValue.
     */
    public void getCurrentPlayerData(final String taskId) {
        PSGN.getData(PSGNConst.PSGN_PLAYER, new PSGNHandler() {

            @Override
            public void onComplete(HashMap<String, Object> values) {
                JSONObject playerData = (JSONObject) values.get(PSGNConst.HASH_VALUES_PLAYER_DATA);
                reportResult("onCurrentPlayerData", playerData, taskId);
            }

            @Override
            public void onFail(HashMap<String, Object> values) {
                reportResult("onCurrentPlayerDataError", values, taskId);
            }
        });
    }

    /**
     * Same pattern as getCurrentPlayerData, but reads HASH_VALUES_FRIEND_DATA from the success
     * values.
     */
    public void getFriendsData(final String taskId) {
        PSGN.getData(PSGNConst.PSGN_FRIENDS, new PSGNHandler() {

            @Override
            public void onComplete(HashMap<String, Object> values) {
                JSONObject friendsData = (JSONObject) values.get(PSGNConst.HASH_VALUES_FRIEND_DATA);
                reportResult("onFriendsData", friendsData, taskId);
            }

            @Override
            public void onFail(HashMap<String, Object> values) {
                reportResult("onFriendsDataError", values, taskId);
            }
        });
    }

    /**
     * Requests a specific player by placing the id under DATA_PLAYER_ID in the request map.
     */
    public void getPlayerData(String playerId, final String taskId) {
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put(PSGNConst.DATA_PLAYER_ID, playerId);
        PSGN.getData(PSGNConst.PSGN_PLAYER, data, new PSGNHandler() {

            @Override
            public void onComplete(HashMap<String, Object> values) {
                JSONObject playerData = (JSONObject) values.get(PSGNConst.HASH_VALUES_PLAYER_DATA);
                reportResult("onPlayerData", playerData, taskId);
            }

            @Override
            public void onFail(HashMap<String, Object> values) {
                reportResult("onPlayerDataError", values, taskId);
            }
        });
    }

    /**
     * Generic request. Both outcomes store the full values map, read back with getResultMapValue.
     */
    public void getData(final String action, final String taskId) {
        PSGN.getData(action, new PSGNHandler() {

            @Override
            public void onComplete(HashMap<String, Object> values) {
                reportResult("onData", values, taskId);
            }

            @Override
            public void onFail(HashMap<String, Object> values) {
                reportResult("onDataError", values, taskId);
            }
        });
    }

    /**
     * Same as the overload above, but also passes request data to PSGN.
     */
    public void getData(final String action, final HashMap<String, Object> data, final String taskId) {
        PSGN.getData(action, data, new PSGNHandler() {

            @Override
            public void onComplete(HashMap<String, Object> values) {
                reportResult("onData", values, taskId);
            }

            @Override
            public void onFail(HashMap<String, Object> values) {
                reportResult("onDataError", values, taskId);
            }

        });
    }

    /**
     * Returns false on malformed JSON, and in that case PSGN.setGamePlayerData is never called.
     * For example, "{\"level\":3}" is accepted and returns true.
     */
    public boolean setGamePlayerData(String data) {
        boolean success = false;
        try {
            JSONObject gameData = new JSONObject(data);
            PSGN.setGamePlayerData(gameData);
            success = true;
        } catch (JSONException e) {
            success = false;
        }

        return success;
    }

    /**
     * Synchronous: returns the local data as a JSON string.
     */
    public String getGamePlayerData() {
        JSONObject data = PSGN.getGamePlayerData();
        return data.toString();
    }

    /**
     * The remote success payload is taken from HASH_VALUES_PLAYER_DATA and stored as a JSONObject,
     * the same as for getCurrentPlayerData.
     */
    public void getRemoteGamePlayerData(final String taskId) {
        PSGN.getRemoteGamePlayerData(new PSGNHandler() {

            @Override
            public void onComplete(HashMap<String, Object> values) {
                JSONObject playerData = (JSONObject) values.get(PSGNConst.HASH_VALUES_PLAYER_DATA);
                reportResult("onRemoteGamePlayerData", playerData, taskId);
            }

            @Override
            public void onFail(HashMap<String, Object> values) {
                reportResult("onRemoteGamePlayerDataError", values, taskId);
            }
        });
    }

    /**
     * A passing check is reported as onLicensePass and a failure as onLicenseError, both with the
     * task id.
     */
    public void checkLicense(final String taskId) {
        PSGN.checkLicense(new PSGNHandler() {

            @Override
            public void onComplete(HashMap<String, Object> values) {
                reportResult("onLicensePass", values, taskId);
            }

            @Override
            public void onFail(HashMap<String, Object> values) {
                reportResult("onLicenseError", values, taskId);
            }
        });
    }

    /**
     * Sends no task id. Unity extracts the "subscriptions" entry with getResultSubscriptions,
     * which expects that entry to be a String.
     */
    public void getSubscriptions() {
        PSGN.getData( "PSGN_GET_SUBSCRIPTIONS", new HashMap<String, Object>(), new PSGNHandler() {

            @Override
            public void onComplete(HashMap<String, Object> values) {
                reportResult("onSubscriptions", values);
            }

            @Override
            public void onFail(HashMap<String, Object> values) {
                reportResult("onSubscriptionsError", values);
            }
        });
    }

    /**
     * The billing callbacks carry no task id, so Unity receives the result id followed by a
     * trailing space.
     */
    @Override
    public void onCancel(HashMap<String, Object> values) {
        reportResult("onBillingCancel", values);
    }

    @Override
    public void onFail(HashMap<String, Object> values) {
        reportResult("onBillingError", values);
    }

    @Override
    public void onRestore(HashMap<String, Object> values) {
        reportResult("onBillingRestore", values);
    }

    @Override
    public void onSuccess(HashMap<String, Object> values) {
        reportResult("onBillingSuccess", values);
    }

    public boolean isFacebookConnected() {
        return PSGN.fbConnected();
    }

    /**
     * Parses a decimal string, so "12" looks up ID 12, and non-numeric input throws
     * NumberFormatException. The local lookup does not try the server and uses a receiver that
     * ignores results. If nothing is found locally, the first cached server expansion with the
     * same ID is returned. Returns null if neither source has it.
     */
    public PSGNExpansion findExpansion(String expansionID) {
        int id = Integer.parseInt(expansionID);
        PSGNExpansion expansion = ExpansionUtils.getExpansion(UnityPlayer.currentActivity,
                                                              id, false, new ExpansionReceiver() {

                @Override
                public void receiveExpansions(PSGNExpansion[] expansions) { }

                @Override
                public void cantReceiveExpansions() { }
            });
        if (expansion == null) {
            if (_knownServerExpansions != null) {
                for (PSGNExpansion e : _knownServerExpansions) {
                    if (e.getExpansionID() == id) {
                        expansion = e;
                        break;
                    }
                }
            }
        }
        return expansion;
    }

    /**
     * Returns 0 when the id is unknown, was cleared, or holds something other than an expansion
     * array. Use it with getReceivedExpansion to walk a result from getLocalExpansions or a
     * receiver.
     */
    public int getReceivedExpansionsCount(long resultId) {
        int arraySize = 0;
        if ( _resultMap.containsKey(resultId) ) {
            Object result = _resultMap.get(resultId);
            if (result != null && result instanceof PSGNExpansion[]) {
                PSGNExpansion[] expansions = (PSGNExpansion[]) result;
                if (expansions != null) {
                    arraySize = expansions.length;
                }
            }
        }
        return arraySize;
    }

    /**
     * Returns null when the id does not hold an expansion array or when index is not below the
     * array length. For example, index 3 on a 3-element array gives null.
     */
    public PSGNExpansion getReceivedExpansion(long resultId, int index) {
        PSGNExpansion expansion = null;
        if ( _resultMap.containsKey(resultId) ) {
            Object result = _resultMap.get(resultId);
            if (result != null && result instanceof PSGNExpansion[]) {
                PSGNExpansion[] expansions = (PSGNExpansion[]) result;
                if (expansions != null && expansions.length > index) {
                    expansion = expansions[index];
                }
            }
        }
        return expansion;
    }

    /**
     * Asynchronous. On success the expansions are cached and stored, and onServerExpansions
     * carries only the result id. On failure onServerExpansionsError is sent with an empty
     * message.
     */
    public void getServerExpansions(String tags, boolean returnOnlyWithoutLocalCopy) {
        ExpansionUtils.getServerExpansions(UnityPlayer.currentActivity,
                                           tags,
                                           returnOnlyWithoutLocalCopy,
                                           new ExpansionReceiver() {

                @Override
                public void receiveExpansions(PSGNExpansion[] expansions) {
                    UpdateKnownServerExpansions(expansions);
                    long resultId = storeResult(expansions);
                    UnityPlayer.UnitySendMessage(_callbackObjName, "onServerExpansions", "" + resultId);
                }

                @Override
                public void cantReceiveExpansions() {
                    UnityPlayer.UnitySendMessage(_callbackObjName, "onServerExpansionsError", "");
                }
            });
    }

    /**
     * Synchronous, unlike the server variant: the array is stored and its id returned directly.
     * The result is -1 if ExpansionUtils returned null.
     */
    public long getLocalExpansions(String tags, boolean returnOnlyWithoutLocalCopy) {
        PSGNExpansion[] expansions = ExpansionUtils.getLocalExpansions(UnityPlayer.currentActivity,
                                                                       tags,
                                                                       returnOnlyWithoutLocalCopy);
        return storeResult(expansions);
    }

    public PSGNExpansion getLocalExpansion(String tags, String mainVersion, int patchVersion) {
        return ExpansionUtils.getLocalExpansion(UnityPlayer.currentActivity,
                                                tags,
                                                mainVersion,
                                                patchVersion);
    }

    /**
     * Returns whatever ExpansionUtils returns directly. Any expansions passed to the receiver are
     * cached, stored and announced through onExpansion with their result id.
     */
    public PSGNExpansion getExpansion(int expansionID, boolean tryLoadFromServer) {
        PSGNExpansion expansion = ExpansionUtils.getExpansion(UnityPlayer.currentActivity,
                                                              expansionID,
                                                              tryLoadFromServer,
                                                              new ExpansionReceiver() {

                @Override
                public void receiveExpansions(PSGNExpansion[] expansions) {
                    UpdateKnownServerExpansions(expansions);
                    long resultId = storeResult(expansions);
                    UnityPlayer.UnitySendMessage(_callbackObjName, "onExpansion", "" + resultId);
                }

                @Override
                public void cantReceiveExpansions() {
                    UnityPlayer.UnitySendMessage(_callbackObjName, "onExpansionError", "");
                }
            });
        return expansion;
    }

    /**
     * No receiver is involved, so this overload never sends a Unity message.
     */
    public PSGNExpansion getExpansion(String tags, String mainVersion, boolean allowReturnNull) {
        return ExpansionUtils.getExpansion(UnityPlayer.currentActivity,
                                           tags,
                                           mainVersion,
                                           allowReturnNull);
    }

    /**
     * Same reporting as the ID-based overload: onExpansion with a result id on receipt, or
     * onExpansionError with an empty message.
     */
    public PSGNExpansion getExpansion(String tags,
                                      String mainVersion,
                                      int patchVersion,
                                      boolean tryLoadFromServer) {
        PSGNExpansion expansion = ExpansionUtils.getExpansion(UnityPlayer.currentActivity,
                                                              tags,
                                                              mainVersion,
                                                              patchVersion,
                                                              tryLoadFromServer,
                                                              new ExpansionReceiver() {

                @Override
                public void receiveExpansions(PSGNExpansion[] expansions) {
                    UpdateKnownServerExpansions(expansions);
                    long resultId = storeResult(expansions);
                    UnityPlayer.UnitySendMessage(_callbackObjName, "onExpansion", "" + resultId);
                }

                @Override
                public void cantReceiveExpansions() {
                    UnityPlayer.UnitySendMessage(_callbackObjName, "onExpansionError", "");
                }
            });
        return expansion;
    }

    public boolean deleteExpansion(PSGNExpansion expansion) {
        return ExpansionUtils.deleteExpansion(expansion);
    }

    /**
     * Results come through onExpansionsToUpdate, or onExpansionsToUpdateError when nothing can be
     * received.
     */
    public void getExpansionsToUpdate(String[] tags) {
        ExpansionUtils.getExpansionsToUpdate(UnityPlayer.currentActivity,
                                             tags,
                                             new ExpansionReceiver() {

                @Override
                public void receiveExpansions(PSGNExpansion[] expansions) {
                    UpdateKnownServerExpansions(expansions);
                    long resultId = storeResult(expansions);
                    UnityPlayer.UnitySendMessage(_callbackObjName, "onExpansionsToUpdate", "" + resultId);
                }

                @Override
                public void cantReceiveExpansions() {
                    UnityPlayer.UnitySendMessage(_callbackObjName, "onExpansionsToUpdateError", "");
                }
            });
    }

    /**
     * The ID is captured before the download so each message names its expansion. For expansion 7,
     * a finished download sends "7 true", and a progress update sends "7 1048576 65536" (bytes so
     * far, then bytes per second).
     */
    public void downloadExpansion(PSGNExpansion expansion) {
        final int id = expansion.getExpansionID();
        expansion.download(new URLDownloader.Listener() {

            @Override
            public void onDownloadComplete(boolean success) {
                UnityPlayer.UnitySendMessage(_callbackObjName,
                                             "onExpansionDownloaded",
                                             id + " " + success);
            }

            @Override
            public void onProgress(long totalTransfered, long bytesPerSecond) {
                UnityPlayer.UnitySendMessage(_callbackObjName,
                                             "onExpansionProgress",
                                             id + " " + totalTransfered + " " + bytesPerSecond);
            }
        });
    }

    /**
     * Assumes the icon is a BitmapDrawable. It is encoded as PNG, which is lossless, so the
     * quality argument of 100 does not change the output. Returns null when the expansion has no
     * icon.
     */
    public byte[] getExpansionIconBytes(PSGNExpansion expansion) {
        byte[] bytes = null;
        Drawable drawableIcon = expansion.getIcon();
        if (drawableIcon != null) {
            BitmapDrawable bd = (BitmapDrawable) drawableIcon;
            Bitmap bitmap = bd.getBitmap();
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            bytes = stream.toByteArray();
        }

        return bytes;
    }

    /**
     * A null usage array counts as 0, which matches getExpansionUsage returning null for every
     * index.
     */
    public int getExpansionUsagesCount(PSGNExpansion expansion) {
        Usage[] usages = expansion.getUsages();
        return usages == null ? 0 : usages.length;
    }

    /**
     * Returns null when there are no usages or index is not below their count.
     */
    public Usage getExpansionUsage(PSGNExpansion expansion, int index) {
        Usage usage = null;
        Usage[] usages = expansion.getUsages();
        if (usages != null && usages.length > index) {
            usage = usages[index];
        }
        return usage;
    }

    /**
     * A null content list counts as 0 entries.
     */
    public int getExpansionContentListCount(PSGNExpansion expansion) {
        String[] contentList = expansion.getContentList();
        return contentList == null ? 0 : contentList.length;
    }

    /**
     * Returns null when there is no content list or index is not below its length.
     */
    public String getExpansionContent(PSGNExpansion expansion, int index) {
        String content = null;
        String[] contentList = expansion.getContentList();
        if (contentList != null && contentList.length > index) {
            content = contentList[index];
        }
        return content;
    }

    /**
     * Entries are removed only here, so every result id handed to Unity stays in memory until this
     * is called with that id.
     */
    public void clearResult(long id) {
        _resultMap.remove(id);
    }

    /**
     * A JSONObject value is turned into its JSON text so Unity receives a string. Other values are
     * returned as stored. Returns null if the id is missing, the entry is not a map, or the key is
     * absent.
     */
    public Object getResultMapValue(final long id, final String key) {
        Object value = null;
        if (_resultMap.containsKey(id)) {
            Object result = _resultMap.get(id);
            if (result != null && result instanceof HashMap<?, ?>) {
                @SuppressWarnings("unchecked")
                HashMap<String, Object> map = (HashMap<String, Object>) result;
                if (map.containsKey(key)) {
                    value = map.get(key);
                    if (value instanceof JSONObject) {
                        value = value.toString();
                    }
                }
            }
        }
        return value;
    }

    /**
     * Reads only the "subscriptions" key of a map result. Returns null if the id is missing, the
     * entry is not a map, or the key is absent.
     */
    public String getResultSubscriptions(final long id) {
        String result = null;
        if (_resultMap.containsKey(id)) {
            Object mapResult = _resultMap.get(id);
            if (mapResult != null && mapResult instanceof HashMap<?, ?>) {
                @SuppressWarnings("unchecked")
                HashMap<String, Object> map = (HashMap<String, Object>) mapResult;
                if (map.containsKey("subscriptions")) {
                    result = (String) map.get("subscriptions");
                }
            }
        }
        return result;
    }

    /**
     * Matches only entries stored as JSONObject, which come from the JSONObject overload of
     * reportResult. Map results return null here.
     */
    public String getResultJson(final long id) {
        String value = null;
        if (_resultMap.containsKey(id)) {
            Object result = _resultMap.get(id);
            if (result != null && result instanceof JSONObject) {
                value = result.toString();
            }
        }
        return value;
    }

    /**
     * Uses an empty task id, so the message looks like "5 " with a trailing space.
     */
    private void reportResult(String unityCallback, HashMap<String, Object> result) {
        reportResult(unityCallback, result, "");
    }

    /**
     * Stores a shallow copy of the map, so later changes the SDK makes to its own map do not alter
     * the stored result. A null result stores nothing and sends "-1 " followed by the task id.
     */
    private void reportResult(String unityCallback, final HashMap<String, Object> result, String taskId) {
        HashMap<String, Object> resultCopy = null;
        if (result != null) {
            resultCopy = new HashMap<String, Object>(result);
        }

        long id = storeResult(resultCopy);

        LogD(TAG, unityCallback + "[" + id + "]: " + (result == null ? "null" : result.toString()));
        UnityPlayer.UnitySendMessage(_callbackObjName, unityCallback, id + " " + taskId);
    }

    /**
     * Same as the map variant but stores the JSONObject itself. For a null result, Unity again
     * receives -1 as the id.
     */
    private void reportResult(String unityCallback, JSONObject result, String taskId) {
        long id = storeResult(result);

        LogD(TAG, unityCallback + "[" + id + "]: " + (result == null ? "null" : result.toString()));
        UnityPlayer.UnitySendMessage(_callbackObjName, unityCallback, id + " " + taskId);
    }

    /**
     * For example, after two stored results the next call returns 3. A null result does not
     * advance the counter and returns -1.
     */
    private long storeResult(Object result) {
        long retId = -1;

        if (result != null) {
            synchronized (_messageLock) {
                retId = ++_messageCounter;
                _resultMap.put(retId, result);
            }
        }

        return retId;
    }

    /**
     * Merges by expansion ID: an existing entry is replaced by the newer object in place, and
     * unknown IDs are appended. For example, with cached IDs [1,2] and incoming [2,5], the cache
     * becomes [1, new 2, 5].
     */
    private void UpdateKnownServerExpansions( PSGNExpansion[] expansions ) {
        for (int i = 0; i < expansions.length; i++) {

            PSGNExpansion newE = expansions[i];

            boolean expansionWasFound = false;
            for (int j = 0; j < _knownServerExpansions.size(); j++) {
                PSGNExpansion curE = _knownServerExpansions.get(j);
                if (curE.getExpansionID() == newE.getExpansionID()) {
                    expansionWasFound = true;
                    _knownServerExpansions.set(j, newE);
                    break;
                }
            }
            if (!expansionWasFound) {
                _knownServerExpansions.add(newE);
            }
        }
    }
}

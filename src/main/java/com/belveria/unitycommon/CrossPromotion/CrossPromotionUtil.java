/*
 * Shares a game-progress string among installed sibling apps through their content providers.
 * shareDataBetweenGames writes the string, with a timestamp, into every reachable provider,
 * including this app's own. gettingSharedData reads the first row of each provider, keeps the
 * newest one, and sends it to Unity as JSON. Both run on a background thread pool and need Init to
 * be called first.
 */
package com.belveria.unitycommon.CrossPromotion;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.belveria.unitycommon.CommonConstants;
import com.belveria.unitycommon.CommonUtil;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class CrossPromotionUtil {
    /**
     * Must be set through Init before sharing or fetching, because getInstalledPackageIds
     * dereferences it.
     */
    public static Context ActivityContext;
    public static final String PACKAGE_ID = "packageId";
    public static final String CROSS_GAME_PROGRESS = "crossPromotionData";
    public static final String LAST_UPDATE = "lastUpdate";

    /**
     * A cached pool gives each request its own background thread, so a push and a fetch can run at
     * the same time.
     */
    private final static ExecutorService _executor = Executors.newCachedThreadPool();

    public static void Init(Context ctx) {
        ActivityContext = ctx;
    }

    private static List<String> getInstalledPackageIds() {
        String[] packageIds = CrossPromotionConstants.CrossPromotionPackageIds;
        String currentPackageId = ActivityContext.getPackageName();
        List<String> installedPackageIds = new ArrayList<>();
        for(String packageId : packageIds) {
            // The app's own package is added without checking, so its own provider is always a
            // target.
            if(packageId.equals(currentPackageId)) {
                installedPackageIds.add(packageId);
            } else if(CommonUtil.IsAppInstalled(packageId)) {
                installedPackageIds.add(packageId);
            }
        }
        return installedPackageIds;
    }

    public static void shareDataBetweenGames(String shareData) {
        _executor.execute(() -> {
            try {
                pushDataToOtherGames(shareData, CommonUtil.GetCurrentTimestamp());
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        });
    }

    public static void gettingSharedData() {
        _executor.execute(() -> {
            try {
                fetchSharedData();
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        });
    }

    /**
     * The same ContentValues object is reused for every target, and only PACKAGE_ID changes. As a
     * result, each provider keeps one row, keyed by its own package id, and every push replaces
     * that row.
     */
    private static void pushDataToOtherGames(String gameData, long updateTime) {
        List<String> installedPackageIds = getInstalledPackageIds();
        ContentValues values = new ContentValues();
        values.put(CROSS_GAME_PROGRESS, gameData);
        values.put(LAST_UPDATE, updateTime);
        for(String packageId : installedPackageIds) {
            try { // wrap this to ignore insert exceptions.
                values.put(PACKAGE_ID, packageId);
                Uri currentUri = Uri.parse("content://" + packageId + ".PROVIDER");
                ActivityContext.getContentResolver().insert(currentUri, values); // actually insertWithOnConflict(.., conflict_replace) not insert but config database to do that
            } catch (Exception e) {
            }
        }
    }

    /**
     * Keeps the entry with the highest timestamp. For example, rows stamped A=100, B=250 and C=250
     * give B, because the comparison is strict and an earlier equal stamp wins a tie.
     */
    private static void fetchSharedData() {
        List<String> installedPackageIds = getInstalledPackageIds();
        String lastGameData = "";
        // Starting at 0 means a row stamped 0 or lower is never chosen. If no row is chosen, Unity
        // gets an empty package id and timestamp 0.
        long maxTimestamp = 0;
        String latestIssuerPackageId = "";
        for(int i = 0; i < installedPackageIds.size(); i++) {
            try {
                Uri currentUri = Uri.parse("content://" + installedPackageIds.get(i) + ".PROVIDER");
                String currentProviderName = installedPackageIds.get(i);
                Cursor cursor = null;
                try {
                    // The selection argument is passed in, but the provider's query ignores it and
                    // returns all rows.
                    cursor = ActivityContext.getContentResolver().query(currentUri, null, null, new String[] { currentProviderName }, null);
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }

                if (cursor != null) {
                    try {
                        // only the first row of each provider is considered
                        if(cursor.moveToNext()) {
                            long timestampFromProvider = cursor.getLong(cursor.getColumnIndex(LAST_UPDATE));
                            String gameDataUpdateFound = "";
                            try {
                                gameDataUpdateFound = cursor.getString(cursor.getColumnIndex(CROSS_GAME_PROGRESS));
                            } catch (Exception e) {
                                FirebaseCrashlytics.getInstance().recordException(e);
                            }
                            if(timestampFromProvider > maxTimestamp) {
                                maxTimestamp = timestampFromProvider;
                                latestIssuerPackageId = installedPackageIds.get(i);
                                lastGameData = gameDataUpdateFound;
                            }
                        }
                    } finally {
                        cursor.close();
                    }
                }
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }

        JSONObject returnData = new JSONObject();
        try {
            returnData.put(CommonConstants.CONTROLLER, "CrossPromotionManager");
            returnData.put(CommonConstants.ACTION, "OnReceiveCrossPromotionData");
            JSONObject unityOutputJSON = new JSONObject();

            // An empty data string leaves the field out, so Unity can tell that no data was found.
            if(!lastGameData.isEmpty()) {
                unityOutputJSON.put(CROSS_GAME_PROGRESS, lastGameData);
            }

            unityOutputJSON.put(PACKAGE_ID, latestIssuerPackageId);
            unityOutputJSON.put(LAST_UPDATE, maxTimestamp);

            returnData.put(CommonConstants.DATA, unityOutputJSON);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        // The message is always sent, even when no provider answered or building the JSON failed
        // partway.
        UnityPlayer.UnitySendMessage("NativeCallbackHandler", "OnReceiveCallback", returnData.toString());
    }
}

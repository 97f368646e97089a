/*
 * Checks cross-promotion sharing through content providers, one per game at authority package +
 * .PROVIDER, each registered here with its own database file. Sharing writes one row into this
 * game's provider and into each installed game's; fetching sends Unity the row with the largest
 * lastUpdate among installed games; with nothing found Unity gets no data, an empty package id and
 * 0. Writes land after the call returns, so checks wait with Host.await.
 */
package com.belveria.unitycommon.CrossPromotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.ContextWrapper;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;

import com.belveria.unitycommon.CommonUtil;
import com.belveria.unitycommon.Host;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CrossPromotionTest {
    private static final String OTHER_GAME = "com.belveria.hexmatch";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Host.launch also empties Unity's message list, so each test sees only its own messages.
        Host.launch(Host.launcherIntent());
    }

    @Test
    public void shareWritesIntoThisGameAndEachInstalledGame() throws Exception {
        installGame(OTHER_GAME);

        CrossPromotionUtil.shareDataBetweenGames("level=12");

        Host.await(() -> rows(Host.PACKAGE).size() == 1 && rows(OTHER_GAME).size() == 1);
        for (String game : new String[] {Host.PACKAGE, OTHER_GAME}) {
            ContentValues row = rows(game).get(0);
            assertEquals(game, row.getAsString("packageId"));
            assertEquals("level=12", row.getAsString("crossPromotionData"));
            // lastUpdate is in seconds, the unit of GetCurrentTimestamp, with five seconds of
            // slack.
            assertEquals(CommonUtil.GetCurrentTimestamp(), row.getAsLong("lastUpdate"), 5);
        }
    }

    @Test
    public void fetchSendsUnityTheNewestData() throws Exception {
        installGame(OTHER_GAME);
        // 2000 is later than 1000, so the other game's row should win over this game's own.
        insert(Host.PACKAGE, "mine", 1000);
        insert(OTHER_GAME, "theirs", 2000);

        CrossPromotionUtil.gettingSharedData();

        JSONObject data = Host.unityMessage("CrossPromotionManager", "OnReceiveCrossPromotionData").getJSONObject("data");
        assertEquals("theirs", data.getString("crossPromotionData"));
        assertEquals(OTHER_GAME, data.getString("packageId"));
        assertEquals(2000, data.getLong("lastUpdate"));
    }

    @Test
    public void gamesNotInstalledAreSkippedAndNothingSharedAnswersEmpty() throws Exception {
        String notInstalled = "com.belveria.shikakumaster";
        // Its provider holds the newest row of all, but the package is not installed, so that row
        // must be skipped.
        registerProvider(notInstalled);
        insert(notInstalled, "stale", 3000);

        CrossPromotionUtil.gettingSharedData();

        JSONObject data = Host.unityMessage("CrossPromotionManager", "OnReceiveCrossPromotionData").getJSONObject("data");
        assertFalse(data.has("crossPromotionData"));
        assertEquals("", data.getString("packageId"));
        assertEquals(0, data.getLong("lastUpdate"));
    }

    @Test
    public void secondShareReplacesThisGamesRowAndDeleteRemovesIt() throws Exception {
        CrossPromotionUtil.shareDataBetweenGames("first");
        Host.await(() -> rows(Host.PACKAGE).size() == 1);
        CrossPromotionUtil.shareDataBetweenGames("second");
        // Waits on the content, since the row count is 1 both before and after the second share.
        Host.await(() -> rows(Host.PACKAGE).get(0).getAsString("crossPromotionData").equals("second"));
        assertEquals(1, rows(Host.PACKAGE).size());

        // delete returns the number of rows removed: the single row of this game.
        assertEquals(1, app.getContentResolver().delete(uri(Host.PACKAGE), "packageId = ?", new String[] {Host.PACKAGE}));
        assertTrue(rows(Host.PACKAGE).isEmpty());
    }

    /** Installs another game of the list, with a provider and a database of its own. */
    private void installGame(String packageName) {
        PackageInfo game = new PackageInfo();
        game.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(game);
        registerProvider(packageName);
    }

    private void registerProvider(String packageName) {
        ProviderInfo info = new ProviderInfo();
        info.authority = packageName + ".PROVIDER";
        CrossPromotionContentProvider provider = new CrossPromotionContentProvider();
        // Prefixing database names with the package keeps each game's provider on its own file,
        // though all run in one process and one app context.
        provider.attachInfo(new ContextWrapper(app) {
            @Override
            public File getDatabasePath(String name) {
                return super.getDatabasePath(packageName + "-" + name);
            }
        }, info);
        // Registered under the authority so that uri(packageName) reaches this very provider.
        ShadowContentResolver.registerProviderInternal(info.authority, provider);
    }

    private void insert(String packageName, String data, long lastUpdate) {
        ContentValues values = new ContentValues();
        values.put("packageId", packageName);
        values.put("crossPromotionData", data);
        values.put("lastUpdate", lastUpdate);
        app.getContentResolver().insert(uri(packageName), values);
    }

    private static Uri uri(String packageName) {
        return Uri.parse("content://" + packageName + ".PROVIDER");
    }

    private List<ContentValues> rows(String packageName) {
        List<ContentValues> rows = new ArrayList<>();
        // Null projection, selection and order return every column of every row; the cursor is
        // closed on leaving.
        try (Cursor cursor = app.getContentResolver().query(uri(packageName), null, null, null, null)) {
            while (cursor.moveToNext()) {
                ContentValues row = new ContentValues();
                // Rows are copied out so they can be read after the cursor is closed.
                DatabaseUtils.cursorRowToContentValues(cursor, row);
                rows.add(row);
            }
        }
        return rows;
    }
}

/*
 * Tests the adapter's expansion-pack calls against a catalogue served from a temporary folder
 * through file URLs. Each test builds the game activity and adapter, writes the pack files and
 * catalogue, then calls the adapter and waits for the named callback through UnityMessages. Most
 * results come back as a numeric result id, which is then read with getReceivedExpansionsCount and
 * getReceivedExpansion. Packs 1 and 3 exist on the server and pack 2 does not, so downloads of
 * pack 2 fail.
 */
package com.quabelia.psgn.unityadapter;

import static com.quabelia.psgn.unityadapter.UnityAdapterTest.result;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.quabelia.psgn.PSGN;
import com.quabelia.psgn.PSGNConst;
import com.quabelia.psgn.expansion.PSGNExpansion;
import com.unity3d.player.UnityMessages;
import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.stream.Stream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UnityAdapterExpansionTest {

    /**
     * The exact bytes of pack 1, compared against the download progress size (8 bytes for "pack
     * one") and against the file written on the device.
     */
    private static final byte[] PACK_1 = "pack one".getBytes();

    /**
     * Stands in as the expansion server: the catalogue's url and icon_url entries point at files
     * in this folder.
     */
    @Rule
    public TemporaryFolder server = new TemporaryFolder();

    private Activity game;
    private UnityAdapter adapter;

    @Before
    public void startGameAndServer() throws Exception {
        game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        adapter = new UnityAdapter("PSGNCallbacks");
        // No 2.pack is written, which is why downloading pack 2 reports false.
        Files.write(server.newFile("1.pack").toPath(), PACK_1);
        Files.write(server.newFile("3.pack").toPath(), "pack three".getBytes());
        // Pack 1's icon is a real PNG, so the icon test can check the PNG signature bytes; pack 2
        // has no icon_url at all.
        Files.copy(Paths.get("src/main/res/drawable/app_icon.png"), server.getRoot().toPath().resolve("1.png"));
        writeCatalogue(0);
    }

    /** Packs 1 and 2 are tagged maps, pack 3 skins; pack 2's file is missing from the server. */
    private void writeCatalogue(int pack1Patch) throws Exception {
        // For an existing directory File.toURI ends in a slash, so appending "1.pack" yields a
        // valid file URL.
        String url = server.getRoot().toURI().toString();
        // Only pack 1's patch_version varies: 0 at setup, then 2 in the update test, so it becomes
        // newer than the downloaded copy.
        String catalogue = "[{\"id\":1,\"tags\":[\"maps\",\"desert\"],\"main_version\":\"1\",\"patch_version\":" + pack1Patch
                + ",\"url\":\"" + url + "1.pack\",\"icon_url\":\"" + url + "1.png\",\"usages\":[{\"mode\":\"race\"}],"
                + "\"contents\":[\"desert.map\",\"dunes.map\"]},"
                + "{\"id\":2,\"tags\":[\"maps\"],\"main_version\":\"1\",\"patch_version\":1,\"url\":\"" + url + "2.pack\"},"
                + "{\"id\":3,\"tags\":[\"skins\"],\"main_version\":\"2\",\"patch_version\":0,\"url\":\"" + url + "3.pack\"}]";
        Files.write(server.getRoot().toPath().resolve("catalogue.json"), catalogue.getBytes());
        // Re-pointing the property at the catalogue makes later listings read the rewritten file.
        PSGN.setProperty(PSGNConst.PROPERTY_EXPANSION_CATALOGUE_URL, url + "catalogue.json", game);
    }

    private long serverExpansions(String tags, boolean withoutLocalCopy) throws Exception {
        ShadowLog.clear();
        adapter.getServerExpansions(tags, withoutLocalCopy);
        // Waits up to 5000 ms for onServerExpansions and parses its argument as the result id.
        return Long.parseLong(UnityMessages.await("onServerExpansions", 5000));
    }

    private String download(PSGNExpansion expansion) throws Exception {
        ShadowLog.clear();
        adapter.downloadExpansion(expansion);
        // The argument holds the pack id and a success flag, for example "1 true".
        return UnityMessages.await("onExpansionDownloaded", 5000);
    }

    @Test
    public void serverExpansionsAreListedByTags() throws Exception {
        long id = serverExpansions("maps", false);
        assertEquals(2, adapter.getReceivedExpansionsCount(id));
        PSGNExpansion pack1 = adapter.getReceivedExpansion(id, 0);
        assertEquals(1, pack1.getExpansionID());
        // Both tags must match: pack 2 has only "maps", so "desert, maps" yields just pack 1.
        assertEquals(1, adapter.getReceivedExpansionsCount(serverExpansions("desert, maps", false)));

        download(pack1);
        // With the local-copy filter on, the downloaded pack 1 drops out and pack 2 is left at
        // index 0.
        id = serverExpansions("maps", true);
        assertEquals(1, adapter.getReceivedExpansionsCount(id));
        assertEquals(2, adapter.getReceivedExpansion(id, 0).getExpansionID());

        PSGN.setProperty(PSGNConst.PROPERTY_EXPANSION_CATALOGUE_URL, server.getRoot().toURI() + "missing.json", game);
        adapter.getServerExpansions("maps", false);
        // A missing catalogue file must produce the error callback instead of a listing.
        UnityMessages.await("onServerExpansionsError", 5000);
    }

    @Test
    public void downloadReportsProgressAndKeepsThePack() throws Exception {
        // Each call makes a new result id. Indexes 0 and 1 follow catalogue order, packs 1 and 2.
        PSGNExpansion[] packs = {adapter.getReceivedExpansion(serverExpansions("maps", false), 0),
                adapter.getReceivedExpansion(serverExpansions("maps", false), 1)};
        assertEquals("1 true", download(packs[0]));
        // The first message sent is progress for pack 1, carrying its byte count of 8.
        assertTrue(UnityMessages.all().get(0).startsWith("PSGNCallbacks onExpansionProgress 1 " + PACK_1.length + " "));
        try (Stream<java.nio.file.Path> files = Files.walk(game.getFilesDir().toPath())) {
            // read returns null for directories and unreadable paths, and Arrays.equals is false
            // against null, so only a file holding exactly PACK_1 matches.
            assertTrue(files.anyMatch(file -> Arrays.equals(PACK_1, read(file))));
        }
        assertEquals("2 false", download(packs[1]));
    }

    private static byte[] read(java.nio.file.Path file) {
        try {
            return Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
        } catch (Exception e) {
            return null;
        }
    }

    @Test
    public void localExpansionsAnswerFromTheDevicesCopy() throws Exception {
        download(adapter.getReceivedExpansion(serverExpansions("maps", false), 0));
        // After downloading only pack 1, the true flag yields one pack and false yields both
        // catalogue entries.
        long id = adapter.getLocalExpansions("maps", true);
        assertEquals(1, adapter.getReceivedExpansionsCount(id));
        assertEquals(2, adapter.getReceivedExpansionsCount(adapter.getLocalExpansions("maps", false)));
        assertEquals(1, adapter.getLocalExpansion("maps", "1", 0).getExpansionID());
        assertEquals(2, adapter.getLocalExpansion("maps", "1", 1).getExpansionID());
        // An index past the end yields null, not an exception.
        assertNull(adapter.getLocalExpansion("maps", "1", 5));
        assertEquals(2, adapter.getExpansion("maps", "1", true).getExpansionID());
        assertNull(adapter.getExpansion("maps", "9", true));
        assertEquals(2, adapter.getExpansion("maps", "9", false).getExpansionID());
    }

    @Test
    public void expansionUnknownToTheDeviceComesFromTheServer() throws Exception {
        // The first lookup of pack 3 returns null but fetches it from the server and reports it
        // through onExpansion. The second lookup then finds it.
        assertNull(adapter.getExpansion(3, true));
        assertEquals(3, adapter.getReceivedExpansion(Long.parseLong(UnityMessages.await("onExpansion", 5000)), 0).getExpansionID());
        assertEquals(3, adapter.getExpansion(3, true).getExpansionID());
        assertNull(adapter.getExpansion(9, true));
        // An id absent from the catalogue yields null and an onExpansionError callback.
        UnityMessages.await("onExpansionError", 5000);
        assertEquals(2, adapter.findExpansion("2").getExpansionID());
        assertNull(adapter.findExpansion("9"));
    }

    @Test
    public void downloadedPackWithANewerPatchIsToUpdate() throws Exception {
        download(adapter.getReceivedExpansion(serverExpansions("maps", false), 0));
        writeCatalogue(2);
        // Only pack 1 was downloaded, so only it is listed once its patch rises from 0 to 2.
        adapter.getExpansionsToUpdate(new String[] {"maps"});
        long id = Long.parseLong(UnityMessages.await("onExpansionsToUpdate", 5000));
        assertEquals(1, adapter.getReceivedExpansionsCount(id));
        assertEquals(1, adapter.getReceivedExpansion(id, 0).getExpansionID());
    }

    @Test
    public void deleteIconUsagesAndContents() throws Exception {
        long id = serverExpansions("maps", false);
        PSGNExpansion pack1 = adapter.getReceivedExpansion(id, 0);
        PSGNExpansion pack2 = adapter.getReceivedExpansion(id, 1);
        download(pack1);
        assertTrue(adapter.deleteExpansion(pack1));
        // Deleting twice shows the second call reports false once nothing is left to delete.
        assertFalse(adapter.deleteExpansion(pack1));

        // The icon is still fetched after the pack is deleted, because it comes from icon_url on
        // the server.
        byte[] icon = adapter.getExpansionIconBytes(pack1);
        assertArrayEquals(new byte[] {(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(icon, 4));
        assertNull(adapter.getExpansionIconBytes(pack2));

        assertEquals(1, adapter.getExpansionUsagesCount(pack1));
        assertEquals("{\"mode\":\"race\"}", adapter.getExpansionUsage(pack1, 0).toString());
        assertNull(adapter.getExpansionUsage(pack1, 1));
        assertEquals(2, adapter.getExpansionContentListCount(pack1));
        assertEquals("dunes.map", adapter.getExpansionContent(pack1, 1));
        assertNull(adapter.getExpansionContent(pack1, 2));
        // Pack 2 has no contents entry, so its count is 0 rather than an error.
        assertEquals(0, adapter.getExpansionContentListCount(pack2));
    }
}

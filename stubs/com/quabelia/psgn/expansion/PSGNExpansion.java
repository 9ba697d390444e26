/*
 * Part of the working replacement for the PSGN SDK's expansions (no registry serves it): one
 * content pack, as an entry of the expansion catalogue gives it. Its local copy is its downloaded
 * pack, kept in the app's files beside the entry it was downloaded from.
 */
package com.quabelia.psgn.expansion;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

public class PSGNExpansion {

    private final Context context;
    private final JSONObject entry;

    PSGNExpansion(Context context, JSONObject entry) {
        this.context = context;
        this.entry = entry;
    }

    public int getExpansionID() {
        return entry.optInt("id");
    }

    String getMainVersion() {
        return entry.optString("main_version");
    }

    int getPatchVersion() {
        return entry.optInt("patch_version");
    }

    /** Whether the entry carries every one of the tags. */
    boolean hasTags(String[] tags) {
        return Arrays.asList(strings(entry.optJSONArray("tags"))).containsAll(Arrays.asList(tags));
    }

    File getPackFile() {
        return new File(ExpansionUtils.getFolder(context), getExpansionID() + ".pack");
    }

    /** The catalogue entry that the downloaded pack came from. */
    File getDownloadedEntryFile() {
        return new File(ExpansionUtils.getFolder(context), getExpansionID() + ".json");
    }

    boolean hasLocalCopy() {
        return getPackFile().exists();
    }

    public void download(final URLDownloader.Listener listener) {
        URLDownloader.download(entry.optString("url"), getPackFile(), new URLDownloader.Listener() {

            @Override
            public void onDownloadComplete(boolean success) {
                if (success) {
                    success = ExpansionUtils.writeFile(getDownloadedEntryFile(), entry.toString());
                }
                listener.onDownloadComplete(success);
            }

            @Override
            public void onProgress(long totalTransfered, long bytesPerSecond) {
                listener.onProgress(totalTransfered, bytesPerSecond);
            }
        });
    }

    /** The icon decoded from its url, or null when the entry has none or it can't be read. */
    public Drawable getIcon() {
        String iconUrl = entry.optString("icon_url");
        if (iconUrl.isEmpty()) {
            return null;
        }
        try (InputStream in = new URL(iconUrl).openStream()) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
        } catch (IOException e) {
            return null;
        }
    }

    public Usage[] getUsages() {
        JSONArray usages = entry.optJSONArray("usages");
        Usage[] result = new Usage[usages == null ? 0 : usages.length()];
        for (int i = 0; i < result.length; i++) {
            result[i] = new Usage(usages.optJSONObject(i));
        }
        return result;
    }

    public String[] getContentList() {
        return strings(entry.optJSONArray("contents"));
    }

    private static String[] strings(JSONArray array) {
        String[] result = new String[array == null ? 0 : array.length()];
        for (int i = 0; i < result.length; i++) {
            result[i] = array.optString(i);
        }
        return result;
    }
}

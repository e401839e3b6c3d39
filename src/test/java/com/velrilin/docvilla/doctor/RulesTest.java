/*
 * Three independent tests that build their own objects, so they share no state and need no call
 * order. One fills a MemoryCache past its limit, one builds BaseRequest objects with and without a
 * DownloadConfig, and one hands CommonUtils.copyStream a stream that fails after 100 bytes.
 */
package com.velrilin.docvilla.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.google.gson.Gson;
import com.velrilin.docvilla.common.request.BaseRequest;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;

import app.api.CommonUtils;
import app.api.DownloadConfig;
import app.imageloader.MemoryCache;

/** Small rules the jobs rest on: the image cache's trimming, the fields every request carries and stream copying. */
public class RulesTest extends AppTestCase {

    @Test
    public void memoryCacheEvictsLeastRecentlyUsedAndCountsReplacementsOnce() {
        MemoryCache cache = new MemoryCache();
        cache.setMaxSize(1000); // a 10x10 ARGB_8888 bitmap counts 400 bytes
        cache.put("a", bitmap());
        cache.put("b", bitmap());
        // Reading a makes b the least recently used entry. When c brings the total to 1200 bytes,
        // over the 1000 limit, b is the entry dropped.
        cache.get("a");
        cache.put("c", bitmap());
        assertNull(cache.get("b"));
        assertNotNull(cache.get("a"));

        cache.put("c", bitmap()); // replaces, so the total stays 800
        // If the replacement were counted twice (1200 bytes), a would now be the least recently
        // used entry and would be evicted. Both a and c surviving shows the total stayed at 800.
        assertNotNull(cache.get("a"));
        assertNotNull(cache.get("c"));
    }

    @Test
    public void baseRequestTakesSignInFieldsFromConfig() {
        BaseRequest request = new BaseRequest(21, "US", new DownloadConfig(" doctor@example.com ", "token-1", "profile-1"));
        assertEquals(21, request.version);
        assertEquals("US", request.country);
        // The transaction ID is generated, not taken from the config; it must be eight characters
        // long.
        assertEquals(8, request.transactionID.length());
        // The user name is trimmed of the spaces given in the config.
        assertEquals("doctor@example.com", request.username);
        assertEquals("profile-1", request.profileAccountID);
        // The token is serialised under the key aToken rather than its field name authToken, so
        // the JSON text is checked instead of the field.
        assertTrue(new Gson().toJson(request).contains("\"aToken\":\"token-1\""));

        BaseRequest anonymous = new BaseRequest(21, "US", null);
        assertNull(anonymous.authToken);
        assertNull(anonymous.username);
        assertNull(anonymous.profileAccountID);
        assertEquals(8, anonymous.transactionID.length());
        // Each request draws its own ID, so a fixed value would fail here.
        assertNotEquals(request.transactionID, anonymous.transactionID);
    }

    /** A stream that breaks off partway fails the copy instead of passing for complete. */
    @Test
    public void copyStreamReportsAStreamThatBreaksOff() {
        // The first 100 zero bytes read normally, then the next read throws; copyStream must pass
        // that IOException on rather than return after writing the 100 bytes.
        InputStream breaking = new SequenceInputStream(new ByteArrayInputStream(new byte[100]), new InputStream() {
            @Override
            public int read() throws IOException {
                throw new IOException("connection reset");
            }
        });
        assertThrows(IOException.class, () -> CommonUtils.copyStream(breaking, new ByteArrayOutputStream()));
    }

    private static Bitmap bitmap() {
        return Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
    }
}

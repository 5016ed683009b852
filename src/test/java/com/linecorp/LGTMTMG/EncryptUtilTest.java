/*
 * Checks that EncryptUtil's seeded and keyed encryption round-trips and fails on mismatches, and
 * that DeployUtil reads the Robolectric app manifest.
 */
package com.linecorp.LGTMTMG;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EncryptUtilTest {

    @Test
    public void desWithSeedRoundTripsAndAWrongSeedDoesNot() throws Exception {
        String hex = EncryptUtil.encrypt("ツムツム score 1200", 75017601);
        assertTrue(hex.matches("[0-9a-f]+"));
        // Output is lowercase hex in whole 8-byte blocks of 16 digits each, so every length is a
        // multiple of 16.
        assertEquals(0, hex.length() % 16);
        assertEquals("ツムツム score 1200", EncryptUtil.decrypt(hex, 75017601));
        String other;
        // A wrong seed may throw on padding or decrypt to other text; either way the original must
        // not come back.
        try {
            other = EncryptUtil.decrypt(hex, 12345);
        } catch (Exception badPadding) {
            other = null;
        }
        assertNotEquals("ツムツム score 1200", other);
        assertNull(EncryptUtil.encrypt(null, 1));
    }

    @Test
    public void aesAndHashRoundTripsAndAWrongPrefixGivesNull() throws Exception {
        String key = "0123456789abcdef";
        byte[] data = "save data".getBytes("UTF-8");
        byte[] sealed = EncryptUtil.encryptByAESAndHash(key, "prefix", data);
        assertArrayEquals(data, EncryptUtil.decryptByAESAndHash(key, "prefix", sealed));
        // The prefix must match on both sides; a different prefix yields null instead of an
        // exception.
        assertNull(EncryptUtil.decryptByAESAndHash(key, "other", sealed));
    }

    @Test
    public void deployUtilReadsTheManifest() {
        // Read from the test app's manifest: version name 1.0, and not debuggable.
        assertEquals("1.0", DeployUtil.getVersionName(RuntimeEnvironment.getApplication()));
        assertFalse(DeployUtil.isDebuggable(RuntimeEnvironment.getApplication()));
    }
}

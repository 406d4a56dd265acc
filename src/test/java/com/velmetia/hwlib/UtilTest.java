/*
 * Checks the pieces beneath the requests: SignatureUtil's hash over a fixed nonce and postData,
 * the range of generated nonces, and JsonUtil.fromJson2's handling of a server answer and of empty
 * text.
 */
package com.velmetia.hwlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.velmetia.hwlib.net.JsonUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    @Test
    public void signatureIsSha1OfTheSortedKeyNonceAndPostData() {
        // sha1("YOUR_SIGNING_KEY" + "ddfd" + "{\"imei\":\"1\"}"), worked out with sha1sum
        assertEquals("1b268753159a10807cbc0ded06f1f49d08b26eb8",
                SignatureUtil.computeSignature("{\"imei\":\"1\"}", "ddfd"));
    }

    @Test
    public void nonceIsANumberBelow99999999() {
        // parseInt also proves the nonce is plain decimal digits.
        int nonce = Integer.parseInt(SignatureUtil.generateNonce());
        assertTrue(nonce >= 0 && nonce < 99999999);
    }

    @Test
    public void fromJson2ParsesTheServerAnswerAndGivesNullForEmptyText() {
        ResultBean bean = JsonUtil.fromJson2("{\"success\":true,\"data\":{\"key\":\"k1\"}}", ResultBean.class);
        assertTrue(bean.isSuccess());
        assertEquals("k1", bean.getData().getKey());
        // Empty text gives null rather than throwing.
        assertNull(JsonUtil.fromJson2("", ResultBean.class));
    }
}

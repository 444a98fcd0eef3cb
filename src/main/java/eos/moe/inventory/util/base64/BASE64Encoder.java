/*
 * Encodes bytes as standard, padded Base64 text using java.util.Base64.
 */
package eos.moe.inventory.util.base64;

import java.util.Base64;

public class BASE64Encoder {

    public String encode(byte[] bytes) {
        return Base64.getEncoder().encodeToString(bytes);
    }
}

package eos.moe.inventory.util.base64;

import java.util.Base64;

public class BASE64Decoder {

    /**
     * Input that is not Base64 is reported as a CEFormatException.
     */
    public byte[] decodeBuffer(String string) throws CEFormatException {
        try {
            return Base64.getDecoder().decode(string.trim());
        } catch (IllegalArgumentException e) {
            throw new CEFormatException(e.getMessage());
        }
    }
}

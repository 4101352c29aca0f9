/*
 * Encrypts a string with DESede under a key taken from another string and returns the result as
 * Base64.
 */
package com.dornetor.sdk.pgbase.crypto;

import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

/**
 * The request signature: DESede of the UTF-8 data with the first 24 bytes of the key, in Base64.
 */
public class TripleDes
{
    public static String encode(String data, String key) throws Exception
    {
        Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        // DESedeKeySpec reads the first 24 bytes of the UTF-8 key and throws InvalidKeyException
        // if there are fewer; encode passes that exception to its caller.
        cipher.init(Cipher.ENCRYPT_MODE,
                SecretKeyFactory.getInstance("DESede").generateSecret(new DESedeKeySpec(key.getBytes("UTF-8"))));
        return Base64.getEncoder().encodeToString(cipher.doFinal(data.getBytes("UTF-8")));
    }
}

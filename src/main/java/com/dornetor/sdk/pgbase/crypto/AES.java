/*
 * Encrypts and decrypts strings with AES under a fixed key built from a string constant, producing
 * Base64 text. Both public methods work on UTF-8 bytes and go through run. run builds a new Cipher
 * on every call and wraps any failure in IllegalStateException.
 */
package com.dornetor.sdk.pgbase.crypto;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the ids that SDKUtils stores. DecryptAES(EncryptAES(x)) gives x back.
 */
public class AES
{
    private static final SecretKeySpec KEY = new SecretKeySpec("dornetor.sdk.ids".getBytes(StandardCharsets.UTF_8), "AES");

    public static String EncryptAES(String text)
    {
        return new String(Base64.getEncoder().encode(run(Cipher.ENCRYPT_MODE, text.getBytes(StandardCharsets.UTF_8))),
                StandardCharsets.UTF_8);
    }

    public static String DecryptAES(String text)
    {
        // Input that is not Base64 throws IllegalArgumentException from the decoder before run is
        // reached.
        return new String(run(Cipher.DECRYPT_MODE, Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
    }

    private static byte[] run(int mode, byte[] input)
    {
        try
        {
            // A new Cipher is made on each call, so concurrent callers share nothing but the key.
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, KEY);
            return cipher.doFinal(input);
        }
        catch (Exception e)
        {
            throw new IllegalStateException(e);
        }
    }
}

/*
 * Encrypts and decrypts strings with DES in CBC mode with PKCS5 padding and a fixed IV, carrying
 * the ciphertext as Base64 text. Both methods return their input unchanged when it is null or
 * empty, or when a checked crypto exception is caught and logged.
 */
package com.mivanor.css.utils;

import android.annotation.SuppressLint;
import android.util.Base64;
import android.util.Log;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 类名称：DesUtils
 * 类描述：Des 工具类
 *
 */
public class DesUtils {

    // 加密密钥  ：  按理应该长随机长度的，但也防不住反编译获得本字符串
    public static final String key = "11111111";

    // 这个是向量，也可以当作密钥的一部分来使用的
    final static String iv = "fire@529";

    /**
     *
     * encrypt DES 加密的
     *
     */
    @SuppressLint("TrulyRandom")
    public static String encryptDES(String encryptString, String encryptKey) {
        try {
            if(encryptString != null && encryptString.length() > 0){
                // String.getBytes uses the platform charset, and DES in CBC mode needs exactly 8
                // bytes for both the IV and the key; otherwise init throws and the plain input
                // comes back.
                IvParameterSpec zeroIv = new IvParameterSpec(iv.getBytes());
                SecretKeySpec key = new SecretKeySpec(encryptKey.getBytes(), "DES");
                Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
                cipher.init(Cipher.ENCRYPT_MODE, key, zeroIv);
                // PKCS5 pads to whole 8-byte blocks: a 5-byte input gives 8 bytes of ciphertext
                // and 12 Base64 characters, and an 8-byte input gives 16 bytes and 24 characters.
                byte[] encryptedData = cipher.doFinal(encryptString.getBytes());

                // Base64.DEFAULT inserts line breaks, including a trailing newline, which the
                // decode in decryptDES accepts.
                return Base64.encodeToString(encryptedData, Base64.DEFAULT);
            }
        } catch(InvalidKeyException e) {
            Log.i("Desutil", e.toString());
        } catch(NoSuchAlgorithmException e) {
            Log.i("Desutil", e.toString());
        } catch(NoSuchPaddingException e) {
            Log.i("Desutil", e.toString());
        } catch(InvalidAlgorithmParameterException e){
            Log.i("Desutil", e.toString());
        } catch (IllegalBlockSizeException e) {
            Log.i("Desutil", e.toString());
        } catch (BadPaddingException e) {
            Log.i("Desutil", e.toString());
        }
        return encryptString;
    }

    /**
     *
     * decrypt DES 解密
     *
     */
    public static String decryptDES(String decryptString, String decryptKey) {
        try {
            if (decryptString != null && decryptString.length() > 0){
                // Malformed Base64 raises IllegalArgumentException, which none of the catches
                // below handle.
                byte[] byteMi = Base64.decode(decryptString, Base64.DEFAULT);
                IvParameterSpec zeroIv = new IvParameterSpec(iv.getBytes());
                SecretKeySpec key = new SecretKeySpec(decryptKey.getBytes(), "DES");
                Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, key, zeroIv);
                byte decryptedData[] = cipher.doFinal(byteMi);

                // The bytes are decoded with the platform charset, so it must match the charset
                // used at encryption.
                decryptString = new String(decryptedData);
            }
        } catch (InvalidKeyException e) {
            Log.i("Desutil", e.toString());
        } catch (NoSuchAlgorithmException e) {
            Log.i("Desutil", e.toString());
        } catch (NoSuchPaddingException e) {
            Log.i("Desutil", e.toString());
        } catch (InvalidAlgorithmParameterException e) {
            Log.i("Desutil", e.toString());
        } catch (IllegalBlockSizeException e) {
            Log.i("Desutil", e.toString());
        } catch (BadPaddingException e) {
            Log.i("Desutil", e.toString());
        }
        // With a wrong key or corrupted data, BadPaddingException usually leaves the Base64 input
        // returned as is.
        return decryptString;
    }
}

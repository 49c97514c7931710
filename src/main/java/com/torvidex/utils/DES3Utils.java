/*
 * Encrypts and decrypts byte arrays with Triple DES (DESede), using a key built from the
 * PASSWORD_CRYPT_KEY constant. Both modes rebuild the key through build3Deskey on every call and
 * return null instead of throwing when anything fails, so callers must check for null.
 */
package com.torvidex.utils;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class DES3Utils {
    private final static String Algorithm = "DESede";
    private final static String PASSWORD_CRYPT_KEY = "CHANGE_ME_KEY";

    /**
     * 3DES加密
     */
    public static byte[] encryptMode(byte[] data) {
        try {
            SecretKeySpec deskey = new SecretKeySpec(build3Deskey(PASSWORD_CRYPT_KEY), Algorithm);
            // 加密
            Cipher c1 = Cipher.getInstance(Algorithm);
            // Only the algorithm name is given, so the cipher mode and padding are the provider's
            // defaults; decryptMode uses the same name, so it gets the same defaults to reverse
            // this output.
            c1.init(Cipher.ENCRYPT_MODE, deskey);
            return (c1.doFinal(data));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 3DES解密
     */
    public static byte[] decryptMode(byte[] data) {
        try {
            SecretKeySpec deskey = new SecretKeySpec(build3Deskey(PASSWORD_CRYPT_KEY), Algorithm);
            Cipher c1 = Cipher.getInstance(Algorithm);
            c1.init(Cipher.DECRYPT_MODE, deskey);
            // Decryption failures such as a wrong key, bad padding or input not a whole number of
            // blocks are caught below and yield null.
            return (c1.doFinal(data));
        } catch (Exception e) {
            e.printStackTrace();

            return null;
        }
    }

    /**
     * 根据字符串生成密钥字节数组 24
     *
     * @param keyStr 密钥字符串
     * @throws Exception
     */
    public static byte[] build3Deskey(String keyStr) throws Exception {
        byte[] key = new byte[24]; // 声明一个24位的字节数组，默认里面都是0
        byte[] temp = keyStr.getBytes("UTF-8"); // 将字符串转成字节数组
        /**
         * 执行数组拷贝 System.arraycopy(源数组，从源数组哪里开始拷贝，目标数组，拷贝多少位)
         */
        if (key.length > temp.length) {
            // 如果temp不够24位，则拷贝temp数组整个长度的内容到key数组中
            System.arraycopy(temp, 0, key, 0, temp.length);
        } else {
            // 如果temp大于24位，则拷贝temp数组24个长度的内容到key数组中
            System.arraycopy(temp, 0, key, 0, key.length);
        }
        // The result is always 24 bytes, the DESede key length. A 10-byte UTF-8 string fills bytes
        // 0 to 9 and leaves 14 zero bytes, while a 30-byte string is cut to its first 24.
        return key;
    }
}

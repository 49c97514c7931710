/*
 * Encrypts request data with an RSA public key given as Base64-encoded X.509 text.
 */
package com.torvidex.utils;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA 公钥加密（请求参数）
 */
public class RSAUtils {

    /** 服务端公钥（X.509，Base64） */
    public static final String PUBLICKEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC0y/DuO/eRr+PLAhRoQVElLGyeNtWuB3nSr76P4yYNrkCNcyF6SnhofuYiPwoOmRK2sni5t+nZD/n0pN2A8UcKA6ET9Rln/nDjs3BGm7Hj0di5vNvYHnzCYmkKE/n2IbWOQXxF2+YkiTAtuUu+ud/FDinUurNSA4p8dAJoUJFB7QIDAQAB";

    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";
    /** 1024 位密钥一次最多加密 117 字节 */
    private static final int MAX_ENCRYPT_BLOCK = 117;

    public static byte[] encryptByPublicKey(byte[] data, String publicKey) throws Exception {
        // The key is decoded and parsed again on every call, and a malformed key string makes this
        // throw.
        byte[] keyBytes = Base64.decode(publicKey, Base64.DEFAULT);
        PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, key);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The data is cut into blocks of at most 117 bytes, each encrypted on its own, and the
        // results are concatenated; 300 bytes give blocks of 117, 117 and 66, and empty data gives
        // an empty array.
        for (int offset = 0; offset < data.length; offset += MAX_ENCRYPT_BLOCK) {
            out.write(cipher.doFinal(data, offset, Math.min(MAX_ENCRYPT_BLOCK, data.length - offset)));
        }
        return out.toByteArray();
    }
}

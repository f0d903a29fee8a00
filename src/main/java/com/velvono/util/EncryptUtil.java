/*
 * Static helpers for hashing, key derivation, Base64, AES and RSA encryption, URL parameter
 * encoding and random strings. AES keys and IVs come from the lowercase hex MD5 of url +
 * secretKey, sliced to 16 characters by create16KeyByMd5 and create16IvByMd5. These are then
 * passed as text to encryptByAes and decryptByAes, which need a 16-character key and exchange
 * ciphertext as Base64. Most failures are caught and reported through a sentinel return (null, "",
 * -1 or the input), while the RSA methods declare throws Exception and leave failures to the
 * caller.
 */
package com.velvono.util;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.util.Locale;
import java.util.Random;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptUtil {
    private static final String DEBUG_TAG = "EncryptUtil";

    /**
     * Hashes the text's bytes in the platform default charset and returns 32 hex characters (16
     * digest bytes × 2). If no MD5 provider exists, the result is the decimal hashCode instead,
     * which is shorter and may start with a minus sign.
     */
    public static String encryptByMd5(String text) {
        String result = "";
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(text.getBytes());
            byte[] md5Bytes = md5.digest();
            result = bytesToHexString(md5Bytes);
        } catch (NoSuchAlgorithmException e) {
            // MD5 不可用时，使用字符串的 hashCode
            result += text.hashCode();
        }
        return result.toLowerCase(Locale.CHINA);
    }

    /**
     * 根据 url 和 secertKey 生成16位密钥
     *
     * @param url
     * @param secretKey
     * @param startPos
     * @return
     */
    public static String create16KeyByMd5(String url, String secretKey, int startPos) {
        // Takes characters startPos up to startPos + 16 of the 32-character MD5 hex, so startPos
        // must be 0–16. Larger values log and return "", and a negative startPos is not checked,
        // so substring throws. Example: startPos 8 yields characters 8 through 23.
        String key = "";
        int endPos = startPos + 16;
        if (endPos > 32) {
            Log.e(DEBUG_TAG, "初始位置不能大于16");
            return key;
        }
        key = encryptByMd5(url + secretKey).substring(startPos, endPos);
        return key;
    }

    /**
     * Unlike the create16 variants, returns all 32 hex characters of the MD5.
     */
    public static String createKeyByMd5(String url, String secretKey) {
        String key = "";
        key = encryptByMd5(url + secretKey);
        return key;
    }

    /**
     * 根据 url 和 secertKey 生成16位向量
     *
     * @param url
     * @param secretKey
     * @param startPos
     * @return
     */
    public static String create16IvByMd5(String url, String secretKey, int startPos) {
        // Same slicing rule as create16KeyByMd5, applied to the MD5 hex of url + secretKey.
        String iv = "";
        int endPos = startPos + 16;
        if (endPos > 32) {
            Log.e(DEBUG_TAG, "初始位置不能大于16");
            return iv;
        }
        iv = encryptByMd5(url + secretKey).substring(startPos, endPos);
        return iv;
    }

    /**
     * 生成向量
     * @param url
     * @param secretKey
     * @return
     */
    public static String createIvByMd5(String url, String secretKey) {
        // Returns the full 32-character MD5 hex.
        return encryptByMd5(url + secretKey);
    }

    /**
     * 获取文件内容的base64 UrlSafe编码
     *
     * @param file 待获取内容的文件
     * @return 返回读取到的文件内容的Base64字符串
     */
    public static String getFileBase64StringByUrlSafe(File file) {
        // URL_SAFE uses '-' and '_' in place of '+' and '/'.
        return getFileBase64String(file, Base64.URL_SAFE);
    }

    /**
     * 获取文件内容的base64编码
     *
     * @param file 待获取内容的文件
     * @return 返回读取到的文件内容的Base64字符串
     */
    public static String getFileBase64String(File file) {
        return getFileBase64String(file, Base64.DEFAULT);
    }

    /**
     * 获取文件内容的base64字符串
     *
     * @param file          待编码的文件
     * @param base64EnodeId 编码类型，可选类型： {@code Base64.DEFAULT Base64.NO_PADDING
     *                      Base64.NO_WRAP Base64.CRLF Base64.URL_SAFE Base64.NO_CLOSE }
     * @return 编码后的字符串，文件操作异常则返回""
     */
    private static String getFileBase64String(File file, int base64EnodeId) {
        // Reads the whole file into a buffer sized from file.length() with one read call, then
        // Base64-encodes it with the given flags. Any exception, including a missing file, yields
        // "".
        String result = "";
        try {
            FileInputStream fin = new FileInputStream(file);
            byte[] buffer = new byte[(int) file.length()];
            fin.read(buffer);
            fin.close();
            result = Base64.encodeToString(buffer, base64EnodeId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 将字符串转为base64编码
     *
     * @param source 源字符串
     * @return 经base64编码后的字符串
     */
    public static String stringToBase64(String source) {
        // Encodes the bytes in the platform default charset; Base64.DEFAULT wraps long output and
        // ends with a newline.
        return Base64.encodeToString(source.getBytes(), Base64.DEFAULT);
    }

    /**
     * 将base64字符串解码为字符串
     *
     * @param encodeString 待解码的base64字符串
     * @return 解码的字符串
     */
    public static String base64ToString(String encodeString) {
        // Decodes to bytes and builds the string in the platform default charset; malformed Base64
        // throws IllegalArgumentException to the caller.
        return new String(Base64.decode(encodeString, Base64.DEFAULT));
    }

    /**
     * 加密方法
     * java的实现和具体算法，参考 {@code javax.crypto.Cipher}
     * 算法说明：
     * AES/CBC/NoPadding (128)
     * AES/CBC/PKCS5Padding (128)
     * AES/ECB/NoPadding (128)
     * AES/ECB/PKCS5Padding (128)
     * DES/CBC/NoPadding (56)
     * DES/CBC/PKCS5Padding (56)
     * DES/ECB/NoPadding (56)
     * DES/ECB/PKCS5Padding (56)
     * DESede/CBC/NoPadding (168)
     * DESede/CBC/PKCS5Padding (168)
     * DESede/ECB/NoPadding (168)
     * DESede/ECB/PKCS5Padding (168)
     * RSA/ECB/PKCS1Padding (1024, 2048)
     * RSA/ECB/OAEPWithSHA-1AndMGF1Padding (1024, 2048)
     * RSA/ECB/OAEPWithSHA-256AndMGF1Padding (1024, 2048)
     * 参数：
     *
     * @param content 待加密字符串
     * @param key     密钥
     * @param iv      向量
     * @return 加密后的字符串，key无效时返回null，异常时候返回""
     */
    public static String encryptByAes(String content, String key, String iv) {
        // The key's default-charset bytes form a 128-bit AES key, and iv's bytes must also come to
        // 16 or init fails and "" is returned. PKCS5 padding rounds up to the next full 16-byte
        // block, so 20 bytes of content become 32 bytes of ciphertext, then Base64.DEFAULT text.
        String result;
        try {
            if (key == null || key.length() != 16) {
                Log.e(DEBUG_TAG, "Key为空或长度不为16位");
                return null;
            }
            byte[] raw = key.getBytes();
            SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding"); // 算法
            IvParameterSpec iv1 = new IvParameterSpec(iv.getBytes());//使用CBC模式，需要一个向量iv
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv1);
            byte[] encrypted = cipher.doFinal(content.getBytes());
            result = Base64.encodeToString(encrypted, Base64.DEFAULT);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            result = "";
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
            result = "";
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
            result = "";
        } catch (InvalidKeyException e) {
            e.printStackTrace();
            result = "";
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
            result = "";
        } catch (BadPaddingException e) {
            e.printStackTrace();
            result = "";
        }
        if (TextUtils.isEmpty(result)) {
            Log.e(DEBUG_TAG, "加密异常！");
        }
        return result;
    }


    /**
     * 解密方法
     *
     * @param content 待解密的内容
     * @param key     密钥
     * @param iv      向量
     * @return 解密之后的内容， key无效时返回null，解密异常则返回""
     */
    public static String decryptByAes(String content, String key, String iv) {
        // Mirror of encryptByAes: it Base64-decodes content and then decrypts with the same key
        // and IV. The key is read as UTF-8, which matches encryptByAes's default-charset bytes for
        // ASCII keys such as the MD5 hex. A wrong key or IV usually surfaces as
        // BadPaddingException and gives ""; the plaintext is rebuilt in the default charset.
        try {
            if (key == null || key.length() != 16) {
                Log.e(DEBUG_TAG, "key为空或key长度不是16位!");
                return null;
            }
            byte[] raw = key.getBytes("UTF-8");
            SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            IvParameterSpec iv1 = new IvParameterSpec(iv.getBytes());
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv1);
            byte[] encrypted1 = Base64.decode(content.getBytes(), Base64.DEFAULT);//先用base64解密

            byte[] original = cipher.doFinal(encrypted1);
            return new String(original);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 采用简单的加密算法(位移和异或)
     *
     * @param key
     * @param shift
     * @param mask
     * @return
     */
    public static String simpleEncrypt(long key, int shift, long mask) {
        // Shifts key left by shift bits and XORs it with mask, then Base64-encodes the decimal
        // string. Bits pushed past bit 63 are lost. Example: key 5, shift 2, mask 3 gives 20 ^ 3 =
        // 23, then the Base64 of "23".
        String code = "";
        long ekey = key << shift;
        ekey = ekey ^ mask;
        code = String.valueOf(ekey);
        code = Base64.encodeToString(code.getBytes(), Base64.DEFAULT);
        return code;
    }

    /**
     * 解密
     *
     * @param encryptKey
     * @param shift
     * @param mark
     * @return
     */
    public static long simpleDecrypt(String encryptKey, int shift, long mark) {
        // Reverses simpleEncrypt with XOR followed by an arithmetic right shift; a round trip
        // returns the key only when the left shift lost no bits. Example: "23" with mark 3 and
        // shift 2 gives 20, then 5. Non-numeric text returns -1.
        long ekey;
        try {
            ekey = Long.valueOf(new String(Base64.decode(encryptKey, Base64.DEFAULT)));
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return -1;
        }
        ekey = ekey ^ mark;
        ekey = ekey >> shift;
        return ekey;
    }

    /**
     * 字节转为16进制字符串
     *
     * @param bytes 字节数组
     * @return
     */
    private static String bytesToHexString(byte[] bytes) {
        // Masking with 0xFF turns negative bytes into 0–255, and single digits get a leading '0'.
        // Example: byte -1 becomes "ff" and byte 10 becomes "0a".
        StringBuilder sb = new StringBuilder();
        String temp;
        for (byte bt : bytes) {
            temp = Integer.toHexString(0xFF & bt);
            if (temp.length() == 1) {
                sb.append('0');
            }
            sb.append(temp);
        }
        return sb.toString();
    }

    /**
     * 对URL的对应参数编码（UTF-8）
     *
     * @param param 待编码的字符串
     * @return 编码之后的字符串
     */
    public static String encodeUrlParam(String param) {
        // Null or empty input returns ""; otherwise the text is form-encoded in UTF-8, so "a b&c"
        // becomes "a+b%26c".
        try {
            if (!TextUtils.isEmpty(param)) {
                return URLEncoder.encode(param, "utf-8");
            }
            param = "";
        } catch (UnsupportedEncodingException e) {
        }
        return param;
    }

    /**
     * 解码URL的对应的参数
     *
     * @param param 待解码的字符串
     * @return 解码后的字符串
     */
    public static String decodeUrlParam(String param) {
        // Null or empty input returns ""; '+' decodes to a space, and malformed percent sequences
        // throw IllegalArgumentException to the caller.
        try {
            if (!TextUtils.isEmpty(param)) {
                return URLDecoder.decode(param, "utf-8");
            }
            param = "";
        } catch (UnsupportedEncodingException e) {
        }
        return param;
    }

    /**
     * 通过公钥加密
     *
     * @param data 待加密数据
     * @param key  Base64 编码的 RSA 公钥
     * @return
     * @throws Exception
     */
    public static byte[] encryptByPublicKey(byte[] data, String key) throws Exception {

        // 得到公钥
        byte[] keyBytes = Base64.decode(key, Base64.DEFAULT);
        // Decodes key from Base64 into an X.509 public-key spec, builds an RSA public key and
        // encrypts data in one doFinal with PKCS#1 v1.5 padding. That caps input at the key size
        // in bytes minus 11, for example 256 − 11 = 245 bytes for a 2048-bit key.
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
        KeyFactory kf = KeyFactory.getInstance("RSA");
        PublicKey keyPublic = kf.generatePublic(keySpec);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, keyPublic);

        return cipher.doFinal(data);
    }

    /**
     * RSA 加密
     * 必须依赖公钥
     *
     * @param content   需加密的内容
     * @param publickey 公钥
     * @return 加密后的字节数组
     * @throws Exception 可能出现的异常
     */
    public static byte[] encryptByRSA(byte[] content, String publickey) throws Exception {
        // 得到公钥
        byte[] keyBytes = Base64.decode(publickey, Base64.DEFAULT);
        // Same steps and input limit as encryptByPublicKey.
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
        KeyFactory kf = KeyFactory.getInstance("RSA");
        PublicKey keyPublic = kf.generatePublic(keySpec);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, keyPublic);
        return cipher.doFinal(content);
    }


    /**
     * 生成指定长度的字符串
     *
     * @param length 生成字符串的长度
     * @return 随机字符串
     */
    public static String getRandomString(int length) {
        // Draws each character uniformly from the 62-symbol alphabet using SecureRandom; the bound
        // 62 matches the alphabet length, so both must change together. A zero or negative length
        // gives "".
        String str = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        Random random = new SecureRandom();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < length; i++) {
            int number = random.nextInt(62);
            sb.append(str.charAt(number));
        }
        return sb.toString();
    }

    /**
     * Joins a random number from 0 to 9999, with no zero padding, to the current epoch
     * milliseconds, so the length varies. Example: 42 yields "42" followed by the millisecond
     * count.
     */
    public static String getRandomString() {
        SecureRandom random = new SecureRandom();
        int num = random.nextInt(10000);
        return String.valueOf(num) + System.currentTimeMillis();
    }


}

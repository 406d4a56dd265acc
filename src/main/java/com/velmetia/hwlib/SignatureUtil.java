/*
 * Helpers for request signing: a random numeric nonce, and a SHA-1 hex digest over a fixed key,
 * the posted data and the nonce concatenated in sorted order.
 */
package com.velmetia.hwlib;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Random;

public class SignatureUtil {


	/**
	 * 生成随机数，0-99999998
	 * 
	 * @return 随机数
	 */
	public static String generateNonce() {
		Random rand = new Random();
		int nonce = rand.nextInt(99999999); // 生成随机数
		// The value is not zero-padded, so nonces vary in length; for example 42 becomes "42".
		return nonce + "";
	}
	/**
	 * SHA-1 签名生成算法
	 * 
	 * @return 签名
	 */
	public static String computeSignature(String postData, String nonce) {
		String key = "YOUR_SIGNING_KEY";
		try {
			String[] arr = { key, postData, nonce + "" }; // 待排序的字符串数组
			StringBuffer sb = new StringBuffer();// 将数组中的值拼成一个字符串
			// Sorting makes the signature independent of argument order; for example "b", "a", "c"
			// are hashed as "abc".
			Arrays.sort(arr);// 数组排序，默认按照字母升序
			for (int i = 0; i < arr.length; i++) {
				sb.append(arr[i]);
			}
			String str = sb.toString();
		// 利用sha1算法散列生成的字符串
			byte[] in = null;

			MessageDigest alga;
			alga = MessageDigest.getInstance("SHA-1");
			alga.update(str.getBytes());
			byte[] digesta = alga.digest();
			in = digesta;
			StringBuffer hexString = new StringBuffer();
			String result = "";
			for (int i = 0; i < in.length; i++) {
				String temp = Integer.toHexString(0xFF & in[i]);
				// Each byte becomes exactly two hex digits, so 0x0A gives "a" from toHexString,
				// padded to "0a", and a SHA-1 digest yields 40 characters.
				if (temp.length() < 2)
					hexString.append(0);
				hexString.append(temp);
			}

			result = hexString.toString();
			return result;
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return null;

	}
}

package com.velvono.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.Map;

/**
 * sharepreferences存取数据，自动做commit/apply
 */
public class PreferencesUtils {
	public static final String DEFAULT_DATA = "sp_data";
	/**
	 * 得到 SharedPreferences
	 *
	 * @param context 上下文
	 * @param name 数据名称
	 * @return SharedPreferences
	 */
	public static SharedPreferences getSP(Context context, String name) {
		return context.getSharedPreferences(checkName(name), Context.MODE_PRIVATE);
	}

	/**
	 * 保存string数据
	 *
	 * @param context 上下文
	 * @param spName 数据名称
	 * @param key key
	 * @param value value
	 * @return 是否保存成功
	 */
	public static boolean putString(Context context, String spName, String key, String value) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(checkName(spName), Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sharedPreferences.edit();
		return edit.putString(key, value).commit();
	}

	/**
	 * 获得string数据值
	 *
	 * @param context 上下文
	 * @param spName 数据名称
	 * @param key key
	 * @return 对应key的value
	 */
	public static String getString(Context context, String spName, String key) {
		// The name is checked again inside the delegate; both checks give the same name.
		return getString(context, checkName(spName), key, null);
	}

	private static String checkName(String spName) {
		return TextUtils.isEmpty(spName) ? DEFAULT_DATA : spName;
	}

	/**
	 * 获得string数据值
	 *
	 * @param context 上下文
	 * @param spName 数据名称
	 * @param key key
	 * @param defValue 默认值
	 * @return 对应key的value
	 */
	public static String getString(Context context, String spName, String key, String defValue) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(checkName(spName), Context.MODE_PRIVATE);
		return sharedPreferences.getString(key, defValue);
	}

	/**
	 * 保存 int 数据
	 *
	 * @param context 上下文
	 * @param spName 数据名称
	 * @param key key
	 * @param value value
	 * @return 是否保存成功
	 */
	public static boolean putInt(Context context, String spName, String key, int value) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(checkName(spName), Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sharedPreferences.edit();
		return edit.putInt(key, value).commit();
	}

	/**
	 * 获得 int 数据值
	 *
	 * @param context 上下文
	 * @param spName 数据名称
	 * @param key key
	 * @return 对应key的value
	 */
	public static int getInt(Context context, String spName, String key) {
		// A missing key reads as -1, so a stored -1 cannot be told apart from absence without
		// containKey.
		return getInt(context, spName, key, -1);
	}

	/**
	 * 获得 int 数据值
	 *
	 * @param context 上下文
	 * @param spName 数据名称
	 * @param key key
	 * @param defValue 默认值
	 * @return 对应key的value
	 */
	public static int getInt(Context context, String spName, String key, int defValue) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(checkName(spName), Context.MODE_PRIVATE);
		return sharedPreferences.getInt(key, defValue);
	}

	/**
	 * 保存 long 数据
	 *
	 * @param context 上下文
	 * @param spName 数据名称
	 * @param key key
	 * @param value value
	 * @return 是否保存成功
	 */
	public static boolean putLong(Context context, String spName, String key, long value) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(checkName(spName), Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sharedPreferences.edit();
		return edit.putLong(key, value).commit();
	}

	/**
	 * 获得 long 数据值
	 *
	 * @param context 上下文
	 * @param spName 数据名称
	 * @param key key
	 * @return 对应key的value
	 */
	public static long getLong(Context context, String spName, String key) {
		return getLong(context, spName, key, -1);
	}

	/**
	 * 获得 long 数据值
	 *
	 * @param context 上下文
	 * @param spName 数据名称
	 * @param key key
	 * @param defValue 默认值
	 * @return 对应key的value
	 */
	public static long getLong(Context context, String spName, String key, long defValue) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(checkName(spName), Context.MODE_PRIVATE);
		return sharedPreferences.getLong(key, defValue);
	}

	/**
	 * 保存 float 数据
	 *
	 * @param context 上下文
	 * @param spName 数据名称
	 * @param key key
	 * @param value value
	 * @return 是否保存成功
	 */
	public static boolean putFloat(Context context, String spName, String key, float value) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(checkName(spName), Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sharedPreferences.edit();
		return edit.putFloat(key, value).commit();
	}

	/**
	 * 获得 float 数据值
	 *
	 * @param context 上下文
	 * @param spName 数据名称
	 * @param key key
	 * @return 对应key的value
	 */
	public static float getFloat(Context context, String spName, String key) {
		return getFloat(context, spName, key, -1);
	}

	/**
	 * 获得 float 数据值
	 *
	 * @param context 上下文
	 * @param spName 数据名称
	 * @param key key
	 * @param defValue 默认值
	 * @return 对应key的value
	 */
	public static float getFloat(Context context, String spName, String key, float defValue) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(checkName(spName), Context.MODE_PRIVATE);
		return sharedPreferences.getFloat(key, defValue);
	}

	/**
	 * 保存 boolean 数据
	 *
	 * @param context 上下文
	 * @param spName 数据名称
	 * @param key key
	 * @param value value
	 * @return 是否保存成功
	 */
	public static boolean putBoolean(Context context, String spName, String key, boolean value) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(checkName(spName), Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sharedPreferences.edit();
		return edit.putBoolean(key, value).commit();
	}

	/**
	 * 获得 boolean 数据值
	 *
	 * @param context 上下文
	 * @param spName 数据名称
	 * @param key key
	 * @return 对应key的value
	 */
	public static boolean getBoolean(Context context, String spName, String key) {
		return getBoolean(context, spName, key, false);
	}

	/**
	 * 获得 boolean 数据值
	 *
	 * @param context 上下文
	 * @param spName 数据名称
	 * @param key key
	 * @param defValue 默认值
	 * @return 对应key的value
	 */
	public static boolean getBoolean(Context context, String spName, String key, boolean defValue) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(checkName(spName), Context.MODE_PRIVATE);
		return sharedPreferences.getBoolean(key, defValue);
	}

	/**
	 * 保存object类型数据
	 *
	 * @param context 上下文
	 * @param spName 数据名称
	 * @param key key
	 * @param value value 注意value都必须是可序列化的
	 */
	public static void saveObject(Context context, String spName, String key, Object value) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(checkName(spName), Context.MODE_PRIVATE);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream oos;
		try {
			oos = new ObjectOutputStream(baos);
			// The value and everything it references must be Serializable, or an IOException is
			// logged and nothing is stored.
			oos.writeObject(value);
			// 将对象放到OutputStream中
			// 将对象转换成byte数组，并将其进行base64编码
			String objectStr = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
			
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString(key, objectStr);
			// apply returns before the write reaches disk, so no success result is available,
			// unlike the put* methods.
			editor.apply();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 读取object类型数据
	 *
	 * @param context 上下文
	 * @param spName 数据名称
	 * @param key key
	 * @return key对应的value
	 */
	public static Object readObject(Context context, String spName, String key) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(checkName(spName), Context.MODE_PRIVATE);
		String wordBase64 = sharedPreferences.getString(key, "");
		// 将base64格式字符串还原成byte数组
		if (TextUtils.isEmpty(wordBase64)) {
			return null;
		}
		try {
			// Corrupt Base64 throws IllegalArgumentException, which the generic catch turns into a
			// null result.
			byte[] objBytes = Base64.decode(wordBase64.getBytes(), Base64.DEFAULT);
			ByteArrayInputStream bais = new ByteArrayInputStream(objBytes);
			ObjectInputStream ois = new ObjectInputStream(bais);
			// 将byte数组转换成对象
			try {
				// The stored class must still be loadable and compatible, or the value reads back
				// as null.
				return ois.readObject();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 根据key检查是否存在
	 *
	 * @param context 上下文
	 * @param spName 数据名称
	 * @param key key
	 * @return 是否存在
	 */
	public static boolean containKey(Context context, String spName, String key) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(checkName(spName), Context.MODE_PRIVATE);
		return sharedPreferences.contains(key);
	}

	/**
	 * 删除key对应的数据
	 *
	 * @param context 上下文
	 * @param spName 数据名称
	 * @param key key
	 * @return 是否删除成功
	 */
	public static boolean remove(Context context, String spName, String key) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(checkName(spName), Context.MODE_PRIVATE);
		// remove and clear commit synchronously and report the write result.
		return sharedPreferences.edit().remove(key).commit();
	}

	/**
	 * 清除所有数据
	 *
	 * @param context 上下文
	 * @param spName 数据名称
	 * @return 是否清除成功
	 */
	public static boolean clear(Context context, String spName) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(checkName(spName), Context.MODE_PRIVATE);
		return sharedPreferences.edit().clear().commit();
	}

	/**
	 * 获得所有数据
	 *
	 * @param context 上下文
	 * @param spName 数据名称
	 * @return map数据
	 */
	public static Map<String, ?> getAll(Context context, String spName) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(checkName(spName), Context.MODE_PRIVATE);
		return sharedPreferences.getAll();
	}

}

/*
 * Persists one object per preferences file and reads it back. saveOAuth turns the object into
 * bytes with Java serialization, encodes them as a Base64 string and stores that under the fixed
 * key "oAuth_1". readOAuth fetches that string, decodes it and deserializes it. Because both
 * methods use the same key, each save to a FileName replaces the object saved there before.
 */
package utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.apache.commons.codec.binary.Base64;

public class SPSavaObject {

	/**
	 * The object must implement Serializable, or writeObject throws before anything is stored.
	 */
	public static void saveOAuth(Context context, String FileName,
			Object oAuth_1) throws IOException {
		SharedPreferences spPreferences = context.getSharedPreferences(
				FileName, Context.MODE_PRIVATE);
		// 创建字节输出流
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// 创建对象输出流，并封装字节流
		ObjectOutputStream oos = new ObjectOutputStream(baos);
		// 将对象写入字节流
		oos.writeObject(oAuth_1);
		// 将字节流编码成base64的字符窜
		String oAuth_Base64 = new String(Base64.encodeBase64(baos.toByteArray()));
		SharedPreferences.Editor editor = spPreferences.edit();
		editor.putString("oAuth_1", oAuth_Base64);
		// commit writes synchronously, so a readOAuth that follows sees the new value.
		editor.commit();

		Log.i("ok", "存储成功");

	}

	public static Object readOAuth(Context context, String FileName) throws Exception {
		SharedPreferences spPreferences = context.getSharedPreferences(FileName,
				Context.MODE_PRIVATE);

		String productBase64 = spPreferences.getString("oAuth_1", "");

		// 读取字节
		byte[] base64 = Base64.decodeBase64(productBase64.getBytes());

		// 封装到字节流
		ByteArrayInputStream bais = new ByteArrayInputStream(base64);
		// 再次封装
		ObjectInputStream bis = new ObjectInputStream(bais);
		// 读取对象
		return bis.readObject();

	}

}

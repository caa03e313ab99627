/*
 * Keeps one static reference to the running application and a string-keyed object map. Screens use
 * it to pass objects to each other. A read removes the entry only when the key contains "delete".
 */
package application;

import android.app.Application;

import java.util.HashMap;
import java.util.Map;

/***
 * 全局初始化方法
 * 
 * 
 */
public class MyApplication extends Application {
	private static MyApplication app;// 单例模式
	private Map<String, Object> hashMap;// 便于action传递对象
	public static int localVersion=0;//本地版本号
	public static int serverVersion=2;//服务器版本号

	@Override
	public void onCreate() {
		super.onCreate();
		// Set here so getApp returns null until the application is created.
		setApp(this);//单例
		hashMap = new HashMap<String, Object>();
	}

	/**
	 * 
	 * 设置全局Application实例
	 **/
	public static void setApp(MyApplication app) {
		MyApplication.app = app;
	}

	public static MyApplication getApp() {
		return app;
	}

	/**
	 * 获取Object，key中含有delete时取出后移除
	 **/
	public Object getDateObject(String key) {
		Object obj = hashMap.get(key);
		// The match can fall anywhere in the key, so "order_delete" is cleared by its first read
		// while "order" stays.
		if (key.indexOf("delete") >= 0)
			hashMap.remove(key);
		return obj;
	}

	/**
	 * 设置Object
	 **/
	public void setDateObject(String key, Object obj) {
		hashMap.put(key, obj);
	}

}

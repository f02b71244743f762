/*
 * Makes sure, at process start, that the fei-dou-hair-img folder exists at the external storage
 * root, creating only that one level with mkdir.
 */
package com.valnorix.flydouimagedownload;

import android.app.Application;
import android.os.Environment;

import java.io.File;

public class MyApp  extends Application {
	//Oncreate的时候执行
    @Override
     public void onCreate() {
         // 程序创建的时候执行
         super.onCreate();
         //判断是否存在文件夹
         File file = new File(Environment.getExternalStorageDirectory() + "/fei-dou-hair-img/");
         if (!file.exists()) {
			file.mkdir();
		}
         }
}

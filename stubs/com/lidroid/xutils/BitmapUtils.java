// Stand-in for xUtils' BitmapUtils: hands each picture to the FinalBitmap stand-in, which loads an
// http(s) address or a local file path off the main thread and shows it in the ImageView on the main
// thread. A null or empty address does nothing.
package com.lidroid.xutils;

import android.content.Context;
import android.widget.ImageView;

import net.tsz.afinal.FinalBitmap;

public class BitmapUtils {

	private final FinalBitmap loader;

	public BitmapUtils(Context context) {
		loader = FinalBitmap.create(context);
	}

	public void display(ImageView imageView, String uri) {
		loader.display(imageView, uri);
	}
}

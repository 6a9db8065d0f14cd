// Stand-in for xUtils 2's com.lidroid.xutils.BitmapUtils: only the members this app calls.
// display() hands the image on to Universal-Image-Loader (ImageLoader.getInstance(), which
// TDApplication initialises), which loads it off the main thread and sets it on the view.
package com.lidroid.xutils;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

public class BitmapUtils {

	public BitmapUtils(Context context) {
	}

	/** Loads the image at uri into container. */
	public void display(ImageView container, String uri) {
		ImageLoader.getInstance().displayImage(uri, container);
	}
}

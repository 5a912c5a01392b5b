/*
 * Shows a locally cached image for a URL in an ImageView, or a default resource when no cached
 * file exists; an empty or null URL leaves the view unchanged.
 */
package com.zalbera.service.utils.image;

import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.zalbera.service.log.Logger;

import java.io.File;

public class ImageUtils {

	private static final String PATH = "sdcard/AppMarket/download/portail/";

	public static void downloadImage(String url, ImageView image,
			int defaultResource) {
		Logger.i("imageurl", "----------> url = "+url, false);
		if (!TextUtils.isEmpty(url)) {
			// The file name is the text after the last '=', e.g. "...?id=42" gives "42.png"; with
			// no '=', lastIndexOf returns -1, so the whole URL is used.
			String imgName = url.substring(url.lastIndexOf("=") + 1,
					url.length()) + ".png";
			String imagePath = PATH + imgName;
			File file = new File(imagePath);

			if (file.exists()) {
				BitmapDrawable bitmapDrawable = new BitmapDrawable(imagePath);
				image.setImageDrawable(bitmapDrawable);
			} else {
				image.setImageResource(defaultResource);
			}
		}

	}
}

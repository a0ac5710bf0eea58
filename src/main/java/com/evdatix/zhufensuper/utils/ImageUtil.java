/*
 * Derives view sizes from the screen width in pixels, and fills a horizontal box with square
 * thumbnails loaded through Universal Image Loader.
 */
package com.evdatix.zhufensuper.utils;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/** 按屏幕宽度算出的控件尺寸，和图片列表的显示 */
public class ImageUtil {

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/** "我的"页顶部的高度 */
	public static int getMineHeight(Context context) {
		// Two fifths of the width, e.g. 1080 px gives 432.
		return getScreenWidth(context) * 2 / 5;
	}

	/** 互动页头图的高度 */
	public static int getHeaderHeight(Context context) {
		return getScreenWidth(context) / 2;
	}

	/** 屏幕宽度的 1/n */
	public static int getImageHeight(Context context, int n) {
		// Integer division, so n must not be 0, e.g. n = 3 on 1080 px gives 360.
		return getScreenWidth(context) / n;
	}

	/** 把图片列表一张张放进 box（固定的小尺寸），没有图片时隐藏 box */
	public static void showPhotos(LinearLayout box, List<String> photos) {
		// Old thumbnails are removed so a reused box does not keep images from a previous list.
		box.removeAllViews();
		// 60 dp in pixels, e.g. density 2.0 gives 120 px, so thumbnails keep one physical size on
		// any screen.
		int size = (int) (60 * box.getResources().getDisplayMetrics().density);
		for (String url : photos) {
			ImageView image = new ImageView(box.getContext());
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
			// The gap is a fifteenth of the thumbnail, e.g. 8 px at 120 px.
			params.rightMargin = size / 15;
			box.addView(image, params);
			ImageLoader.getInstance().displayImage(url, image);
		}
		// An empty list leaves the box empty and gone.
		box.setVisibility(photos.isEmpty() ? View.GONE : View.VISIBLE);
	}
}

/*
 * Shows the user's head image on the add-fans page. A static hook lets other code show a new image
 * after it changes.
 */
package com.evdatix.zhufensuper.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evdatix.zhufensuper.utils.DatasUtil;
import com.evdatix.zhufensuper.view.RoundImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.weishang.momo.R;

/** 加粉页：显示用户的圆形头像 */
public class AddFansFragment extends Fragment {

	/**
	 * Static so showHeaderImg can reach it without a fragment reference; it points at the most
	 * recently created view.
	 */
	private static RoundImageView add_fans_header_img;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_add_fans, container, false);
		add_fans_header_img = (RoundImageView) view.findViewById(R.id.add_fans_header_img);
		String headerUrl = DatasUtil.getUserInfo(getActivity(), "HeadImageUrl");
		// An empty saved URL leaves the image view unchanged.
		if (!TextUtils.isEmpty(headerUrl)) {
			showHeaderImg(headerUrl);
		}
		return view;
	}

	/** 换了头像后显示新的头像 */
	public static void showHeaderImg(String url) {
		if (add_fans_header_img != null) {
			// Appending "?temp=" and the current millisecond time makes a new URL on every call,
			// so ImageLoader fetches the image again instead of showing the cached one; before any
			// view exists, the call does nothing.
			ImageLoader.getInstance().displayImage(url + "?temp=" + System.currentTimeMillis(), add_fans_header_img);
		}
	}
}

/*
 * Inflates the QR code layout for the group card page.
 */
package com.evdatix.zhufensuper.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.weishang.momo.R;

/** 群名片页的二维码部分 */
public class MassQrCodeFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_mass_qr_code, container, false);
	}
}

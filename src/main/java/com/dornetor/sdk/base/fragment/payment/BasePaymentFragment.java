/*
 * Base for payment fragments: in onCreate it reads the PurchaseInfo from the fragment arguments
 * and then hands it to subclasses.
 */
package com.dornetor.sdk.base.fragment.payment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.dornetor.sdk.base.DornetorSdkActivity;
import com.dornetor.sdk.pgbase.data.payment.PurchaseInfo;

public class BasePaymentFragment extends Fragment {

	private PurchaseInfo mPurchaseInfo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments must be set before onCreate, as DornetorSdkActivity does; without them
		// getArguments returns null and this line throws.
		mPurchaseInfo = (PurchaseInfo) getArguments().getSerializable(DornetorSdkActivity.EXTRA_PURCHASE_INFO);
	}

	/**
	 * The same object on every call, so the order number set on it stays.
	 */
	protected PurchaseInfo getPurchaseInfo() {
		return mPurchaseInfo;
	}
}

/*
 * Shows either the login choice or a Google Play purchase in one fragment container, depending on
 * whether the intent carries a PurchaseInfo. Every fragment goes through show(), which replaces
 * the container and adds a back stack entry, so popping the last entry leaves the stack empty. In
 * purchase mode an empty stack finishes the activity as a failure. Results leave through
 * myAuthFinish, which maps Success to RESULT_OK and anything else to RESULT_CANCELED, or through
 * myFinish, which first adds the order number and item code.
 */
package com.dornetor.sdk.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.dornetor.sdk.base.fragment.auth.FacebookAuthFragment;
import com.dornetor.sdk.base.fragment.auth.GooglePlusAuthFragment;
import com.dornetor.sdk.base.fragment.payment.GooglePaymentFragment;
import com.dornetor.sdk.pgbase.data.payment.PurchaseInfo;
import com.dornetor.sdk.pgbase.utils.ApiException;

/**
 * The SDK's screen. Started without a PurchaseInfo it offers Facebook and Google+ login; with
 * one it buys it through Google Play.
 */
public class DornetorSdkActivity extends FragmentActivity implements View.OnClickListener {

	public static final String EXTRA_PURCHASE_INFO = "PurchaseInfo";

	private GooglePaymentFragment mPaymentFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dornetor_sdk);
		findViewById(R.id.dornetor_login_facebook).setOnClickListener(this);
		findViewById(R.id.dornetor_login_googleplus).setOnClickListener(this);

		// A null extra means login mode: both buttons stay visible, and the container stays empty
		// until one of them is tapped.
		final PurchaseInfo info = (PurchaseInfo) getIntent().getSerializableExtra(EXTRA_PURCHASE_INFO);
		if (info != null) {
			findViewById(R.id.dornetor_login_facebook).setVisibility(View.GONE);
			findViewById(R.id.dornetor_login_googleplus).setVisibility(View.GONE);
			// The fragment receives the PurchaseInfo as an argument, and BasePaymentFragment reads
			// it back from getArguments.
			Bundle args = new Bundle();
			args.putSerializable(EXTRA_PURCHASE_INFO, info);
			mPaymentFragment = new GooglePaymentFragment();
			mPaymentFragment.setArguments(args);
			show(mPaymentFragment);
			// The payment fragment pops itself when the purchase is cancelled.
			getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
				@Override
				public void onBackStackChanged() {
					// Zero entries means the payment fragment, the only entry added here, has been
					// popped; the listener then reports failure with the info read from the
					// intent.
					if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
						myFinish(Consts.State.Failure, info);
					}
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		// Any view other than the Facebook button, that is the Google+ button, opens the Google+
		// fragment.
		show(v.getId() == R.id.dornetor_login_facebook ? new FacebookAuthFragment() : new GooglePlusAuthFragment());
	}

	private void show(Fragment fragment) {
		// Adding to the back stack lets the back key return to the buttons and gives the
		// purchase-mode listener an entry count to watch.
		getSupportFragmentManager().beginTransaction().replace(R.id.dornetor_sdk_container, fragment)
				.addToBackStack(null).commit();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// In purchase mode every result, whatever its request code, goes to the payment fragment's
		// own onActivityResult overload and never to the superclass.
		if (mPaymentFragment != null) {
			mPaymentFragment.onActivityResult(this, requestCode, resultCode, data);
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	public void myAuthFinish(Consts.State state, Intent data) {
		// The data intent is returned in both cases, so the caller receives it with
		// RESULT_CANCELED too.
		setResult(state == Consts.State.Success ? RESULT_OK : RESULT_CANCELED, data);
		finish();
	}

	public void myFinish(Consts.State state, PurchaseInfo info) {
		Intent data = new Intent();
		// The order number is whatever was last set on this info, or null if nothing was set.
		data.putExtra("OrderId", info.getOrderNo());
		data.putExtra("ItemName", info.getItemCode());
		myAuthFinish(state, data);
	}

	/**
	 * Returns the text the exception was built with.
	 */
	public static String getApiErrorText(Context context, ApiException e) {
		return e.getErrorText();
	}
}

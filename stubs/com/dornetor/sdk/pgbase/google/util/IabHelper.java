package com.dornetor.sdk.pgbase.google.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for Google Play in-app billing. A purchase flow starts Google Play's purchase screen
 * for result; its answer rides in the intent's "answer" extra, to be handed back as the activity
 * result. The answer is unpaid (user cancelled) unless a test has called setPaid(true). Callbacks
 * come on a later pass of the main looper, as Google Play's do.
 */
public class IabHelper {

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	private static final int OK = 0;
	private static final int USER_CANCELED = 1;
	private static final int ITEM_NOT_OWNED = 8;

	private static boolean paid = false;
	/** Purchases made and not yet consumed. */
	private static final List<Purchase> owned = new ArrayList<Purchase>();

	private final Handler handler = new Handler(Looper.getMainLooper());
	private int requestCode;
	private OnIabPurchaseFinishedListener purchaseListener;

	/** Only a test's own call makes Google Play's answer paid. */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	/**
	 * Both arguments are ignored. The real helper keeps the public key to verify purchase
	 * signatures.
	 */
	public IabHelper(Context context, String base64PublicKey) {
	}

	/**
	 * Reports success without binding to Google Play's billing service, which the real helper
	 * connects to first.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onIabSetupFinished(new IabResult(OK, "Setup successful."));
			}
		});
	}

	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		final Inventory inventory = new Inventory(new ArrayList<Purchase>(owned));
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onQueryInventoryFinished(new IabResult(OK, "Inventory refreshed."), inventory);
			}
		});
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				boolean consumed = owned.remove(purchase);
				listener.onConsumeFinished(purchase, consumed ? new IabResult(OK, "Consumed.")
						: new IabResult(ITEM_NOT_OWNED, "Item not owned."));
			}
		});
	}

	public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String payload) {
		this.requestCode = requestCode;
		this.purchaseListener = listener;
		Intent answer = new Intent();
		if (paid) {
			JSONObject data = new JSONObject();
			try {
				data.put("orderId", "GPA." + UUID.randomUUID()).put("packageName", activity.getPackageName())
						.put("productId", sku).put("purchaseTime", System.currentTimeMillis())
						.put("purchaseState", 0).put("developerPayload", payload)
						.put("purchaseToken", UUID.randomUUID().toString());
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
			answer.putExtra("RESPONSE_CODE", OK).putExtra("INAPP_PURCHASE_DATA", data.toString());
		} else {
			answer.putExtra("RESPONSE_CODE", USER_CANCELED);
		}
		// A plain intent takes the place of the buy intent that the real helper gets from the
		// billing service and starts through an IntentSender.
		activity.startActivityForResult(new Intent("com.android.vending.billing.PURCHASE").putExtra("answer", answer),
				requestCode);
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != this.requestCode || purchaseListener == null) {
			return false;
		}
		int response = data == null ? USER_CANCELED : data.getIntExtra("RESPONSE_CODE", USER_CANCELED);
		Purchase purchase = null;
		if (resultCode == Activity.RESULT_OK && response == OK) {
			try {
				// Purchase data is accepted without the signature check against the public key
				// that the real helper makes.
				purchase = new Purchase(data.getStringExtra("INAPP_PURCHASE_DATA"));
				owned.add(purchase);
			} catch (JSONException e) {
				// Unreadable purchase data: no purchase, answered below as not made.
			}
		}
		purchaseListener.onIabPurchaseFinished(purchase != null ? new IabResult(OK, "Success.")
				: new IabResult(response == OK ? USER_CANCELED : response, "Purchase not made."), purchase);
		return true;
	}
}

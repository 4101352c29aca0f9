/*
 * Runs a Google Play in-app purchase between two signed server calls. onCreateView sets up
 * IabHelper, and a successful setup queries inventory and consumes a leftover purchase. At the
 * same time PrePurchaseTask gets an order number from the server, stores it in the shared
 * PurchaseInfo and then launches the purchase flow with it. The host must forward the purchase
 * result to onActivityResult(Activity, ...), which feeds IabHelper and records the activity used
 * for reporting. A completed purchase is consumed, PostPurchaseTask sends its details to the
 * server and myFinish reports success or failure, while a failed purchase marks the fragment to
 * pop on resume.
 */
package com.dornetor.sdk.base.fragment.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dornetor.sdk.base.Consts;
import com.dornetor.sdk.base.DornetorSdkActivity;
import com.dornetor.sdk.base.R;
import com.dornetor.sdk.pgbase.crypto.TripleDes;
import com.dornetor.sdk.pgbase.data.GooglePostOrderResultVO;
import com.dornetor.sdk.pgbase.data.GooglePreOrderResultVO;
import com.dornetor.sdk.pgbase.data.payment.PurchaseInfo;
import com.dornetor.sdk.pgbase.google.util.IabHelper;
import com.dornetor.sdk.pgbase.google.util.IabResult;
import com.dornetor.sdk.pgbase.google.util.Inventory;
import com.dornetor.sdk.pgbase.google.util.Purchase;
import com.dornetor.sdk.pgbase.utils.ApiException;
import com.dornetor.sdk.pgbase.utils.BaseApiAsyncTaskForeign;
import com.dornetor.sdk.pgbase.utils.ConvertUtils;
import com.dornetor.sdk.pgbase.utils.LogUtils;
import com.dornetor.sdk.pgbase.utils.SDKUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GooglePaymentFragment extends BasePaymentFragment {

    private static final String TAG = GooglePaymentFragment.class.getSimpleName();
    /**
     * Set only in onActivityResult; until then myFinish reports nothing, and PostPurchaseTask is
     * built with whatever value it holds.
     */
    private Activity mActivity;

    private View mProgressLayout;
    private TextView mAlert;

    private boolean mIsRunning = false;
    /**
     * Set when the purchase flow ends in failure; onResume then pops the back stack.
     */
    private boolean mIsCancel = false;

    private IabHelper mHelper;
    /**
     * Request code given to launchPurchaseFlow for the purchase activity.
     */
    private static final int RC_REQUEST = 10001;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Layout and view ids are looked up by name in the host package; a missing name makes
        // getIdentifier return 0, and inflating or finding by 0 fails.
        View view = inflater.inflate(getResources().getIdentifier("dornetor_payment_google", "layout", getActivity().getPackageName()), container, false);

        // Setup is asynchronous, and its listener goes on to the inventory query only when setup
        // succeeds.
        String base64EncodedPublicKey = SDKUtils.getGoogleInAppId(getActivity());
        mHelper = new IabHelper(getActivity(), base64EncodedPublicKey);

        mHelper.startSetup(new IabSetupFinishedListener());

        mProgressLayout = view.findViewById(getResources().getIdentifier("dornetor_payment_google_progress_layout", "id", getActivity().getPackageName()));
        mProgressLayout.setVisibility(View.VISIBLE);
        mAlert = (TextView) view.findViewById(getResources().getIdentifier("dornetor_payment_google_alert", "id", getActivity().getPackageName()));
        mAlert.setVisibility(View.GONE);

        // The order request starts at once, alongside the helper setup started above.
        new PrePurchaseTask(getActivity()).execute();

        return view;
    }

    private void showProgress() {
        mProgressLayout.setVisibility(View.VISIBLE);
        mAlert.setVisibility(View.GONE);
    }

    private void showAlert(String alert) {

        mProgressLayout.setVisibility(View.GONE);
        mAlert.setVisibility(View.VISIBLE);
        mAlert.setText(alert);
    }

    /**
     * Not an override of Fragment.onActivityResult: the host activity must call it with itself.
     * The activity is stored after the helper has handled the result and is what myFinish and
     * PostPurchaseTask use.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        mHelper.handleActivityResult(requestCode, resultCode, data);
        this.mActivity = activity;
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onResume() {
        super.onResume();

        // Set by PurchaseFinishedListener, so coming back from a failed or cancelled purchase pops
        // the back stack instead of leaving the progress view up.
        if (mIsCancel) {
            getFragmentManager().popBackStack();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    private void myFinish(boolean isSuccess, Purchase purchase) {

        // The result carries the shared PurchaseInfo, including the order number PrePurchaseTask
        // stored in it.
        PurchaseInfo info = getPurchaseInfo();

        Consts.State state = isSuccess ? Consts.State.Success : Consts.State.Failure;

        // Without an activity from onActivityResult nothing is reported.
        if (mActivity != null) {
            ((DornetorSdkActivity) mActivity).myFinish(state, info);
        }
    }

    private class IabSetupFinishedListener implements IabHelper.OnIabSetupFinishedListener {
        public void onIabSetupFinished(IabResult result) {

            // A failed setup stops here, so no leftover purchase is consumed.
            if (result.isSuccess()) {
                mHelper.queryInventoryAsync(new QueryInventoryListener());
            }
        }

    }

    private class QueryInventoryListener implements IabHelper.QueryInventoryFinishedListener {

        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

            if (result.isFailure()) {
                return;
            }

            List<Purchase> purchaseList = inventory.getAllPurchases();

            // Only the first leftover purchase is consumed.
            for(Purchase purchase:purchaseList) {
                if (purchase != null) {
                    // Consuming a leftover owned item lets the same product be bought again.
                    mHelper.consumeAsync(purchase, new ConsumeFinishedListener());
                    return;
                }
            }
        }
    }
    private class ConsumeFinishedListener implements IabHelper.OnConsumeFinishedListener {

        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {

            result.isSuccess();
        }
    }

    private class PurchaseFinishedListener implements IabHelper.OnIabPurchaseFinishedListener {

        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            // Any failure, a user cancel included, only sets mIsCancel: no server call is made and
            // myFinish is not called.
            if (result.isFailure()) {
                mIsCancel = true;
            } else {
                // A successful purchase is consumed before it is reported, so the item can be
                // bought again.
                mHelper.consumeAsync(purchase, new PurchaseConsumeFinishedListener());
            }
        }
    }

    private class PurchaseConsumeFinishedListener implements IabHelper.OnConsumeFinishedListener {

        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {

            // A successful consume is reported as success; otherwise PostPurchaseTask gets a null
            // purchase and a failure flag.
            if (result.isSuccess()) {
                new PostPurchaseTask(mActivity, purchase, true).execute();
            } else {
                new PostPurchaseTask(mActivity, null, false).execute();
            }
        }
    }

    private class PrePurchaseTask extends BaseApiAsyncTaskForeign {

        private GooglePreOrderResultVO grVo;

        private PrePurchaseTask(Activity activity) {

            super(activity);
        }

        @Override
        protected void onPreExecute() {

            // Shows the spinner and hides any earlier alert while the order request runs.
            showProgress();
        }

        @Override
        protected List<Pair<String, String>> getParameters() {
            PurchaseInfo info = getPurchaseInfo();
            String gameCode = SDKUtils.getGameCode(getContext());
            String ts = String.valueOf(System.currentTimeMillis());
            String internalId = SDKUtils.getInternalID(getContext());
            // Here the server code comes from SDKUtils.getGsId rather than a field.
            String gameServerCode = SDKUtils.getGsId(getContext());
            String itemcode = info.getItemCode();
            String email = info.getEmail();
            String extraInfo = SDKUtils.getExtraInfo(getContext());

            JSONObject JObj = new JSONObject();
            String sig = null;
            try {
                JObj.put("gameCode", gameCode);
                JObj.put("ts", ts);
                JObj.put("internalId", internalId);
                JObj.put("gameServerCode", gameServerCode);
                JObj.put("itemcode", itemcode);
                JObj.put("email", email);
                JObj.put("extraInfo", extraInfo);
                // All fields travel only inside this encrypted JSON in the single sig parameter;
                // on an exception sig stays null.
                sig = TripleDes.encode(JObj.toString(), ConvertUtils.doReverse("REPLACE_WITH_TRIPLE_DES_KEY"));
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            List<Pair<String, String>> result = new ArrayList<Pair<String, String>>();
            result.add(Pair.create("sig",sig));
            return result;

        }

        @Override
        protected String getApiURL() {

            return SDKUtils.getApiURL(getContext()) + "gpcoe/" + "thmgc" +".do" ;
        }

        @Override
        protected void onResponse(String responseString) throws Exception {

            grVo = GooglePreOrderResultVO.fromJson(responseString);

            if (!grVo.isSuccess()) {
                throw new ApiException(grVo.getCode(), grVo.getMessage());
            }
            LogUtils.d(TAG, "OrderNo: %s", grVo.getOrderNo());

            // Stored in the shared PurchaseInfo so PostPurchaseTask and myFinish read the same
            // order number later.
            getPurchaseInfo().setOrderNo(grVo.getOrderNo());

        }

        @Override
        protected void onSuccess() {

            PurchaseInfo info = getPurchaseInfo();

            // Uses grVo stored by onResponse; the order number is the last launchPurchaseFlow
            // argument, and PostPurchaseTask later sends the purchase's developer payload to the
            // server.
            mHelper.launchPurchaseFlow(getActivity(), info.getItemCode(), RC_REQUEST, new PurchaseFinishedListener(),grVo.getOrderNo());
        }

        @Override
        protected void onFailure(ApiException exception) {
            // Shows "code:text" in the alert view; no purchase flow is launched from this path.
            showAlert(exception.getErrorCode() + ":" + DornetorSdkActivity.getApiErrorText(getContext(), exception));
        }
    }

    private class PostPurchaseTask extends BaseApiAsyncTaskForeign {

        /**
         * True only when PurchaseConsumeFinishedListener saw a successful consume; onSuccess
         * passes it on to myFinish.
         */
        private final boolean mIsSuccess;
        private final Purchase mPurchase;

        private PostPurchaseTask(Activity activity, Purchase purchase, boolean isSuccess) {

            super(activity);

            mPurchase = purchase;
            mIsSuccess = isSuccess;
        }

        @Override
        protected void onPreExecute() {

            showProgress();
        }

        @Override
        protected List<Pair<String, String>> getParameters() {

            String gameCode = SDKUtils.getGameCode(getContext());
            String ts = String.valueOf(System.currentTimeMillis());

            String orderNo = getPurchaseInfo().getOrderNo();
            // Play's order id, state, package, SKU, time, payload and token are sent together with
            // the server's own orderNo from PrePurchaseTask.
            String googleOrderId = mPurchase.getOrderId();
            int purchaseState = mPurchase.getPurchaseState();
            String packageName = mPurchase.getPackageName();
            String productId = mPurchase.getSku();
            long purchaseTime = mPurchase.getPurchaseTime();
            String developerPayload = mPurchase.getDeveloperPayload();
            String purchaseToken = mPurchase.getToken();

            JSONObject json = new JSONObject();
            String sig = null;
            try {
                json.put("gameCode", gameCode);
                json.put("ts", ts);
                json.put("orderNo", orderNo);
                json.put("orderId", googleOrderId);
                json.put("purchaseState", purchaseState);
                json.put("packageName", packageName);
                json.put("productId", productId);
                json.put("purchaseTime", purchaseTime);
                json.put("developerPayload", developerPayload);
                json.put("purchaseToken", purchaseToken);
                sig = TripleDes.encode(json.toString(), ConvertUtils.doReverse("REPLACE_WITH_TRIPLE_DES_KEY"));
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            List<Pair<String, String>> result = new ArrayList<Pair<String, String>>();
            result.add(Pair.create("sig",sig));
            return result;

        }

        @Override
        protected String getApiURL() {
            return SDKUtils.getApiURL(getContext()) + "gppde/" + "thmgc" + ".do";
        }

        @Override
        protected void onResponse(String responseString) throws Exception {

            GooglePostOrderResultVO grVo = GooglePostOrderResultVO.fromJson(responseString);


            if (!grVo.isSuccess()) {
                throw new ApiException(grVo.getCode(), grVo.getMessage());
            }

            LogUtils.d(TAG, "Message: %s", grVo.getMessage());

        }

        @Override
        protected void onSuccess() {

            // Even after the server accepts the report, the outcome follows the consume result
            // fixed at construction.
            if (mIsSuccess) {
                myFinish(true, mPurchase);
            } else {
                myFinish(false, null);
            }
        }

        @Override
        protected void onFailure(ApiException e) {

            // The failure text is shown and failure is reported, so the caller sees failure even
            // when the Play purchase itself succeeded.
            showAlert("(" + e.getErrorCode() + ":" + DornetorSdkActivity.getApiErrorText(getContext(), e) + getString(R.string.dornetor_purchase_fail));
            myFinish(false, null);
        }
    }


}

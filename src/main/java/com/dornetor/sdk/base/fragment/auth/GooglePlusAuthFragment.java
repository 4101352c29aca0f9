/*
 * Signs a player in with a Google account through Google Play services and then with the game
 * backend. onCreateView lists the device's Google accounts: it connects at once when there is one
 * and waits for a list tap when there are several. connectClient builds a GoogleApiClient for the
 * chosen account. Once connected, getGoogleTokenAsyncTask fetches an OAuth2 token into the shared
 * accessToken field and starts GooglePlusAuthTask, which sends an encrypted "sig" built from the
 * account name, gender, display name and token, then saves the returned internal id. The chosen
 * account is also kept in DornetorSDK.GOOGLE_PLUS_ACCOUNT so onResume can reconnect after a
 * resolution screen.
 */
package com.dornetor.sdk.base.fragment.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.dornetor.sdk.base.DornetorSDK;
import com.dornetor.sdk.base.DornetorSdkActivity;
import com.dornetor.sdk.base.R;
import com.dornetor.sdk.base.ThirdPartyConsts;
import com.dornetor.sdk.pgbase.crypto.TripleDes;
import com.dornetor.sdk.pgbase.data.BaseAuthResultVO;
import com.dornetor.sdk.pgbase.data.GoogleProfileVO;
import com.dornetor.sdk.pgbase.utils.ApiException;
import com.dornetor.sdk.pgbase.utils.BaseApiAsyncTaskForeign;
import com.dornetor.sdk.pgbase.utils.ConvertUtils;
import com.dornetor.sdk.pgbase.utils.LogUtils;
import com.dornetor.sdk.pgbase.utils.SDKUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GooglePlusAuthFragment extends Fragment implements
		AdapterView.OnItemClickListener, GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener {
	private static final String TAG = GooglePlusAuthFragment.class
			.getSimpleName();

	/**
	 * Request code passed when Play services starts an error resolution screen.
	 */
	private static final int REQUEST_CODE_RESOLVE_ERR = 9000;

	private ListView mList;
	private View mProgress;
	private View mAlertLayout;
	private TextView mAlert;

	private GoogleApiClient mGoogleApiClient;
	private ConnectionResult mConnectionResult;
	private ProgressDialog mConnectionProgressDialog;
	private Account[] mAccounts;
	/**
	 * Set once a resolution screen has been launched; onResume then reconnects with the stored
	 * account when the user returns.
	 */
	private boolean hasResolution = false;

	private Account mAccount;
	private static final String EXTRA_ACCOUNT = "Account";
	private String accessToken;
	private String accountName;

	Person mCurrentPerson;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Layout and view ids are looked up by name in the host application's package rather than
		// through R fields, so resources with these names must exist there.
		View view = inflater
				.inflate(
						getResources().getIdentifier(
								"dornetor_googleplus_auth", "layout",
								getActivity().getPackageName()), container, false);

		mList = (ListView) view
				.findViewById(getResources().getIdentifier(
						"dornetor_googleplus_auth_list", "id",
						getActivity().getPackageName()));

		mProgress = view
				.findViewById(getResources().getIdentifier(
						"dornetor_googleplus_auth_progress", "id",
						getActivity().getPackageName()));
		mProgress.setVisibility(View.GONE);

		mAlertLayout = view.findViewById(getResources().getIdentifier(
				"dornetor_googleplus_auth_alert_layout", "id",
				getActivity().getPackageName()));
		mAlert = (TextView) view.findViewById(getResources().getIdentifier(
				"dornetor_facebook_auth_alert", "id",
				getActivity().getPackageName()));
		mAlertLayout.setVisibility(View.GONE);

		mConnectionProgressDialog = new ProgressDialog(getActivity());
		mConnectionProgressDialog.setMessage(getString(R.string.Loading));

		if (savedInstanceState != null) {
			Account savedAccount = (Account) getArguments().getParcelable(
					"plus_account");
		}

		// Zero accounts leaves the alert and progress hidden and starts no connection. One account
		// is used without asking, and several fill the list for onItemClick.
		mAccounts = getAccountNames(getActivity().getApplicationContext());
		if (mAccounts == null || mAccounts.length == 0) {

		} else if (mAccounts.length == 1) {
			showProgress();
			mAccount = mAccounts[0];
			DornetorSDK.GOOGLE_PLUS_ACCOUNT = mAccount;

			connectClient(mAccount);
		} else {
			String[] res = new String[mAccounts.length];
			for (int i = 0; i < mAccounts.length; i++)
				res[i] = mAccounts[i].name;
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(
					getActivity(), getResources().getIdentifier(
							"dornetor_google_auth_list_item", "layout",
							getActivity().getPackageName()), res);
			mList.setAdapter(adapter);
			mList.setOnItemClickListener(this);
			showList();
		}

		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Reconnects only after a resolution screen was launched, taking the account from the
		// static field where it was stored before the first connect.
		if (hasResolution) {
			if (DornetorSDK.GOOGLE_PLUS_ACCOUNT != null) {
				mAccount = DornetorSDK.GOOGLE_PLUS_ACCOUNT;
				connectClient(mAccount);
			}
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Returns every account of type "com.google" known to AccountManager; the array is empty when
	 * the device has none.
	 */
	public static Account[] getAccountNames(Context context) {
		AccountManager accountManager = AccountManager.get(context);
		Account[] accounts = accountManager.getAccountsByType("com.google");
		return accounts;
	}

	public void onItemClick(AdapterView<?> adapter, View view, int position,
			long id) {

		// position indexes mAccounts directly because the adapter was filled with the names in the
		// same order.
		mAccount = mAccounts[position];

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			// Stored in the static field so onResume can reconnect to this account after a
			// resolution.
			DornetorSDK.GOOGLE_PLUS_ACCOUNT = mAccount;
			connectClient(mAccount);
		} 
		mGoogleApiClient.connect();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Saved under "Account" so the chosen account travels with the fragment's saved state.
		outState.putParcelable(EXTRA_ACCOUNT, mAccount);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void onConnected(Bundle bundle) {
		if (mConnectionProgressDialog != null) {
			if (mConnectionProgressDialog.isShowing()) {
				mConnectionProgressDialog.dismiss();
			}
		}

		// getAccountName supplies the name used for the token request. The token task starts only
		// when the client returns a current person, because its gender and display name are needed
		// for the backend request.
		Plus.PeopleApi.loadVisible(mGoogleApiClient, null);
		accountName = Plus.AccountApi.getAccountName(mGoogleApiClient);

		if (Plus.PeopleApi.getCurrentPerson(mGoogleApiClient) != null) {
			mCurrentPerson = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient);
			LogUtils.i(TAG, String.valueOf(mCurrentPerson.getGender()));
			LogUtils.i(TAG, String.valueOf(mCurrentPerson.getDisplayName()));
			getGoogleTokenAsyncTask get = new getGoogleTokenAsyncTask();
			get.execute();
		}

	}

	public void onConnectionFailed(ConnectionResult result) {

		mConnectionProgressDialog.dismiss();

		// A resolvable failure launches Play services' resolution screen with code 9000 and marks
		// hasResolution; if that intent cannot be sent, the client disconnects and reconnects.
		// Failures without a resolution only close the dialog.
		if (result.hasResolution()) {
			try {

				result.startResolutionForResult(getActivity(),
						REQUEST_CODE_RESOLVE_ERR);
				hasResolution = true;
			} catch (IntentSender.SendIntentException e) {

				mGoogleApiClient.disconnect();
				mGoogleApiClient.connect();
			}
		}
	}

	/**
	 * Each call builds a new client for the account with the Plus API and login scope, so
	 * callbacks come from the latest client.
	 */
	public void connectClient(Account account) {

		mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this).setAccountName(account.name)
				.addApi(Plus.API).addScope(Plus.SCOPE_PLUS_LOGIN).build();
		if (!mGoogleApiClient.isConnected()) {
			// With no stored ConnectionResult, the progress dialog is shown and a connection is
			// started. Otherwise that result's resolution screen is launched, falling back to a
			// plain connect if it cannot be sent.
			if (mConnectionResult == null) {
				mConnectionProgressDialog.show();
				mGoogleApiClient.connect();
			} else {
				try {

					mConnectionResult.startResolutionForResult(getActivity(),
							REQUEST_CODE_RESOLVE_ERR);
				} catch (IntentSender.SendIntentException e) {

					mConnectionResult = null;
					mGoogleApiClient.connect();
				}
			}
		}
	}

	public void onConnectionSuspended(int cause) {

	}

	private void showAlert(String alert) {
		mAlert.setText(alert);
		mAlertLayout.setVisibility(View.VISIBLE);
		mProgress.setVisibility(View.GONE);
		mList.setVisibility(View.GONE);
	}

	private void showProgress() {
		mAlertLayout.setVisibility(View.GONE);
		mProgress.setVisibility(View.VISIBLE);
		mList.setVisibility(View.GONE);
	}

	private void showList() {
		mAlertLayout.setVisibility(View.GONE);
		mProgress.setVisibility(View.GONE);
		mList.setVisibility(View.VISIBLE);
	}

	/**
	 * Posts the Google account details and token to the backend, saves the returned internal id
	 * and may start PlayerTask. On failure it shows the API error text and leaves this screen.
	 */
	public class GooglePlusAuthTask extends BaseApiAsyncTaskForeign {

		private GoogleProfileVO mProfileVo = null;
		private String mInternalId = null;
		private String mAdUrl = null;
		private String mAccount;
		private String mGender;
		private String mName;

		GooglePlusAuthTask(Context context, String account, int gender,
				String name) {
			super(context);
			mAccount = account;
			toGender(gender);
			mName = name;

		}

		/**
		 * Called by the constructor for its effect on mGender: 0 gives "M", and any other value,
		 * such as 1 or 2, gives "F".
		 */
		private String toGender(int gender) {

			if (gender == 0) {
				mGender = "M";
			} else {
				mGender = "F";
			}
			return mGender;

		}

		@Override
		protected void onPreExecute() {
		}

		/**
		 * Game code, millisecond timestamp, email (the account name), gender, display name and the
		 * OAuth token go into one JSON object, which is encrypted and sent as "sig". Unlike the
		 * Facebook request, no user id field is included. If JSON building or encoding throws,
		 * "sig" is sent with a null value.
		 */
		@Override
		protected List<Pair<String, String>> getParameters()

		{
			String gameCode = SDKUtils.getGameCode(getContext());
			String ts = String.valueOf(System.currentTimeMillis());
			String email = mAccount;
			String gender = mGender;
			String name = mName;
			String sig = null;
			JSONObject jsonObj = new JSONObject();

			try {
				jsonObj.put("gameCode", gameCode);
				jsonObj.put("ts", ts);

				jsonObj.put("email", email);
				jsonObj.put("gender", gender);
				jsonObj.put("name", name);
				jsonObj.put("accessToken", accessToken);

				LogUtils.d("GooglePlusAuthTask: ", "request payload prepared");
				// The key is stored reversed; the whole payload is sent encrypted as "sig"
				String key = ConvertUtils
						.doReverse("TRIPLE_DES_KEY_PLACEHOLDER");
				sig = TripleDes.encode(jsonObj.toString(), key);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			List<Pair<String, String>> result = new ArrayList<Pair<String, String>>();
			result.add(Pair.create("sig", sig));
			return result;
		}

		@Override
		protected String getApiURL() {

			return SDKUtils.getApiURL(getContext()) + "gauth/"
					+ "thmgc" + ".do";
		}

		@Override
		protected void onResponse(String responseString) throws Exception {
			BaseAuthResultVO grVo = BaseAuthResultVO
					.fromJsonString(responseString);
			// A failed result becomes an ApiException with the server's code and message, so the
			// internal id is saved only for success.
			if (!grVo.isSuccess()) {
				throw new ApiException(grVo.getCode(), grVo.getMessage());
			}
			mInternalId = grVo.getInternalId();
			SDKUtils.saveInternalID(getContext(), mInternalId);

		}

		@Override
		protected void onSuccess() {
			ThirdPartyConsts.recordEvent("Login", "Done Google Login");

			mConnectionProgressDialog.dismiss();
			// PlayerTask starts only when the fragment is still attached and mAdUrl is empty.
			if (getActivity() != null && TextUtils.isEmpty(mAdUrl)) {
				new PlayerTask(getActivity()).execute();
			}
		}

		@Override
		protected void onFailure(ApiException e) {
			mConnectionProgressDialog.dismiss();
			
			Toast.makeText(getContext(),
					DornetorSdkActivity.getApiErrorText(getContext(), e),
					Toast.LENGTH_LONG).show();
			// After the toast, the fragment is popped from the back stack, returning to the
			// previous screen.
			getFragmentManager().popBackStack();
		}
	}

	/**
	 * Runs GoogleAuthUtil.getToken, which blocks on the network and so cannot run on the main
	 * thread, then hands the token to GooglePlusAuthTask.
	 */
	public class getGoogleTokenAsyncTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			if (!isCancelled()) {
				mProgress.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			if (!isCancelled()) {
				final String SCOPES = "https://www.googleapis.com/auth/plus.login"
						+ " " + "https://www.googleapis.com/auth/drive.file";
				// getToken expects the "oauth2:" prefix followed by space-separated scope URLs;
				// here they cover Plus login and Drive file access.
				String scope = "oauth2:" + SCOPES;

				try {
					accessToken = GoogleAuthUtil.getToken(getActivity(),
							accountName, scope);
					LogUtils.d("AsyncTask", "access token received");
					GooglePlusAuthTask googlePlusAuthTask = new GooglePlusAuthTask(
							getActivity(), accountName,
							mCurrentPerson.getGender(),
							mCurrentPerson.getDisplayName());

					googlePlusAuthTask.execute();
				} catch (IOException transientEx) {

					LogUtils.e(TAG, transientEx.toString());
				} catch (UserRecoverableAuthException e) {

					LogUtils.e(TAG, e.toString());
					Intent recover = e.getIntent();
					// A user-recoverable error, such as consent not yet given, carries an intent
					// that is started with code 9001 so the user can resolve it. Network and other
					// auth errors are only logged, and no login task starts.
					startActivityForResult(recover, 9001);

				} catch (GoogleAuthException authEx) {

					LogUtils.e(TAG, authEx.toString());
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			LogUtils.e("AsyncTask", "onPostExecute");
			// Runs whether or not a token was obtained, hiding the spinner shown in onPreExecute.
			mProgress.setVisibility(View.GONE);
		}
	}
}

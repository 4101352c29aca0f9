/*
 * Signs a player in through the Facebook SDK and then with the game backend. onCreateView clears
 * any cached Facebook token and opens a session asking for the "email" permission.
 * SessionStatusCallback reacts once the session opens: it requests the user's Graph profile, saves
 * the session's access token into the shared accessToken field and starts FacebookLoginTask. That
 * task sends one encrypted "sig" parameter built from the profile and token, stores the returned
 * internal id and then starts PlayerTask. The UiLifecycleHelper must receive every lifecycle call
 * and activity result so the session can finish its login flow.
 */
package com.dornetor.sdk.base.fragment.auth;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.dornetor.sdk.base.DornetorSdkActivity;
import com.dornetor.sdk.base.R;
import com.dornetor.sdk.base.ThirdPartyConsts;
import com.dornetor.sdk.pgbase.crypto.TripleDes;
import com.dornetor.sdk.pgbase.data.BaseAuthResultVO;
import com.dornetor.sdk.pgbase.data.FacebookProfileVO;
import com.dornetor.sdk.pgbase.utils.ApiException;
import com.dornetor.sdk.pgbase.utils.BaseApiAsyncTaskForeign;
import com.dornetor.sdk.pgbase.utils.ConvertUtils;
import com.dornetor.sdk.pgbase.utils.LogUtils;
import com.dornetor.sdk.pgbase.utils.SDKUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookAuthFragment extends Fragment {
	private static final String TAG = FacebookAuthFragment.class.getSimpleName();

	private View mAlertLayout;
	private View mProgress;
	private TextView mAlert;

	private String accessToken;
	private UiLifecycleHelper fbUiLifecycleHelper;
	private final Session.StatusCallback statusCallback = new SessionStatusCallback();
	private boolean isResumed = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Keeping the instance across configuration changes preserves the helper, token and views
		// while the login flow is still running.
		setRetainInstance(true);
		fbUiLifecycleHelper = new UiLifecycleHelper(
				FacebookAuthFragment.this.getActivity(), statusCallback);
		// The helper is created and given onCreate before the session calls below, so status
		// changes reach statusCallback.
		fbUiLifecycleHelper.onCreate(savedInstanceState);
		Session session = Session.getActiveSession();
		// Clearing the stored token first means a fresh login is requested each time this fragment
		// is shown, instead of reusing cached credentials.
		session.closeAndClearTokenInformation();
		if (session.isOpened() || session.isClosed()) {
			Session.openActiveSession(this.getActivity(), this, true,
					Arrays.asList("email"), statusCallback);
		} else {
			session.openForRead((new Session.OpenRequest(this))
					.setCallback(statusCallback).setPermissions(
							Arrays.asList("email")));
		}
		View view = inflater.inflate(
				R.layout.dornetor_facebook_auth, container, false);
		mProgress = view
				.findViewById(R.id.dornetor_facebook_auth_progress);
		mProgress.setVisibility(View.VISIBLE);

		mAlertLayout = view
				.findViewById(R.id.dornetor_facebook_auth_alert_layout);
		mAlert = (TextView) view.findViewById(R.id.dornetor_facebook_auth_alert);

		mAlertLayout.setVisibility(View.GONE);
		return view;
	}

	private void showAlert(String alert) {
		mAlert.setText(alert);
		mAlertLayout.setVisibility(View.VISIBLE);
		mProgress.setVisibility(View.GONE);
	}

	private void showProgress() {
		mAlertLayout.setVisibility(View.GONE);
		mProgress.setVisibility(View.VISIBLE);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Status callbacks check this flag and ignore changes that arrive while the fragment is
		// paused.
		isResumed = true;
		fbUiLifecycleHelper.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		isResumed = false;
		fbUiLifecycleHelper.onPause();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarding the result lets the session complete the login screen it launched. A session
		// that is still not open afterwards is treated as a cancelled login, and only a toast is
		// shown.
		fbUiLifecycleHelper.onActivityResult(requestCode, resultCode, data);

		Session session = Session.getActiveSession();
		if (!session.isOpened()) {
			Toast.makeText(getActivity(),
					getString(R.string.dornetor_fb_login_cancel),
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (fbUiLifecycleHelper != null)
			fbUiLifecycleHelper.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (fbUiLifecycleHelper != null)
			fbUiLifecycleHelper.onDestroy();
	}

	private class SessionStatusCallback implements Session.StatusCallback {
		@Override
		public void call(final Session session, SessionState state,
				Exception exception) {
			LogUtils.d(TAG,
					"Session 1, Opened: " + session.isOpened() + ", Closed: "
							+ session.isClosed());

			// A change that arrives while paused is dropped here, and no profile request is made
			// for it.
			if (!isResumed) {
				LogUtils.e(TAG, "Not Resumed");
				return;
			}

			if (!session.isOpened()) {
				LogUtils.e(TAG, "Not Opened");
				// A session that failed or closed removes this fragment from the back stack,
				// returning to the previous screen.
				getFragmentManager().popBackStack();
				return;
			}
			Request req = Request.newMeRequest(session,
					new Request.GraphUserCallback() {
						@Override
						public void onCompleted(GraphUser user,
								Response response) {

							if (session != null) {
								// Written before the login task is created because that task reads
								// accessToken when it builds its parameters.
								accessToken = session.getAccessToken();
							}
							if (user != null && getActivity() != null) {
								try {

									String json = user.getInnerJSONObject()
											.toString();
									String email = (String) response
											.getGraphObject()
											.getProperty("email");

									LogUtils.d(TAG, "Facebook JSON: %s", json);
									LogUtils.d(TAG, "Facebook JSON: %s", email);

									// Any exception while parsing the profile or starting the task
									// is only logged, so the progress view stays up with no alert.
									FacebookProfileVO vo = FacebookProfileVO
											.fromJson(json);
									FacebookLoginTask facebookLoginTask = new FacebookLoginTask(
											FacebookAuthFragment.this
													.getActivity(), vo);
									facebookLoginTask.execute();
								} catch (Exception e) {
									LogUtils.e(TAG, "", e);
								}

							} else {
								// This branch runs when the Graph call returned no user or the
								// fragment has no activity.
								showAlert("(501)"
										+ getString(R.string.dornetor_fb_login_cannot_get_playerinfo));
							}
						}
					});
			// Pins the request to Graph API version v2.0 instead of the SDK's default.
			req.setVersion("v2.0");
			LogUtils.d(TAG, "version is: " + req.getVersion());
			req.executeAsync();
		}
	}

	/**
	 * Posts the Facebook profile and token to the backend. On success it records a login event and
	 * starts PlayerTask; on failure it leaves this screen and shows the API error text.
	 */
	private class FacebookLoginTask extends BaseApiAsyncTaskForeign {
		private String mInternalId = null;
		private String mAdUrl = null;

		private final FacebookProfileVO mProfileVo;

		public FacebookLoginTask(Context context, FacebookProfileVO vo) {
			super(context);
			mProfileVo = vo;
		}

		@Override
		protected void onPreExecute() {
			showProgress();
		}

		@Override
		protected List<Pair<String, String>> getParameters() {
			String gameCode = SDKUtils.getGameCode(getContext());
			String ts = String.valueOf(System.currentTimeMillis());
			String fbUserId = mProfileVo.getId();
			String email = mProfileVo.getEmail();
			String gender = toGender();
			String name = mProfileVo.getName();
			String sig = null;

			JSONObject jsonObj = new JSONObject();

			try {
				jsonObj.put("gameCode", gameCode);
				jsonObj.put("ts", ts);
				jsonObj.put("fbUserId", fbUserId);
				jsonObj.put("email", email);
				jsonObj.put("gender", gender);
				jsonObj.put("name", name);
				jsonObj.put("accessToken", accessToken);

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

		/**
		 * Only a case-insensitive "female" gives "F", so "Female" becomes "F", while "male", any
		 * other text or a null gender becomes "M".
		 */
		private String toGender() {
			String gender = "female".equalsIgnoreCase(mProfileVo.getGender()) ? "F"
					: "M";
			return gender;
		}

		@Override
		protected String getApiURL() {

			return SDKUtils.getApiURL(getContext()) + "fbauth/"
					+ "thmgc" + ".do";
		}

		@Override
		protected void onResponse(String responseString) throws Exception {
			// An unsuccessful result becomes an ApiException carrying the server's code and
			// message, so the internal id below is saved only for success.
			BaseAuthResultVO grVo = BaseAuthResultVO
					.fromJsonString(responseString);
			if (!grVo.isSuccess()) {
				throw new ApiException(grVo.getCode(), grVo.getMessage());
			}
			mInternalId = grVo.getInternalId();
			mAdUrl = grVo.getAdUrl();
			SDKUtils.saveInternalID(getContext(), mInternalId);

		}

		@Override
		protected void onSuccess() {
			ThirdPartyConsts.recordEvent("Login", "Done Facebook Login");
			// The task can finish after the fragment is detached, so PlayerTask starts only while
			// an activity is still attached.
			if (getActivity() != null) {
				Log.d(TAG, "facebook auth");
				new PlayerTask(getActivity()).execute();
			}
		}

		@Override
		protected void onFailure(ApiException e) {
			FacebookAuthFragment.this.getFragmentManager().popBackStack();
			Toast.makeText(getContext(),
					DornetorSdkActivity.getApiErrorText(getContext(), e),
					Toast.LENGTH_LONG).show();
		}

	}

}

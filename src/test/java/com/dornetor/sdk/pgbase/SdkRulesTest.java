/*
 * Robolectric tests that pin down rules the SDK code keeps. They cover the error codes ApiUtils
 * gives for a missing API path and an unreachable partner host, how SDKUtils stores the internal
 * id, which JSON answers count as success, and the MD5 hex format. Each test uses the Robolectric
 * application as its context, and the internal id test writes to that application's default shared
 * preferences.
 */
package com.dornetor.sdk.pgbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Pair;

import com.dornetor.sdk.pgbase.data.BaseAuthResultVO;
import com.dornetor.sdk.pgbase.data.BaseResultVO;
import com.dornetor.sdk.pgbase.utils.ApiException;
import com.dornetor.sdk.pgbase.utils.ApiUtils;
import com.dornetor.sdk.pgbase.utils.CodeUtils;
import com.dornetor.sdk.pgbase.utils.SDKUtils;
import com.veldavia.gcld.Flow;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SdkRulesTest extends Flow {

	private static final List<Pair<String, String>> NO_PARAMS = Collections.emptyList();

	/**
	 * Returns the code of the ApiException that the call must throw; fail throws AssertionError,
	 * so return 0 exists only to satisfy the compiler.
	 */
	private static int errorCode(boolean partner, String target) {
		Context context = RuntimeEnvironment.getApplication();
		try {
			if (partner) {
				ApiUtils.callPartnerApi(context, target, NO_PARAMS);
			} else {
				ApiUtils.callApi(context, target, NO_PARAMS);
			}
			fail("no ApiException");
			return 0;
		} catch (ApiException e) {
			return e.getErrorCode();
		}
	}

	@Test
	public void apiFailuresCarryTheirCodes() {
		assertEquals(200, errorCode(false, "nosuchpath/thmgc.do"));
		// An unknown path on the SDK API must give 200, while a partner URL on localhost port 1
		// must give 300.
		assertEquals(300, errorCode(true, "http://localhost:1/"));
	}

	@Test
	public void internalIdIsStoredEncryptedButZeroIsPlain() {
		Context context = RuntimeEnvironment.getApplication();
		SDKUtils.saveInternalID(context, "1001");
		// The stored preference must differ from the plain id, which shows the id is written
		// encrypted; both getters still return the plain value.
		assertNotEquals("1001", PreferenceManager.getDefaultSharedPreferences(context).getString("InternalId", null));
		assertEquals("1001", SDKUtils.getInternalID(context));
		assertEquals("1001", SDKUtils.getLastLoginInternalID(context));
		// Zero is the exception to that rule and is stored as plain text.
		SDKUtils.saveInternalID(context, "0");
		assertEquals("0", PreferenceManager.getDefaultSharedPreferences(context).getString("InternalId", null));
	}

	@Test
	public void onlyAnswersWithCodeZeroSucceed() {
		// Non-JSON text and JSON without a code both fail, because the code stays at, or falls
		// back to, -1.
		assertFalse(BaseResultVO.fromJson("<html>Bad gateway</html>").isSuccess());
		assertFalse(BaseResultVO.fromJson("{\"message\":\"no code\"}").isSuccess());
		assertFalse(BaseAuthResultVO.fromJsonString("not json").isSuccess());
		// The newRegister field in the JSON is what getNewUser reports.
		BaseAuthResultVO auth = BaseAuthResultVO.fromJsonString("{\"code\":0,\"internalId\":\"5\",\"newRegister\":true}");
		assertTrue(auth.isSuccess());
		assertEquals("5", auth.getInternalId());
		assertTrue(auth.getNewUser());
	}

	@Test
	public void md5IsLowerCaseHexWithLeadingZeros() {
		// The first value is the MD5 of the empty string; the second, for "a", checks that a
		// leading zero digit is kept.
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", CodeUtils.md5(""));
		assertEquals("0cc175b9c0f1b6a831c399e269772661", CodeUtils.md5("a"));
	}
}

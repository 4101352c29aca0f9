/*
 * Two outcomes, Success or Failure, that the SDK activity's finish methods take.
 */
package com.dornetor.sdk.base;

public class Consts {

	public enum State {
		Success, Failure
	}
}

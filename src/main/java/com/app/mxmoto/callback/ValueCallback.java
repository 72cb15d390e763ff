/*
 * Callback that reports a new double value tagged with an int type.
 */
package com.app.mxmoto.callback;

public interface ValueCallback {
	public void onValueChanged(int type, double value);
}

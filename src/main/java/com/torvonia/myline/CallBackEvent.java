/*
 * Declares two no-argument callbacks, callEvent and callEventFailed, for implementers.
 */
package com.torvonia.myline;

public interface CallBackEvent {

	void callEvent();
	void callEventFailed();
}

/*
 * Callbacks for a short and a long press of the home key.
 */
package com.seldelio.intercomclient;

interface OnHomePressedListener {
	void onHomePressed();
	void onHomeLongPressed();
}

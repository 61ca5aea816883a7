package com.appnext.appnextsdk;

import android.content.Context;

/**
 * Stand-in for the Appnext ad SDK, which no registry here serves: it shows no ad and only keeps
 * whether the bubble would be shown.
 */
public class Appnext {

	private boolean burbujaVisible = false;

	public Appnext(Context contexto) {
	}

	public void setAppID(String appId) {
	}

	public boolean isBubbleVisible() {
		return burbujaVisible;
	}

	public void showBubble() {
		burbujaVisible = true;
	}

	public void hideBubble() {
		burbujaVisible = false;
	}
}

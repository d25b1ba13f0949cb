// Stand-in for Google Play services' AdListener (not served here).
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdClosed() {
	}
}

// Stand-in for the old ad SDK's AdSize (an ad service is not rebuilt here): the banner's size in dp.
package com.google.ads;

public class AdSize {
	public static final AdSize BANNER = new AdSize(320, 50);

	final int width;
	final int height;

	private AdSize(final int width, final int height) {
		this.width = width;
		this.height = height;
	}
}

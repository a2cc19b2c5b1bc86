/*
 * Stand-in for XBanner's BaseBannerInfo: what a banner item gives the banner (the app's beans return empty
 * values and hand their image to the loadImage callback instead).
 */
package com.stx.xhb.androidx.entity;

public interface BaseBannerInfo {

    Object getXBannerUrl();

    String getXBannerTitle();
}

/* Stand-in for Banner 1.4: only the members this app calls. */
package com.youth.banner.listener;

/**
 * Page click, position counted from 0.
 */
public interface OnBannerListener {
    void OnBannerClick(int position);
}

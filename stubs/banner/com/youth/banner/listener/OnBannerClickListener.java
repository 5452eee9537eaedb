/* Stand-in for Banner 1.4: only the members this app calls. */
package com.youth.banner.listener;

/**
 * Page click, position counted from 1.
 */
public interface OnBannerClickListener {
    void OnBannerClick(int position);
}

// Stand-in for the cross-promo library's "ad was shown" callback.
package com.camocode.android.crosspromo;

import com.camocode.android.crosspromo.domain.LinkedAd;

public interface OnCrossViewListener {
    void onItemView(LinkedAd linkedAd);
}

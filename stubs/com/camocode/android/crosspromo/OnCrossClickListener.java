// Stand-in for the cross-promo library's click callback.
package com.camocode.android.crosspromo;

import com.camocode.android.crosspromo.domain.LinkedAd;

public interface OnCrossClickListener {
    void onItemClick(LinkedAd linkedAd);
}

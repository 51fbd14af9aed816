/*
 * Interstitial placement data fixed to type 3, with KsAdData's numeric parsing of the id.
 */
package com.sf.flat.ad;

public class KsInterstitialBase extends KsAdapter.KsAdData {
    KsInterstitialBase(String id) {
        super(3, id);
    }
}

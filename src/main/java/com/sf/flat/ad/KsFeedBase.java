/*
 * Feed placement data fixed to type 10, with KsAdData's numeric parsing of the id.
 */
package com.sf.flat.ad;

public class KsFeedBase extends KsAdapter.KsAdData {
    KsFeedBase(String id) {
        super(10, id);
    }
}

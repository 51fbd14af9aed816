// Stand-in for the Pangle (CSJ) ad SDK's TTAdDislike: only the dislike callback the adapter implements. The
// stand-in's ads offer no dislike menu, so nothing calls it.
package com.bytedance.sdk.openadsdk;

public interface TTAdDislike {
    interface DislikeInteractionCallback {
        void onSelected(int position, String value, boolean enforce);

        void onCancel();

        void onShow();
    }
}

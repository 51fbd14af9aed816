// Stand-in for the Sigmob ad SDK's WindRewardInfo: told to the close callback; complete = the reward is verified.
package com.sigmob.windad.rewardedVideo;

public class WindRewardInfo {
    private final boolean complete;

    public WindRewardInfo(boolean complete) {
        this.complete = complete;
    }

    public boolean isComplete() {
        return complete;
    }
}

// Stand-in for the VAMP ad SDK (not available here): an ad slot's impressions against its cap.
package jp.obnotia.vamp;

public class VAMPFrequencyCappedStatus {
    private final boolean capped;
    private final int impressions;
    private final int impressionLimit;
    private final int timeLimit;
    private final int remainingTime;

    VAMPFrequencyCappedStatus(boolean capped, int impressions, int impressionLimit, int timeLimit, int remainingTime) {
        this.capped = capped;
        this.impressions = impressions;
        this.impressionLimit = impressionLimit;
        this.timeLimit = timeLimit;
        this.remainingTime = remainingTime;
    }

    public boolean isCapped() {
        return capped;
    }

    public int getImpressions() {
        return impressions;
    }

    public int getImpressionLimit() {
        return impressionLimit;
    }

    public int getTimeLimit() {
        return timeLimit;
    }

    public int getRemainingTime() {
        return remainingTime;
    }
}

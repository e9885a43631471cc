package com.renbera.modules.audio;

/**
 * Time and progress conversions for the player bar; progress is a percentage (0-100), the seek
 * bar's default range.
 */
public class AudioUtilities {

    /**
     * Formats milliseconds as "m:ss", or "h:mm:ss" from one hour up; 65000 gives "1:05".
     */
    public String milliSecondsToTimer(long milliseconds) {
        // The fields below are computed in whole units, so any remainder under one second is
        // dropped; 3599999 ms gives "59:59".
        long seconds = milliseconds / 1000;
        long hours = seconds / 3600;
        long minutes = (seconds % 3600) / 60;
        seconds = seconds % 60;

        if (hours > 0) {
            return String.format("%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format("%d:%02d", minutes, seconds);
    }

    /**
     * The share of the track played, as a whole percentage; 0 while the duration is unknown.
     */
    public int getProgressPercentage(long currentDuration, long totalDuration) {
        if (totalDuration <= 0) {
            return 0;
        }
        // The product is a long, so it cannot overflow int; integer division truncates, so 239999
        // of 240000 gives 99, not 100.
        return (int) (currentDuration * 100 / totalDuration);
    }

    /**
     * The position in milliseconds that a percentage of the track stands for.
     */
    public int progressToTimer(int progress, int totalDuration) {
        // Widened to long before multiplying so a long track times the percentage cannot overflow
        // int; 50 of 240000 gives 120000.
        return (int) ((long) progress * totalDuration / 100);
    }
}

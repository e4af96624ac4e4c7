/*
 * Turns byte counts over a time interval into download, upload and total rates and keeps a display
 * text for each. updateRates stores the rates and reformats all three SpeedText objects. The
 * notification then reads these through getSpeed or the fields directly.
 */
package com.BelsaNor.NetSpeedIndicator;

import android.content.Context;

import java.util.Locale;

final class SpeedTracker {
    SpeedText totalSpeed = new SpeedText(), downSpeed = new SpeedText(), upSpeed = new SpeedText();
    private long totalBytesPerSec = 0, downBytesPerSec = 0, upBytesPerSec = 0;
    private Context context;
    private boolean useBits = false;

    SpeedTracker(Context context) {
        this.context = context;
        formatSpeeds();
    }

    void updateRates(long dt, long rxDiff, long txDiff) {
        long downloadRate = 0;
        long uploadRate = 0;
        long totalRate = 0;

        if (dt > 0) {
            // Rates are bytes per second: 500000 bytes over 2000 ms gives 500000 * 1000 / 2000 =
            // 250000; a dt of zero or less leaves all rates at 0.
            downloadRate = rxDiff * 1000 / dt;
            uploadRate = txDiff * 1000 / dt;
            totalRate = (rxDiff + txDiff) * 1000 / dt;
        }

        downBytesPerSec = downloadRate;
        upBytesPerSec = uploadRate;
        totalBytesPerSec = totalRate;

        formatSpeeds();
    }

    private void formatSpeeds() {
        totalSpeed.formatSpeed(totalBytesPerSec);
        downSpeed.formatSpeed(downBytesPerSec);
        upSpeed.formatSpeed(upBytesPerSec);
    }

    /**
     * The new unit shows only after the next updateRates reformats the texts.
     */
    void setUseBits(boolean value) {
        this.useBits = value;
    }

    SpeedText getSpeed(String speedType) {
        switch (speedType) {
            case "total":
            // Any unknown type falls back to the total speed.
            default:
                return totalSpeed;
            case "down":
                return downSpeed;
            case "up":
                return upSpeed;
        }
    }

    class SpeedText {
        String value;
        String unit;

        private void formatSpeed(long bytesPerSec) {
            if (context == null) return;

            long speedValue = bytesPerSec;

            if (useBits) {
                // In bit mode 150000 bytes per second becomes 1200000, which reaches the mega
                // branch and shows 1.2.
                speedValue *= 8;
            }

            // Below one million the value is whole thousands, truncated: 250000 gives 250, and 999
            // gives 0.
            if (speedValue < 1_000_000) {  // below mega
                unit = context.getString(useBits ? R.string.kbps : R.string.kBps);
                value = String.valueOf(speedValue / 1_000);
            } else if (speedValue < 1_000_000) {  // never reached, same bound as above
                value = context.getString(R.string.dash);
                unit = context.getString(R.string.dash);
            } else {
                unit = context.getString(useBits ? R.string.Mbps : R.string.MBps);
                // 2500000 shows as 2.5, 45600000 as 45, and 100000000 or more shows the plus99
                // text.
                if (speedValue < 10_000_000) {  // below 10 mega
                    value = String.format(Locale.ENGLISH, "%.1f",
                            (double) speedValue / 1_000_000);
                } else if (speedValue < 100_000_000) {  // below 100 mega
                    value = String.valueOf(speedValue / 1_000_000);
                } else {  // 100 mega and above
                    value = context.getString(R.string.plus99);
                }
            }
        }
    }
}

/*
 * Stand-in for the BluetoothKit library (com.inuker.bluetooth.library), which no package registry
 * here serves. Written from what this app calls, over android.bluetooth.
 */
package com.inuker.bluetooth.library.search;

/**
 * A BLE scan of the given length in milliseconds, run the given number of times in a row.
 */
public class SearchRequest {

    private final int duration;
    private final int times;

    private SearchRequest(int duration, int times) {
        this.duration = duration;
        this.times = times;
    }

    public int getDuration() {
        return duration;
    }

    public int getTimes() {
        return times;
    }

    public static class Builder {

        private int duration;
        private int times;

        public Builder searchBluetoothLeDevice(int duration, int times) {
            this.duration = duration;
            this.times = times;
            return this;
        }

        public SearchRequest build() {
            return new SearchRequest(duration, times);
        }
    }
}

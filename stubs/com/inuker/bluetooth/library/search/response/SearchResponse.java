/*
 * Stand-in for the BluetoothKit library (com.inuker.bluetooth.library), which no package registry
 * here serves. Written from what this app calls, over android.bluetooth.
 */
package com.inuker.bluetooth.library.search.response;

import com.inuker.bluetooth.library.search.SearchResult;

public interface SearchResponse {

    void onSearchStarted();

    void onDeviceFounded(SearchResult result);

    /**
     * Every scan round has run to its end.
     */
    void onSearchStopped();

    /**
     * stopSearch ended the search early.
     */
    void onSearchCanceled();
}

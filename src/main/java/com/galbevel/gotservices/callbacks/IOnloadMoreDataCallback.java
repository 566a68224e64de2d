/*
 * Declares a single request for one page of a paged list, by its index.
 */
package com.galbevel.gotservices.callbacks;

/**
 * Asks the screen that owns a paged list for the page with the given index.
 */
public interface IOnloadMoreDataCallback {

    void onLoadMoreData(int pageIndex);
}

/*
 * Single no-argument callback; implementers decide what onLoadMore does.
 */
package com.taldetra.usefuldiywinecrates.activity;

public interface OnLoadMoreListener {
    void onLoadMore();
}

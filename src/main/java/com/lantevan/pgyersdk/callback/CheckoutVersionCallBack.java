/*
 * Two-outcome form of the version-check answer, success carrying the CheckSoftModel.
 */
package com.lantevan.pgyersdk.callback;

import com.lantevan.pgyersdk.model.CheckSoftModel;

/**
 * Answer of a version check: the latest build, or the reason there is none.
 */
public interface CheckoutVersionCallBack {
    public void onSuccess(CheckSoftModel model);

    public void onFail(String message);
}

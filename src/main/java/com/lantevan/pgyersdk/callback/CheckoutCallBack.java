/*
 * Implemented by callers of the version check; each method receives the outcome's payload, a
 * CheckSoftModel or a message.
 */
package com.lantevan.pgyersdk.callback;

import com.lantevan.pgyersdk.model.CheckSoftModel;

/**
 * Answer of a version check: the latest build, no build known for this app, or a failed request.
 */
public interface CheckoutCallBack {
    public void onNewVersionExist(CheckSoftModel model);

    public void onNonentityVersionExist(String message);

    public void onFail(String message);
}

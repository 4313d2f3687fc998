package com.ixdalio.android;

/**
 * Told once how a background task ended.
 */
public interface TaskListener {

    public void onSucceed(Object result);

    public void onCancelled();

    public void onFailed(Object error);
}

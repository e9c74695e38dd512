package com.galratro.core.interfaces;

/**
 * Result of an SDK call: the service's data on success, its message on failure.
 */
public interface UnionCallBack<T> {

    void onSuccess(T data);

    void onFailure(String failureMsg);
}

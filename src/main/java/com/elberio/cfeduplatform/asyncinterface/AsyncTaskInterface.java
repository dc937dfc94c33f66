package com.elberio.cfeduplatform.asyncinterface;

import com.elberio.cfeduplatform.Activity.AppContext.AppException;

/**
 * 实现异步操作的接口方法
 *
 */
public interface AsyncTaskInterface {
    /**
     * 回调方法
     *
     * @param success
     * @param object
     * @param exception
     */
    abstract void callback(boolean success, Object object, AppException exception);
}

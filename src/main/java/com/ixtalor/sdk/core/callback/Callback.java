/*
 * Groups the SDK's callback types: one that takes a single value, and request callbacks for
 * success, failure or cancellation.
 */
package com.ixtalor.sdk.core.callback;

/**
 * 回调类型集合
 */
public interface Callback {

    /**
     * 单值回调
     */
    interface Callable<T> {
        void call(T value);
    }

    /**
     * 请求结果回调；HTTP 客户端在主线程调用 onSuccess 或 onError
     */
    interface CommonCallback<ResultType> {

        void onSuccess(ResultType result);

        /**
         * @param isOnCallback true 表示异常来自回调内部
         */
        void onError(Throwable ex, boolean isOnCallback);

        void onCancelled(CancelledException cex);
    }

    /**
     * prepare 先把原始结果（如 JSON 文本）转换成结果对象，再交给 onSuccess；prepare 抛出的异常交给 onError
     */
    interface PrepareCallback<PrepareType, ResultType> extends CommonCallback<ResultType> {

        /**
         * The raw value is whatever the request produced before conversion.
         */
        ResultType prepare(PrepareType raw) throws Throwable;
    }

    /**
     * 请求被取消
     */
    class CancelledException extends RuntimeException {
    }
}

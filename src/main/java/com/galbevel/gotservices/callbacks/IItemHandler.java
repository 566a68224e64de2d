package com.galbevel.gotservices.callbacks;

/**
 * Receives the answer of a request sent through HTTPPostTask, on the main thread. requestId is
 * the id the caller passed to userRequest, so one handler can tell its requests apart.
 */
public interface IItemHandler {

    /**
     * @param results   the answer's body text
     * @param requestId the id given to userRequest
     */
    void onFinish(Object results, int requestId);

    /**
     * @param message   the text to show for the failure
     * @param requestId the id given to userRequest
     */
    void onError(String message, int requestId);
}

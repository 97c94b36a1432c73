/*
 * Gson fills these three fields from a failed call's body. A key absent from the body leaves its
 * field null, or 0 for apiErrorCode.
 */
package com.quatador.stardrive.Data.Response;

/**
 * The error body of a failed call.
 */
public class BaselineFailureResponse {

    private String errorId;
    private int apiErrorCode;
    private String message;

    public String getErrorId() {
        return errorId;
    }

    public int getApiErrorCode() {
        return apiErrorCode;
    }

    public String getMessage() {
        return message;
    }
}

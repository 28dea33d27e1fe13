/*
 * Carries the outcome of a server call: the status and message from the reply, plus whatever
 * object or key-value map the caller parsed out of it. isOK compares the status with
 * HttpHelper.httpOk and isServerError compares it with HttpHelper.httpInternalServerError.
 * isFailed is just the negation of isOK, so a fresh result with status 0 counts as failed without
 * being a server error. Every static factory goes through serverError(), which builds a new
 * instance each time, so a caller that changes one result never touches another.
 */
package com.pelnovel.traveller.bean;

import com.pelnovel.traveller.util.HttpHelper;

import java.util.Map;

/**
 * Outcome of a server call: the envelope's status and message, plus what the caller took out of
 * the reply. A new result has status 0, so it is neither OK nor a server error.
 */
public class ResponseResult {

    /**
     * The one message used by every result that serverError() makes, whatever actually went wrong.
     */
    static final String ERROR_MESSAGE = "服务器内部错误";

    int status;
    String message;
    /**
     * Declared as Object, so callers must cast it to the type that their own call stored.
     */
    Object resultObject;
    Map<String, Object> mapResponse;

    public ResponseResult() {
    }

    public ResponseResult(int status, String message) {
        this.status = status;
        this.message = message;
    }

    /* 响应无法解析时的结果：status 500 */
    public static ResponseResult serverError() {
        // Status is httpInternalServerError, so isServerError() reads true on the result.
        return new ResponseResult(HttpHelper.httpInternalServerError, ERROR_MESSAGE);
    }

    /**
     * This and all the factories below only return serverError(), so the choice between them never
     * changes the result.
     */
    public static ResponseResult createError() {
        return serverError();
    }

    public static ResponseResult createErrorResult() {
        return serverError();
    }

    public static ResponseResult createFailure() {
        return serverError();
    }

    public static ResponseResult defaultResult() {
        return serverError();
    }

    public static ResponseResult error() {
        return serverError();
    }

    public static ResponseResult errorResult() {
        return serverError();
    }

    public static ResponseResult failure() {
        return serverError();
    }

    public static ResponseResult handleJsonError() {
        return serverError();
    }

    public static ResponseResult handleParseError() {
        return serverError();
    }

    public static ResponseResult invalidResponse() {
        return serverError();
    }

    public static ResponseResult jsonError() {
        return serverError();
    }

    public static ResponseResult onParseError() {
        return serverError();
    }

    public static ResponseResult parseError() {
        return serverError();
    }

    public static ResponseResult parseFailed() {
        return serverError();
    }

    public static ResponseResult unknownError() {
        return serverError();
    }

    public boolean isOK() {
        return status == HttpHelper.httpOk;
    }

    public boolean isFailed() {
        // True for any status other than httpOk, including the 0 of a new result and any error
        // status from the server.
        return !isOK();
    }

    public boolean isServerError() {
        return status == HttpHelper.httpInternalServerError;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Object getResultObject() {
        return resultObject;
    }

    public void setResultObject(Object resultObject) {
        this.resultObject = resultObject;
    }

    public Map<String, Object> getMapResponse() {
        return mapResponse;
    }

    public void setMapResponse(Map<String, Object> mapResponse) {
        this.mapResponse = mapResponse;
    }
}

/*
 * Holds the licence server's JSON answer: a success flag, a message or an error message, and a
 * Data object with a key. The fields have no setters, so only reflective parsing, as in
 * BaseCallBack, fills them.
 */
package com.velmetia.hwlib;

/**
 * Description: 授权服务器返回的JSON结果
 *
 */
public class ResultBean {
    private boolean success;
    private String message;
    private String errorMessage;
    private Data data;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private String key;

        public String getKey() {
            return key;
        }
    }
}

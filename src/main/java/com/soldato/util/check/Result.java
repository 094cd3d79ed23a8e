package com.soldato.util.check;

/**
 * Outcome of a background job: whether it succeeded and a message to show.
 */
public class Result {
    private boolean success;
    private String message;

    public Result(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}

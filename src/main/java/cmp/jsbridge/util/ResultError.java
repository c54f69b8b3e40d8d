/*
 * A Result that always reports failure and carries the message text as its data.
 */
package cmp.jsbridge.util;

public class ResultError extends Result {

    public ResultError(String message) {
        super(message);
    }

    @Override
    public boolean isSuccess() {
        return false;
    }
}

/*
 * A Result that always reports success and carries whatever data it is given.
 */
package cmp.jsbridge.util;

public class ResultSuccess extends Result {

    public ResultSuccess(Object data) {
        super(data);
    }

    @Override
    public boolean isSuccess() {
        return true;
    }
}

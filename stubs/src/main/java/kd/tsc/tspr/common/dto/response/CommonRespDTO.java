/* Replaces the sibling module kd.tsc.tspr: answer of a service call with its result. */
package kd.tsc.tspr.common.dto.response;

public class CommonRespDTO<T> {

    private final boolean success;
    private final String message;
    private final T result;

    public CommonRespDTO(boolean success, String message, T result) {
        this.success = success;
        this.message = message;
        this.result = result;
    }

    public T getResult() { return result; }
}

package common;

/**
 * State of the worker's asynchronous status query.
 */
public enum QueryState {
    INIT(0),
    SENT_REQUEST(1),
    RECEIVED_RESPONSE(2);

    public final int value;

    QueryState(int value) {
        this.value = value;
    }
}

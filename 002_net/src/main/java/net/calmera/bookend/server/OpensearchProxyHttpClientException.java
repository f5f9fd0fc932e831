package net.calmera.bookend.server;

/**
 * Carries the raw JSON body that caused the failure alongside the message. jsonResponse stays null
 * when the no-arg constructor is used.
 */
public class OpensearchProxyHttpClientException extends Exception {

    /**
     * The jsonResponse.
     */
    private String jsonResponse;

    /**
     * Constructor.
     */
    public OpensearchProxyHttpClientException() {
        super();
    }


    /**
     * Constructor.
     *
     * @param message
     * @param jsonResponse
     */
    public OpensearchProxyHttpClientException(String message, String jsonResponse) {
        // message is usually the proxy's desc field. jsonResponse is the undecoded response text.
        super(message);
        this.jsonResponse = jsonResponse;
    }


    /**
     * Constructor.
     *
     * @param cause
     * @param jsonResponse
     */
    public OpensearchProxyHttpClientException(Throwable cause, String jsonResponse) {
        super(cause);
        this.jsonResponse = jsonResponse;
    }


    /**
     * Constructor.
     *
     * @param message
     * @param cause
     * @param jsonResponse
     */
    public OpensearchProxyHttpClientException(String message, Throwable cause, String jsonResponse) {
        super(message, cause);
        this.jsonResponse = jsonResponse;
    }


    /**
     * Constructor.
     *
     * @param message
     * @param cause
     * @param enableSuppression
     * @param writableStackTrace
     * @param jsonResponse
     */
    public OpensearchProxyHttpClientException(String message, Throwable cause, boolean enableSuppression,
            boolean writableStackTrace, String jsonResponse) {
        // enableSuppression and writableStackTrace pass unchanged to Throwable. Turning off
        // writableStackTrace leaves this exception without a stack trace.
        super(message, cause, enableSuppression, writableStackTrace);
        this.jsonResponse = jsonResponse;

    }

}

package com.zaldaro.syossdk.restapi;

/**
 * Exception used when there is an error trying to receive a valid response from the API.
 */
public class ApiException extends Exception {
    private String subject;
    private String rawResponse;
    /**
     * When non-empty, replaces the constructor message in getMessage. It is protected so
     * subclasses can set it.
     */
    protected String customMessage;

    public ApiException(String message, String subject) {
        super(message);
        this.subject = subject;
    }

    public ApiException(String message, String subject, String rawResponse) {
        super(message);
        this.subject = subject;
        this.rawResponse = rawResponse;
    }


    /**
     * Gets the subject property of the error.
     *
     * @return The subject of the error.
     */
    public String getSubject() { return subject; }

    public String getRawResponse() { return rawResponse; }

    @Override
    public String getMessage() {
        if (customMessage != null && !customMessage.isEmpty())
            return customMessage;
        else
            return super.getMessage();
    }

    @SuppressWarnings("SimplifiableIfStatement")
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Different classes are never equal, even when subject and message match.
        if (o == null || getClass() != o.getClass()) return false;

        ApiException that = (ApiException) o;

        // Compares subject and the effective message. The raw response is ignored.
        if (subject != null ? !subject.equals(that.subject) : that.subject != null) return false;
        return getMessage() != null ? getMessage().equals(that.getMessage()) : that.getMessage() == null;

    }

    @Override
    public int hashCode() {
        // Hashes subject and the effective message. The raw response is not
        // included.
        int result = subject != null ? subject.hashCode() : 0;
        String message = getMessage();
        result = 31 * result + (message != null ? message.hashCode() : 0);
        return result;
    }
}

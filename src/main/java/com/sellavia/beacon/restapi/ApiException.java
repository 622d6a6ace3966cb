/*
 * Exception for a failed REST API call, carrying a subject string and optionally the raw response
 * text. A subclass may set customMessage to replace the message.
 */
package com.sellavia.beacon.restapi;

/**
 * The Class of Rest API method call exceptions.
 */
public class ApiException extends Exception {
    protected String customMessage;
    private String subject;
    private String rawResponse;

    public ApiException(String detailMessage, String _subject) {
        super(detailMessage);
        subject = _subject;
    }

    public ApiException(String detailMessage, String _subject, String _rawResponse) {
        super(detailMessage);
        subject = _subject;
        rawResponse = _rawResponse;
    }

    public String getSubject() { return subject; }
    public String getRawResponse() { return rawResponse; }

    /**
     * A non-empty customMessage takes precedence; null or empty falls back to the detail message
     * given to the constructor.
     */
    @Override
    public String getMessage() {
        if (customMessage != null && !customMessage.isEmpty()) {
            return customMessage;
        }
        return super.getMessage();
    }

    /**
     * Equality needs the exact same class, subject and getMessage() but ignores rawResponse;
     * hashCode combines the same two fields, so equal exceptions hash alike.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ApiException that = (ApiException) o;

        if (subject != null ? !subject.equals(that.subject) : that.subject != null) return false;
        return getMessage() != null ? getMessage().equals(that.getMessage()) : that.getMessage() == null;

    }

    @Override
    public int hashCode() {
        int result = subject != null ? subject.hashCode() : 0;
        result = 31 * result + (getMessage() != null ? getMessage().hashCode() : 0);
        return result;
    }
}

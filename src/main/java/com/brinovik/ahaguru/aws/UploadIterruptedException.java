package com.brinovik.ahaguru.aws;

/**
 * Thrown when an upload is interrupted.
 */
public class UploadIterruptedException extends RuntimeException  {
    /**
     * Unchecked, so callers need not declare it. A fixed serialVersionUID keeps serialized
     * instances readable after compatible class changes.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Constructs a new UploadIterruptedException.
     */
    public UploadIterruptedException() {
        super();
    }

    /**
     * Constructs a new UploadIterruptedException with the specified message.
     *
     * @param message
     *            The detail message for the exception.
     */
    public UploadIterruptedException(String message) {
        super(message);
    }

    /**
     * Constructs a new UploadIterruptedException with the specified message
     * and cause.
     *
     * @param message
     *            The detail message for the exception.
     * @param cause
     *            The cause of the exception.
     */
    public UploadIterruptedException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Constructs a new UploadIterruptedException with the specified cause.
     *
     * @param cause
     *            The cause of the exception.
     */
    public UploadIterruptedException(Throwable cause) {
        // The message defaults to the cause's toString(), or null when the cause is null.
        super(cause);
    }

}

/*
 * Unchecked exception whose constructors pass their arguments unchanged to RuntimeException, so
 * code can throw it without declaring it.
 */
package org.apache.solr.config.upgrade;

public class UpgradeConfigException extends RuntimeException {
    public UpgradeConfigException() {
        super();
    }

    /**
     * Passing false for writableStackTrace skips capturing the stack trace, and false for
     * enableSuppression drops any suppressed exceptions added later.
     */
    public UpgradeConfigException(String message, Throwable cause, boolean enableSuppression,
            boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }

    public UpgradeConfigException(String message, Throwable cause) {
        super(message, cause);
    }

    public UpgradeConfigException(String message) {
        super(message);
    }

    public UpgradeConfigException(Throwable cause) {
        super(cause);
    }
}

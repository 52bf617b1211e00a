/*
 * Checked application exception; its four constructors only pass an optional message, cause or
 * both to Exception, so callers must catch or declare it.
 */
package fr.mellaren.mobility.myclsdroiddata.common.exception;

public class CLSAppException extends Exception {

    private static final long serialVersionUID = 7057168209766544383L;

    public CLSAppException() {
        super();
    }

    public CLSAppException(String message, Throwable cause) {
        super(message, cause);
    }

    public CLSAppException(String detailMessage) {
        super(detailMessage);
    }

    public CLSAppException(Throwable throwable) {
        super(throwable);
    }

}

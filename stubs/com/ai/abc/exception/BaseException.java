/*
 * Stand-in for the host framework's BaseException (not the framework's code):
 * unchecked, with the message that callers read; no caller reads the code.
 */
package com.ai.abc.exception;

public class BaseException extends RuntimeException {
    public BaseException(String code, String message) {
        super(message);
    }
}

/*
 * A checked exception that carries an IabResult. Every constructor ends in the (IabResult,
 * Exception) one, which uses the result's message as the exception message and keeps the result
 * for getResult; the code-and-message overloads build that result first.
 */
package com.drabeto.callrecorder.modules.billing;

import app.core.IabResult;

public class IabException extends Exception {
    IabResult result;

    public IabException(IabResult myresult) {
        this(myresult, null);
    }
    public IabException(int response, String message) {
        this(new IabResult(response, message));
    }
    public IabException(IabResult myresult, Exception myexception) {
        super(myresult.getMessage(), myexception);
        result = myresult;
    }
    public IabException(int response, String message, Exception exception) {
        this(new IabResult(response, message), exception);
    }

    public IabResult getResult() { return result; }
}

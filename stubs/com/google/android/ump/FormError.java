// Stand-in for Google's User Messaging Platform error.
package com.google.android.ump;

public class FormError {

    private String message;

    public FormError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}

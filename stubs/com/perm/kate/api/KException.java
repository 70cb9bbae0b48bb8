/* Stand-in for the VK client's KException: an error answer of VK's method API. */
package com.perm.kate.api;

public class KException extends Exception {
    public KException(String message) {
        super(message);
    }
}

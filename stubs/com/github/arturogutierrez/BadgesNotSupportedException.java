// Stand-in for the Badges library's BadgesNotSupportedException: the launcher cannot show a badge.
package com.github.arturogutierrez;

public class BadgesNotSupportedException extends Exception {

    public BadgesNotSupportedException(String message) {
        super(message);
    }
}

/*
 * The answers the controllers share: a body or 404, and 204 or 404.
 */
package org.telvalor.rem2.web;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

/**
 * The class is final and has a private constructor, so it only holds static helpers for this
 * package.
 */
final class Responses {

    private Responses() {
    }

    static <T> ResponseEntity<T> found(T body) {
        // A null body answers 404 with no body at all. Any other value answers 200 with that value
        // as the body.
        return body == null ? new ResponseEntity<T>(HttpStatus.NOT_FOUND) : new ResponseEntity<T>(body, HttpStatus.OK);
    }

    static ResponseEntity<Void> done(boolean done) {
        // The boolean from a service call sets the status: true gives 204 No Content and false
        // gives 404 Not Found.
        return new ResponseEntity<Void>(done ? HttpStatus.NO_CONTENT : HttpStatus.NOT_FOUND);
    }
}

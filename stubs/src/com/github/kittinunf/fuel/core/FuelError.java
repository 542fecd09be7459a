/* Stand-in for Fuel 1.x's FuelError: an I/O error or an answer outside 2xx. */
package com.github.kittinunf.fuel.core;

public class FuelError extends Exception {
    FuelError(String message, Throwable cause) {
        super(message, cause);
    }
}

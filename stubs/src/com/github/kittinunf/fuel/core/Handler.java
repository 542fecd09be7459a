/* Stand-in for Fuel 1.x's Handler: told the outcome of a request on the main looper. */
package com.github.kittinunf.fuel.core;

public interface Handler<T> {
    void success(Request request, Response response, T value);

    void failure(Request request, Response response, FuelError error);
}

/* Stand-in for Fuel 1.x (only 2.x, with another API, is served): the calls the app makes. */
package com.github.kittinunf.fuel;

import com.github.kittinunf.fuel.core.Request;

public class Fuel {
    public static Request get(String url) {
        return new Request(url);
    }
}

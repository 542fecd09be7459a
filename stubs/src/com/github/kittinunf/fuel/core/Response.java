/* Stand-in for Fuel 1.x's Response: the app reads none of its members. */
package com.github.kittinunf.fuel.core;

public class Response {
}

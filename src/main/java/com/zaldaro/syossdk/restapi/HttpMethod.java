/*
 * HTTP verbs a request can use; ApiMethod defaults to GET.
 */
package com.zaldaro.syossdk.restapi;

public enum HttpMethod {
    GET, POST, PUT, PATCH, DELETE
}

/*
 * HTTP verbs a call can use; ApiMethod defaults to GET.
 */
package com.sellavia.beacon.restapi;

public enum HttpMethod {
GET,
POST,
PUT,
PATCH,
DELETE
}

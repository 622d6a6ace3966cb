/*
 * Body encodings a call can declare; ApiMethod defaults to json.
 */
package com.sellavia.beacon.restapi;

public enum HTTPContentType {
json,
multipart,
form,
xml
}

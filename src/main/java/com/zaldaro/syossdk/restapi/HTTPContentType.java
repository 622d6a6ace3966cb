/*
 * Body encodings a request can declare; ApiMethod defaults to json.
 */
package com.zaldaro.syossdk.restapi;

public enum HTTPContentType {
    json, multipart, form, xml
}

/*
 * Runtime-retained annotation giving a member's JSON key; keyType and valueType default to
 * JsonValue.class.
 */
package com.zaldaro.syossdk.restapi;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface JsonValue {
    String jsonName();

    Class<?> keyType() default JsonValue.class;
    Class<?> valueType() default JsonValue.class;
}

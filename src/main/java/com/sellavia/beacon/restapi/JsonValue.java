/*
 * Runtime-visible annotation that maps a member to a JSON key, with optional value and key types.
 */
package com.sellavia.beacon.restapi;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface JsonValue {
	Class<?> valueType() default JsonValue.class;//no type mapping
	Class<?> keyType() default JsonValue.class; //no key mapping
	String jsonName();
}

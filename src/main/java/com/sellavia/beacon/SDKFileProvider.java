/*
 * Subclasses the AndroidX FileProvider without adding any behavior of its own.
 */
package com.sellavia.beacon;

import androidx.core.content.FileProvider;

@SuppressWarnings("WeakerAccess")
public class SDKFileProvider extends FileProvider {
}

/*
 * Outcome tag passed with the result string to scanner callbacks.
 */
package com.weltabex.easytemp.barcode.mlkit

sealed class ScannerViewState {
    object Success : ScannerViewState()
    object Error : ScannerViewState()
}

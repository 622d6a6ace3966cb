package com.zaldaro.bidirectional;

/**
 * Stand-in for the status codes of the native bidirectional (SyBiDi) engine, which isn't in the
 * tree.
 */
public enum StatusCode {
    SBD_RET_CODE_OK,
    SBD_RET_CODE_TIMEOUT
}

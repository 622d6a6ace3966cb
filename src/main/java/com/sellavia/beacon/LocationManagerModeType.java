package com.sellavia.beacon;

/**
 * Constant names are lowercase; lookups by name must use this spelling.
 */
public enum LocationManagerModeType {
    /** Location manager is turned on permanently */
    alwaysOn,
    /** Location manager is turned on periodically */
    scheduled,
    delayed
}

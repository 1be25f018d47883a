package com.melvonex.taskswitcher;

/**
 * Misc. billing constants.
 */
public final class BillingConstants {
    /**
     * A "special" request ID that represents no valid value.
     */
    public static long DEFAULT_REQUEST_ID = -1;
}

package com.melvonex.taskswitcher;

/**
 * Order matters: fromOrdinal maps numeric response codes to these by position.
 */
public enum ResponseCode {
    RESULT_OK,
    RESULT_USER_CANCELED,
    RESULT_SERVICE_UNAVAILABLE,
    RESULT_BILLING_UNAVAILABLE,
    RESULT_ITEM_UNAVAILABLE,
    RESULT_DEVELOPER_ERROR,
    RESULT_ERROR;

    /**
     * Creates a ResponseCode from the specified ordinal value.
     * @param ordinal the ordinal value
     * @return the corresponding ResponseCode
     */
    public static ResponseCode fromOrdinal(int ordinal) {
        ResponseCode[] values = ResponseCode.values();
        // Any out-of-range code is treated as RESULT_ERROR.
        if (ordinal < 0 || ordinal >= values.length) {
            return RESULT_ERROR;
        }
        return values[ordinal];
    }
}

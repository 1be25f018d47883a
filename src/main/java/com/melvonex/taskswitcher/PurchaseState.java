package com.melvonex.taskswitcher;

/**
 * Represents the state of in-app purchase for a given product.
 */
public enum PurchaseState {
    /**
     * Order matters: fromOrdinal maps numeric states to these by position.
     */
    PURCHASED, CANCELED, REFUNDED;

    /**
     * Creates a PurchaseState from the specified ordinal value.
     * @param ordinal the ordinal value
     * @return the corresponding PurchaseState
     */
    public static PurchaseState fromOrdinal(int ordinal) {
        PurchaseState[] values = PurchaseState.values();
        // An out-of-range value maps to CANCELED, so an unknown state never counts as purchased.
        if (ordinal < 0 || ordinal >= values.length) {
            return CANCELED;
        }
        return values[ordinal];
    }
}

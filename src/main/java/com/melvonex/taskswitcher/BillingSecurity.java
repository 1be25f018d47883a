package com.melvonex.taskswitcher;

import java.security.SecureRandom;
import java.util.HashSet;

/**
 * Nonces sent with purchase information requests; only a known nonce may come back.
 */
final class BillingSecurity {
    private static final SecureRandom RANDOM = new SecureRandom();
    static final HashSet<Long> knownNonces = new HashSet<Long>();

    private BillingSecurity() {
    }

    static synchronized long generateNonce() {
        long nonce = RANDOM.nextLong();
        knownNonces.add(nonce);
        return nonce;
    }

    static synchronized void removeNonce(long nonce) {
        knownNonces.remove(nonce);
    }
}

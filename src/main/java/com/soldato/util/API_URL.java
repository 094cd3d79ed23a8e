package com.soldato.util;

public class API_URL {

    /**
     * Values of the act list's "order" query, indexed by the ranking menu: 0 hot, 1 sign (most
     * members), 2 start (start time), 3 create (newest).
     */
    public static final String[] RANKING = {"hot", "sign", "start", "create"};
}

/*
 * Stand-in for the Testin SDK's monitor (com.testin.agent.common.e): stop() ends its background
 * sampling, of which this stand-in has none.
 */
package com.testin.agent.common;

public class e {
    public static void stop() {
    }
}

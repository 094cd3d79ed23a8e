/*
 * Declares one static integer constant, _all, fixed at zero.
 */
package com.soldato;

public class BR {
    public static final int _all = 0;
    
}

/*
 * Declares a single no-argument callback, updateDailly, that implementers must provide.
 */
package com;

public interface Udate_Dailly {
    public void updateDailly();
}

/*
 * Callback contract for passing a clicked item's position to its listener.
 */
package com.mibeto.it.teachers;

public interface NavComInterface {
    public void ItemClick(int pos);
}

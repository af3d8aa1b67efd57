/*
 * Declares an empty class with no fields or methods.
 */
package com.mibeto.Uitlity;

public class VersionConfig {

}

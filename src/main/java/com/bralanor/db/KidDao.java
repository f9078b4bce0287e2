/*
 * Declares a public class that has no fields, constructors or methods, so it holds no state.
 */
package com.bralanor.db;

public class KidDao {
}

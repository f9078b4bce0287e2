/*
 * Empty class in the db package; it declares no fields or methods.
 */
package com.bralanor.db;

public class ClassDao {
}

/*
 * Empty class with no fields or methods, defined alongside the response types.
 */
package com.cylavo.dto.v2;

public class MyClass {

}

/*
 * Declares an empty final class with no fields or methods.
 */
package ww.jcommon.datatype;

public final class JCJson {
	
}

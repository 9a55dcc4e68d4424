/*
 * Declares an empty public class with no fields or methods.
 */
package com.raltetra.fyngeez.layout;

public class LayoutPlaceholder {
}

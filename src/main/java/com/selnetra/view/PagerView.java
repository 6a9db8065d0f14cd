/*
 * Declares an empty class in the view package with no members.
 */
package com.selnetra.view;

public class PagerView {
}

package com.selnetra.view;

/**
 * Declares no fields or methods, so it has no behaviour.
 */
public class PagerView {
}

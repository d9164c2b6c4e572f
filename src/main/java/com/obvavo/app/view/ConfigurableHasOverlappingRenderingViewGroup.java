/*
 * Declares an empty abstract class that has no fields or methods.
 */
package com.obvavo.app.view;

public abstract class ConfigurableHasOverlappingRenderingViewGroup
{
}

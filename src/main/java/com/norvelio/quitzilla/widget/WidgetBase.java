/*
 * Empty abstract base type with no members or behavior of its own.
 */
package com.norvelio.quitzilla.widget;

public abstract class WidgetBase {
}

/*
 * An empty public class with no fields or methods.
 */
package com.cyvivio.app.widget.quote;

public class RowCell {
}

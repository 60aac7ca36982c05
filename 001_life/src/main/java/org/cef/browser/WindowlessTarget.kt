/*
 * Holds the url and the fixed pixel size a windowless browser renders at.
 */
package org.cef.browser

class WindowlessTarget(
    val url: String,
    val width: Int,
    val height: Int
)

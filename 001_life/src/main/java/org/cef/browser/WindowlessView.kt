/*
 * Lifecycle of a windowless browser: start it, request repaints, then dispose it.
 */
package org.cef.browser

interface WindowlessView {
    fun start()

    fun repaint()

    fun dispose()
}

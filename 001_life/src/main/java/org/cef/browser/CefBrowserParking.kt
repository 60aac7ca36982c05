package org.cef.browser

/**
 * Moves the browser's native window out of its panel into CEF's hidden holding window. X destroys
 * a window that is still inside a panel when the panel goes, and the move that CEF itself makes as
 * the panel goes travels on another X connection, so it can arrive after the destruction.
 */
internal fun CefBrowser.park() = (this as CefBrowser_N).setParent(0, null)

/*
 * Receives each painted frame's pixel buffer with its size and popup flag.
 */
package org.cef.browser

import java.nio.ByteBuffer

fun interface WindowlessPainter {
    fun paint(popup: Boolean, pixels: ByteBuffer, width: Int, height: Int)
}

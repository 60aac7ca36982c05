package life.lifeos.core.webisland

/** One painted frame: BGRA8888 pixels, 4 bytes per pixel. Byte order is Skia's BGRA_8888. */
class PageFrame(val width: Int, val height: Int, val pixels: ByteArray)

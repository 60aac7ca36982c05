package life.lifeos.desktop.icon

import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Packages PNG-encoded icon frames as a Windows `.ico` byte stream. An `.ico` is a tiny directory
 * (one 16-byte entry per frame) in front of frames stored as **PNG**, so this carries no dependency
 * on `BufferedImage` or the AWT ICO encoder.
 *
 * `ICONDIR` is `{reserved 0, type 1, count}`; each `ICONDIRENTRY` is
 * `{width, height, colorCount 0, reserved 0, planes 1, bitCount 32, bytes, offset}`, with a
 * 256-pixel frame recorded as `0` (the format's "256" escape).
 */
internal object IconContainer {
    /** Frames this wide or wider are stored as the `0` ("256") escape in the directory entry. */
    private const val FULL_SIDE = 256

    private const val HEADER_BYTES = 6
    private const val ENTRY_BYTES = 16

    /** [frames] pairs each PNG-encoded image with its side in pixels; order is preserved. */
    fun of(frames: List<Pair<Int, ByteArray>>): ByteArray {
        // Directory precedes all payloads. For 9 frames, 6 + 16 * 9 = 150, so the first PNG starts
        // at byte 150.
        val payloadStart = HEADER_BYTES + ENTRY_BYTES * frames.size
        val size = payloadStart + frames.sumOf { (_, frame) -> frame.size }
        // Little-endian throughout: the ICONDIR is little-endian regardless of the host.
        val out = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN)
        // Reserved 0, type 1 (icon), then the frame count as a 16-bit value.
        out.putShort(0).putShort(1).putShort(frames.size.toShort())
        var offset = payloadStart
        for ((side, frame) in frames) {
            // ICONDIRENTRY dimension bytes are 0 for a 256-pixel or larger frame.
            val extent = if (side >= FULL_SIDE) 0 else side
            // Sides 128 to 255 become negative bytes, but the stored bit pattern still reads back
            // as the unsigned size.
            out.put(extent.toByte()).put(extent.toByte()).put(0.toByte()).put(0.toByte())
            out.putShort(1).putShort(32).putInt(frame.size).putInt(offset)
            offset += frame.size
        }
        // Payloads follow the entries in the same order, so each recorded offset matches its
        // bytes.
        frames.forEach { (_, frame) -> out.put(frame) }
        return out.array()
    }
}

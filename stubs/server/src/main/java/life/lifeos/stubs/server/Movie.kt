// Local stand-in for the program's server's video making (no generator can be had here): a QuickTime
// movie of JPEG frames, one a second, written box by box with no encoder beyond the JDK's JPEG writer.
package life.lifeos.stubs.server

import java.io.ByteArrayOutputStream
import java.io.DataOutputStream

internal object Movie {
    private const val SCALE = 600
    private val IDENTITY = intArrayOf(0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000)

    /** A movie of [frames] (each a JPEG of [width] by [height]), a second each. */
    fun write(frames: List<ByteArray>, width: Int, height: Int): ByteArray {
        val duration = SCALE * frames.size
        val ftyp = boxed("ftyp") { tag("qt  "); int(0x200); tag("qt  ") }
        val mdat = boxed("mdat") { frames.forEach { write(it) } }
        val stbl = boxed("stbl") {
            box("stsd") {
                int(0); int(1)
                box("jpeg") {
                    pad(6); short(1); short(0); short(0); tag("none"); int(0); int(512); short(width); short(height)
                    int(72 shl 16); int(72 shl 16); int(0); short(1); pad(32); short(24); short(-1)
                }
            }
            box("stts") { int(0); int(1); int(frames.size); int(SCALE) }
            box("stsc") { int(0); int(1); int(1); int(frames.size); int(1) }
            box("stsz") { int(0); int(0); int(frames.size); frames.forEach { int(it.size) } }
            box("stco") { int(0); int(1); int(ftyp.size + 8) }
        }
        val moov = boxed("moov") {
            box("mvhd") {
                int(0); int(0); int(0); int(SCALE); int(duration); int(0x10000); short(0x100); pad(10); IDENTITY.forEach { int(it) }; pad(24); int(2)
            }
            box("trak") {
                box("tkhd") {
                    int(3); int(0); int(0); int(1); int(0); int(duration); pad(8); short(0); short(0); short(0); short(0)
                    IDENTITY.forEach { int(it) }; int(width shl 16); int(height shl 16)
                }
                box("mdia") {
                    box("mdhd") { int(0); int(0); int(0); int(SCALE); int(duration); short(0); short(0) }
                    box("hdlr") { int(0); tag("mhlr"); tag("vide"); int(0); int(0); int(0); write(0) }
                    box("minf") {
                        box("vmhd") { int(1); short(0); pad(6) }
                        box("hdlr") { int(0); tag("dhlr"); tag("alis"); int(0); int(0); int(0); write(0) }
                        box("dinf") { box("dref") { int(0); int(1); box("alis") { int(1) } } }
                        write(stbl)
                    }
                }
            }
        }
        return ftyp + mdat + moov
    }

    private fun boxed(type: String, body: DataOutputStream.() -> Unit): ByteArray {
        val content = ByteArrayOutputStream().also { DataOutputStream(it).body() }.toByteArray()
        return ByteArrayOutputStream().also { DataOutputStream(it).apply { int(content.size + 8); tag(type); write(content) } }.toByteArray()
    }

    private fun DataOutputStream.box(type: String, body: DataOutputStream.() -> Unit) = write(boxed(type, body))
    private fun DataOutputStream.int(value: Int) = writeInt(value)
    private fun DataOutputStream.short(value: Int) = writeShort(value)
    private fun DataOutputStream.tag(value: String) = writeBytes(value)
    private fun DataOutputStream.pad(count: Int) = write(ByteArray(count))
}

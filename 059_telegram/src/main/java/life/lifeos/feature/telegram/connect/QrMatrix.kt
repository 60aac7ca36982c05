/*
 * Encodes text as a QR code with zxing and exposes it as a square grid of dark and light cells
 * through QrModules. The factory asks zxing for a matrix with no margin at medium error
 * correction, then copies it row by row into a flat array that dark reads.
 */
package life.lifeos.feature.telegram.connect

import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.WriterException
import com.google.zxing.qrcode.QRCodeWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import life.lifeos.core.designsystem.QrModules

/**
 * The encoded QR as plain dark/light cells, with no quiet zone of its own.
 */
internal class QrMatrix private constructor(
    val size: Int,
    private val bits: BooleanArray,
) : QrModules {

    override val side: Int get() = size

    /**
     * Cells are stored row by row, so row 2, column 3 of a 21-wide code is index 45.
     */
    override fun dark(row: Int, column: Int): Boolean = bits[row * size + column]

    companion object {
        /**
         * Encodes [text], or `null` when zxing cannot encode it.
         */
        fun of(text: String): QrMatrix? {
            val hints = mapOf(
                EncodeHintType.MARGIN to 0,
                EncodeHintType.ERROR_CORRECTION to ErrorCorrectionLevel.M,
            )
            val encoded = try {
                // Asking for 0 by 0 leaves the matrix at its natural size, one bit per module.
                QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 0, 0, hints)
            } catch (failure: WriterException) {
                return null
            }

            // A QR matrix is square, so its width serves as the side.
            val side = encoded.width
            // zxing's get takes the column first, so index % side is the column and index / side
            // is the row.
            return QrMatrix(
                side,
                BooleanArray(side * side) { index ->
                    encoded.get(index % side, index / side)
                },
            )
        }
    }
}

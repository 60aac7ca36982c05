/*
 * Wraps one AWT image so it can be placed on the clipboard, offering it in the standard image
 * flavor only.
 */
package life.lifeos.core.artifacts

/** Clipboard transferable carrying a single image. */
internal class ImageSelection(
    private val image: java.awt.Image,
) : java.awt.datatransfer.Transferable {
    override fun getTransferDataFlavors() = arrayOf(java.awt.datatransfer.DataFlavor.imageFlavor)

    override fun isDataFlavorSupported(flavor: java.awt.datatransfer.DataFlavor) =
        flavor == java.awt.datatransfer.DataFlavor.imageFlavor

    override fun getTransferData(flavor: java.awt.datatransfer.DataFlavor): Any {
        // Any other flavor throws UnsupportedFlavorException, matching isDataFlavorSupported.
        if (flavor != java.awt.datatransfer.DataFlavor.imageFlavor) throw java.awt.datatransfer.UnsupportedFlavorException(flavor)
        return image
    }
}

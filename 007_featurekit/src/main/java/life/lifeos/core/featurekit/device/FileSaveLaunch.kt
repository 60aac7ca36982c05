package life.lifeos.core.featurekit.device

/**
 * The content travels as one whole in-memory byte array.
 */
fun interface FileSaveLaunch {
    /**
     * Hand the content to a system save dialog under the suggested name and mime.
     */
    fun launch(name: String, mime: String?, content: ByteArray): Boolean
}

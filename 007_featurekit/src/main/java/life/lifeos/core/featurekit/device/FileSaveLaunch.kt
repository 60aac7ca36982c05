package life.lifeos.core.featurekit.device

/**
 * The content travels as one whole in-memory byte array.
 */
actual interface FileSaveLaunch {
    /**
     * Hand the content to a system save dialog under the suggested name and mime.
     */
    actual fun launch(name: String, mime: String?, content: ByteArray): Boolean
}

package life.lifeos.core.designsystem

import okhttp3.Call

/**
 * The base URL and the OkHttp call factory used to fetch remote images.
 */
internal class ImageNetwork(
    val baseUrl: String,
    val callFactory: Call.Factory,
)

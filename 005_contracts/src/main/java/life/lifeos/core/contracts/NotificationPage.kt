/*
 * Wraps one page of notification items together with a cursor for the next page.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * EncodeDefault makes encoding write nextCursor even when it is null.
 */
@Serializable
data class NotificationPage(
  @SerialName("items")
  @Serializable(with = TolerantListSerializer::class)
  val items: List<NotificationItem>,
  @SerialName("nextCursor")
  @EncodeDefault
  val nextCursor: String? = null,
)

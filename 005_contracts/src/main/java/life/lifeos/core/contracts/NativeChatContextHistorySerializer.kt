/*
 * Connects history to the shared open-enum serializer, which decodes through of and encodes
 * through raw.
 */
package life.lifeos.core.contracts

object NativeChatContextHistorySerializer :
  OpenEnumSerializer<NativeChatContextHistory>(
    "NativeChatContextHistory",
    NativeChatContextHistory::of,
    NativeChatContextHistory::raw,
  )

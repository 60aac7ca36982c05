/*
 * Maps Telegram failure codes to numeric limits and retry policies. Both tables are read-only maps
 * keyed by the same code strings, so callers look a code up directly. A code missing from a table
 * gives null from a plain get. Each of the five codes in limits also appears in retries as
 * FailureRetry.Never. So a code reporting that a limit was exceeded is never marked for retry, and
 * its number is available to show or check against.
 */
package life.lifeos.core.telegram

import life.lifeos.core.contracts.FailureRetry

/**
 * Holds no state beyond the two immutable maps, which are built once when the object is first
 * used.
 */
object TelegramFailures {
    /**
     * Gives the bound for each size or length failure. The byte-style entries multiply out in Long
     * arithmetic, which matches the map's Long values: 50L * 1024 * 1024 is 52,428,800 and 16L *
     * 1024 * 1024 is 16,777,216. The plain counts 10, 1024 and 4096 are used as written.
     */
    val limits: Map<String, Long> = mapOf(
        "telegram_album_too_large" to 10L,
        "telegram_caption_too_long" to 1024L,
        "telegram_media_too_large" to 50L * 1024 * 1024,
        "telegram_message_too_long" to 4096L,
        "telegram_upload_too_large" to 16L * 1024 * 1024,
    )

    /**
     * Assigns one FailureRetry policy to each failure code. Most codes map to Never. Nine map to
     * After, including flood wait, rate limiting, slowmode, pending media and the upload budget.
     * Only action_failed and send_failed map to Safe. Only action_uncertain and send_uncertain map
     * to Uncertain. When adding a code, place it in this map, and in limits too if it carries a
     * bound.
     */
    val retries: Map<String, FailureRetry> = mapOf(
        "telegram_account_already_connected" to FailureRetry.Never,
        "telegram_account_connected" to FailureRetry.Never,
        "telegram_account_disconnecting" to FailureRetry.After,
        "telegram_account_flood_wait" to FailureRetry.After,
        "telegram_account_frozen" to FailureRetry.Never,
        "telegram_account_limited" to FailureRetry.Never,
        "telegram_account_not_connected" to FailureRetry.Never,
        "telegram_account_owner_required" to FailureRetry.Never,
        "telegram_account_rate_limited" to FailureRetry.After,
        "telegram_account_request_conflict" to FailureRetry.Never,
        "telegram_account_request_invalid" to FailureRetry.Never,
        "telegram_account_switched" to FailureRetry.Never,
        "telegram_account_unconfigured" to FailureRetry.Never,
        "telegram_account_unknown" to FailureRetry.Never,
        "telegram_account_unreachable" to FailureRetry.After,
        "telegram_action_failed" to FailureRetry.Safe,
        "telegram_action_uncertain" to FailureRetry.Uncertain,
        "telegram_admin_required" to FailureRetry.Never,
        "telegram_admins_too_many" to FailureRetry.Never,
        "telegram_album_too_large" to FailureRetry.Never,
        "telegram_bot_refused" to FailureRetry.Never,
        "telegram_caption_too_long" to FailureRetry.Never,
        "telegram_chat_action_invalid" to FailureRetry.Never,
        "telegram_chat_photo_invalid" to FailureRetry.Never,
        "telegram_chat_too_large" to FailureRetry.Never,
        "telegram_code_expired" to FailureRetry.Never,
        "telegram_code_invalid" to FailureRetry.Never,
        "telegram_command_unknown" to FailureRetry.Never,
        "telegram_contact_invalid" to FailureRetry.Never,
        "telegram_creator_protected" to FailureRetry.Never,
        "telegram_delete_forbidden" to FailureRetry.Never,
        "telegram_dialog_unknown" to FailureRetry.Never,
        "telegram_edit_expired" to FailureRetry.Never,
        "telegram_edit_forbidden" to FailureRetry.Never,
        "telegram_folder_unknown" to FailureRetry.Never,
        "telegram_forward_forbidden" to FailureRetry.Never,
        "telegram_group_full" to FailureRetry.Never,
        "telegram_invite_invalid" to FailureRetry.Never,
        "telegram_join_limit" to FailureRetry.Never,
        "telegram_join_private" to FailureRetry.Never,
        "telegram_join_requested" to FailureRetry.Never,
        "telegram_login_closed" to FailureRetry.Never,
        "telegram_login_elsewhere" to FailureRetry.After,
        "telegram_login_expired" to FailureRetry.Never,
        "telegram_login_failed" to FailureRetry.After,
        "telegram_login_interrupted" to FailureRetry.Never,
        "telegram_login_unknown" to FailureRetry.Never,
        "telegram_media_pending" to FailureRetry.After,
        "telegram_media_too_large" to FailureRetry.Never,
        "telegram_media_unavailable" to FailureRetry.Never,
        "telegram_media_unknown" to FailureRetry.Never,
        "telegram_member_already_in" to FailureRetry.Never,
        "telegram_member_banned" to FailureRetry.Never,
        "telegram_member_in_too_many" to FailureRetry.Never,
        "telegram_member_not_mutual" to FailureRetry.Never,
        "telegram_member_unknown" to FailureRetry.Never,
        "telegram_message_empty" to FailureRetry.Never,
        "telegram_message_too_long" to FailureRetry.Never,
        "telegram_message_unknown" to FailureRetry.Never,
        "telegram_password_invalid" to FailureRetry.Never,
        "telegram_peer_not_found" to FailureRetry.Never,
        "telegram_phone_banned" to FailureRetry.Never,
        "telegram_phone_invalid" to FailureRetry.Never,
        "telegram_pin_forbidden" to FailureRetry.Never,
        "telegram_primary_conflict" to FailureRetry.Never,
        "telegram_privacy_restricted" to FailureRetry.Never,
        "telegram_reaction_invalid" to FailureRetry.Never,
        "telegram_saved_unavailable" to FailureRetry.Never,
        "telegram_schedule_refused" to FailureRetry.Never,
        "telegram_send_failed" to FailureRetry.Safe,
        "telegram_send_forbidden" to FailureRetry.Never,
        "telegram_send_uncertain" to FailureRetry.Uncertain,
        "telegram_session_revoked" to FailureRetry.Never,
        "telegram_slowmode" to FailureRetry.After,
        "telegram_sponsored_unknown" to FailureRetry.Never,
        "telegram_upload_budget" to FailureRetry.After,
        "telegram_upload_too_large" to FailureRetry.Never,
        "telegram_upload_unknown" to FailureRetry.Never,
        "telegram_voice_invalid" to FailureRetry.Never,
    )
}

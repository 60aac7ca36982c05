/*
 * Lists the emoji picker groups in tab order, each pairing a one-emoji tab mark with a title
 * string key; each group's emoji list is looked up in the EMOJI map.
 */
package life.lifeos.core.designsystem

import life.lifeos.core.strings.StringKey
import life.lifeos.core.strings.StringKeys

/** The eight picker groups, in order, each with its tab mark and title. */
enum class EmojiGroup(val mark: String, val title: StringKey) {
    People("😀", StringKeys.chatEmojiGroupPeople),
    Nature("🐻", StringKeys.chatEmojiGroupNature),
    Food("🍔", StringKeys.chatEmojiGroupFood),
    Activity("⚽", StringKeys.chatEmojiGroupActivity),
    Travel("🚗", StringKeys.chatEmojiGroupTravel),
    Objects("💡", StringKeys.chatEmojiGroupObjects),
    Symbols("🔣", StringKeys.chatEmojiGroupSymbols),
    Flags("🏁", StringKeys.chatEmojiGroupFlags),
    ;

    /**
     * getValue throws if EMOJI has no entry for this group.
     */
    val emoji: List<String> get() = EMOJI.getValue(this)
}

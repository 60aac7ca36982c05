package life.lifeos.feature.organizations.people

import life.lifeos.core.strings.StringKey
import life.lifeos.core.strings.StringKeys

/**
 * The wording and identifiers of a person search, one entry each for the member and the
 * administrator list.
 */
enum class PeopleSearchCopy(
    /** Identifier prefix of the search. */
    val prefix: String,
    /** Identifier prefix of the row actions. */
    val actionPrefix: String,
    /** Placeholder of the search field. */
    val placeholder: StringKey,
    /** Hint shown with the search field. */
    val hint: StringKey,
) {
    Members(
        prefix = "settings-member",
        actionPrefix = "settings-member-add",
        placeholder = StringKeys.administrationMembersNamePlaceholder,
        hint = StringKeys.administrationMembersSearchHint,
    ),
    /**
     * Every getter below tests only for Members, so this entry and any entry added later get the
     * administrator wording.
     */
    Administrators(
        prefix = "settings-administrator",
        actionPrefix = "settings-administrator-grant",
        placeholder = StringKeys.administrationAdministratorsNamePlaceholder,
        hint = StringKeys.administrationAdministratorsSearchHint,
    );

    /** Label of the row action. */
    val action: StringKey
        get() = if (this == Members) StringKeys.administrationMembersAddAction
        else StringKeys.administrationAdministratorsGrant
    /**
     * String key chosen the same way as action.
     */
    val none: StringKey
        get() = if (this == Members) StringKeys.administrationMembersNone
        else StringKeys.administrationAdministratorsNone
    /**
     * String key chosen the same way as action.
     */
    val searching: StringKey
        get() = if (this == Members) StringKeys.administrationMembersSearching
        else StringKeys.administrationAdministratorsSearching
}

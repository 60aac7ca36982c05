/*
 * Lists the settings sections a route can open, each paired with the lowercase hyphenated string
 * used for it in addresses and in the AppAddressRules.sections check.
 */
package life.lifeos.core.navigation

enum class SettingsSection(val rawValue: String) {
    Email("email"),
    Delivery("delivery"),
    Notifications("notifications"),
    VoiceMode("voice-mode"),
    FaceRecognition("face-recognition"),
    Glasses("glasses"),
    MutedRooms("muted-rooms"),
    BlockedPeople("blocked-people"),
    Privacy("privacy"),
    Appearance("appearance"),
    Language("language"),
    Storage("storage"),
    Timezone("timezone"),
    Password("password"),
    Deletion("deletion"),
    Subscription("subscription"),
    Invitations("invitations"),
    Messengers("messengers"),
    /**
     * ScreenAddress sends this to section=devices rather than its rawValue.
     */
    Sessions("sessions"),
    Secrets("secrets"),
    Hermes("hermes"),
    Licenses("licenses"),
}

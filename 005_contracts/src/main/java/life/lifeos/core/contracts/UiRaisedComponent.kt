/*
 * Names the kinds of UI component that can be raised, each keyed by an exact wire string, and
 * keeps the set open so that an unrecognised string is carried rather than rejected. Each named
 * variant is a singleton holding a fixed `raw`. `of` turns a string into a variant by scanning
 * `known` in order. Any string with no match becomes `Unknown` holding that same string.
 * Serialization goes through the custom serializer named on the interface.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * A UI component variant that may be raised, identified by its wire name [raw].
 */
@Serializable(with = UiRaisedComponentSerializer::class)
sealed interface UiRaisedComponent {
    /**
     * Compared exactly and case-sensitively in `of`, so "button" yields Unknown("button"), not
     * Button. A directly built Unknown("Button") is a data class and does not equal the Button
     * object.
     */
    val raw: String

    // Inputs.
    data object Button : UiRaisedComponent { override val raw = "Button" }
    data object Buttons : UiRaisedComponent { override val raw = "Buttons" }
    data object Form : UiRaisedComponent { override val raw = "Form" }
    data object Input : UiRaisedComponent { override val raw = "Input" }
    data object Select : UiRaisedComponent { override val raw = "Select" }
    data object DatePicker : UiRaisedComponent { override val raw = "DatePicker" }
    data object Switch : UiRaisedComponent { override val raw = "Switch" }
    data object Checkbox : UiRaisedComponent { override val raw = "Checkbox" }
    // Containers.
    data object Tabs : UiRaisedComponent { override val raw = "Tabs" }
    /**
     * Tab and Tabs are separate variants, as are Button/Buttons and Place/Places. With exact
     * matching, neither string in a pair resolves to the other.
     */
    data object Tab : UiRaisedComponent { override val raw = "Tab" }
    data object Accordion : UiRaisedComponent { override val raw = "Accordion" }
    data object AccordionItem : UiRaisedComponent { override val raw = "AccordionItem" }
    // Media.
    data object Image : UiRaisedComponent { override val raw = "Image" }
    data object Gallery : UiRaisedComponent { override val raw = "Gallery" }
    data object Attachment : UiRaisedComponent { override val raw = "Attachment" }
    // Maps.
    data object Map : UiRaisedComponent { override val raw = "Map" }
    data object Place : UiRaisedComponent { override val raw = "Place" }
    data object Places : UiRaisedComponent { override val raw = "Places" }
    data object Route : UiRaisedComponent { override val raw = "Route" }
    data object MapLinks : UiRaisedComponent { override val raw = "MapLinks" }
    data object Taxi : UiRaisedComponent { override val raw = "Taxi" }
    // Document/web.
    data object DocumentView : UiRaisedComponent { override val raw = "DocumentView" }
    data object HtmlFrame : UiRaisedComponent { override val raw = "HtmlFrame" }
    // Secret atoms.
    data object SecretField : UiRaisedComponent { override val raw = "SecretField" }
    data object CredentialForm : UiRaisedComponent { override val raw = "CredentialForm" }
    data object CaptchaInput : UiRaisedComponent { override val raw = "CaptchaInput" }
    // Interaction atoms.
    data object Clarify : UiRaisedComponent { override val raw = "Clarify" }
    data object Approval : UiRaisedComponent { override val raw = "Approval" }
    data object ScreenShare : UiRaisedComponent { override val raw = "ScreenShare" }
    // Open wrapper — an unknown wire variant.
    data class Unknown(override val raw: String) : UiRaisedComponent

    /**
     * Lookups are a linear scan, so each `of` call compares against up to every listed entry.
     */
    companion object {
        /**
         * Lists all 29 data objects. Any object left out of this list can never be returned by
         * `of`; its string would come back as Unknown. With distinct raw values, the order here
         * does not change the result.
         */
        val known: List<UiRaisedComponent> = listOf(
            Button, Buttons, Form, Input, Select, DatePicker, Switch, Checkbox,
            Tabs, Tab, Accordion, AccordionItem,
            Image, Gallery, Attachment,
            Map, Place, Places, Route, MapLinks, Taxi,
            DocumentView, HtmlFrame,
            SecretField, CredentialForm, CaptchaInput,
            Clarify, Approval, ScreenShare,
        )

        /** Map a wire string to a variant, falling back to [Unknown]. */
        fun of(raw: String): UiRaisedComponent =
            known.firstOrNull { it.raw == raw } ?: Unknown(raw)

    }
}

package life.lifeos.core.artifacts

import life.lifeos.core.designsystem.icons.IconName

/**
 * The closed vocabulary of artifact-tree component names, as wire strings, together with the
 * limits and lookups used when checking a tree.
 */
object UiTreeCatalog {
    /**
     * Upper bounds applied when checking a tree: total nodes, nesting depth, and per-tree counts
     * of tabs, columns, images and attachments.
     */
    const val MAX_NODES = 400
    const val MAX_DEPTH = 12
    const val MAX_TABS = 6
    const val MAX_COLUMNS = 6
    const val MAX_IMAGES = 10
    const val MAX_ATTACHMENTS = 20

    /** Every component type name. */
    val components = setOf(
        "Stack", "Card", "Panel", "Columns",
        "Heading", "Text", "Bullets", "Table", "Facts", "Stat", "Tag", "Callout",
        "Separator", "Icon", "DateTime",
        "Buttons", "Button",
        "Tabs", "Tab", "Accordion", "AccordionItem",
        "Form", "Input", "Select", "Switch", "Checkbox", "DatePicker",
        "Image", "Gallery", "Chart", "Attachment",
        "Map", "Place", "Places", "Route", "MapLinks", "Taxi",
        "Rating",
    )

    /** Component types available only to templates. */
    val templateOnly = setOf("Rating")

    /** Trusted templates, each with its allowed actions. */
    val trusted: Map<String, List<String>> = mapOf(
        "SecretField" to listOf("SubmitSecret", "SaveVariables", "Reject"),
        "CredentialForm" to listOf("AnswerInput", "Reject"),
        "CaptchaInput" to listOf("AnswerInput"),
        "Clarify" to listOf("AnswerInput"),
        "Approval" to listOf("Approve", "Reject"),
        "ScreenShare" to listOf("AnswerInput", "Reject"),
    )

    /** Thin document wrappers. */
    val wrappers = setOf("DocumentView", "HtmlFrame")

    /** Trusted templates plus [wrappers]. */
    val templateLeaves: Set<String> = trusted.keys + wrappers

    /** Containers whose direct children must be of one given type. */
    val onlyChildren = mapOf("Buttons" to "Button", "Tabs" to "Tab", "Accordion" to "AccordionItem")

    /** Children allowed inside `Gallery`. */
    val galleryChildren = setOf("Image", "Attachment")

    /** Types that are valid only as a child of their required container type. */
    val onlyInside = setOf("Tab", "AccordionItem")

    /** Host capabilities a tree may reference. */
    const val STATE = "state"
    /**
     * These are the only capability names a tree may reference. Any other name lies outside the
     * vocabulary.
     */
    const val LIVE = "live"
    /**
     * Built from the constants, so checks against STATE or LIVE and membership in this set cannot
     * drift apart.
     */
    val capabilities = setOf(STATE, LIVE)

    /** Icon names accepted by `Icon`, mapped to their glyphs. */
    val icons: Map<String, IconName> = mapOf(
        "calendar" to IconName.CALENDAR,
        "clock" to IconName.CLOCK,
        "location" to IconName.LOCATION,
        "map" to IconName.LOCATION,
        "route" to IconName.ARROW_RIGHT,
        "phone" to IconName.PHONE,
        "mail" to IconName.MAIL,
        "link" to IconName.LINK,
        "globe" to IconName.GLOBE,
        "star" to IconName.STAR,
        "check" to IconName.CHECK,
        "check-circle" to IconName.CHECK_CIRCLE,
        "close" to IconName.CLOSE,
        "stop" to IconName.STOP,
        "warning" to IconName.ALERT_TRIANGLE,
        "error-circle" to IconName.ERROR_CIRCLE,
        "info" to IconName.INFO,
        "file" to IconName.FILE_GENERIC,
        "image" to IconName.IMAGE,
        "video" to IconName.VIDEO,
        "audio" to IconName.FILE_AUDIO,
        "user" to IconName.PROFILE,
        "people" to IconName.USERS,
        "money" to IconName.COINS,
        "cart" to IconName.CREDIT_CARD,
        "car" to IconName.DELIVERY,
        "taxi" to IconName.DELIVERY,
        "walk" to IconName.PROFILE,
        "transit" to IconName.DELIVERY,
        "weather-sun" to IconName.SUN,
        "weather-cloud" to IconName.CLOUD,
        "weather-rain" to IconName.CLOUD_RAIN,
        "weather-snow" to IconName.CLOUD,
        "arrow-up" to IconName.ARROW_UP,
        "arrow-down" to IconName.ARROW_DOWN,
        "chart" to IconName.BAR_CHART,
        "task" to IconName.TASKS,
        "task-circle" to IconName.TASK_CIRCLE,
        "settings" to IconName.SETTINGS,
        "lock" to IconName.LOCK,
        "key" to IconName.KEY,
    )
}

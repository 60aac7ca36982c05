/*
 * Declares the constants that the LifeOS platforms share: app page routes, RPC method names,
 * feature delivery modes for each platform, server feature keys, size and count limits, MIME
 * types, header names and schema versions. The file has no functions and no mutable state. Java
 * callers see every value as a static member of ContractConstantsKt. A `const val` is inlined into
 * each caller when that caller is compiled, so a module built against an older value keeps it
 * until it is recompiled. A `@JvmField val` is read from the field at run time instead. The
 * Android, iOS and web delivery tables each list the same 22 features as the SERVER_FEATURES keys,
 * so a new feature needs a line in all four groups.
 */
package life.lifeos.core.contracts

/**
 * LifeOS cross-platform contract constants.
 */

@JvmField val APP_PAGES_CHATS = "/"

@JvmField val APP_PAGES_STUDIO = "/studio"

@JvmField val APP_PAGES_TASKS = "/tasks"

@JvmField val APP_PAGES_AGENTS = "/agents"

@JvmField val APP_PAGES_FILES = "/files"

@JvmField val APP_PAGES_CONTACTS = "/contacts"

@JvmField val APP_PAGES_MAIL = "/mail"

@JvmField val APP_PAGES_MENU = "/menu"

@JvmField val APP_PAGES_SKILLS = "/skills"

@JvmField val APP_PAGES_TELEGRAM = "/telegram"

@JvmField val APP_PAGES_TOOLS = "/tools"

@JvmField val APP_PAGES_SCENARIOS = "/scenarios"

@JvmField val APP_PAGES_NOTIFICATIONS = "/notifications"

@JvmField val APP_PAGES_SETTINGS = "/settings"

@JvmField val APP_PAGES_CAPABILITIES = "/capabilities"

/**
 * The three navigation RPC names share the "lifeos.app." prefix, unlike the "lifeos.voice." RPCs
 * further down. Editing the text changes the method name every peer must use.
 */
const val APP_NAVIGATION_RPC_VIEW = "lifeos.app.view"
const val APP_NAVIGATION_RPC_GLASSES_STATE = "lifeos.app.glasses_state"
const val APP_NAVIGATION_RPC_NAVIGATE = "lifeos.app.navigate"
/**
 * Each platform table gives every feature one of three strings: "flag", "absent" or "server". The
 * Android and iOS tables agree on all 22 features. Both mark QA wipe, mail by agent, capability
 * request and onboarding "absent", and the other 18 "flag".
 */
const val ANDROID_FEATURE_DELIVERY_AGENT_INTEGRATIONS = "flag"
const val ANDROID_FEATURE_DELIVERY_AGENT_INTEGRATION_GROUPS = "flag"
const val ANDROID_FEATURE_DELIVERY_AGENT_IMAGES_FITTED = "flag"
const val ANDROID_FEATURE_DELIVERY_CLIENT_METRICS = "flag"
const val ANDROID_FEATURE_DELIVERY_UPLOAD_SESSIONS = "flag"
const val ANDROID_FEATURE_DELIVERY_ACCOUNT_PREFERENCES = "flag"
const val ANDROID_FEATURE_DELIVERY_TELEGRAM_MEDIA_STREAM = "flag"
const val ANDROID_FEATURE_DELIVERY_TELEGRAM_IMPORTS = "flag"
const val ANDROID_FEATURE_DELIVERY_TELEGRAM_ACCOUNT_SEND = "flag"
const val ANDROID_FEATURE_DELIVERY_TELEGRAM_FORUM_TOPICS = "flag"
const val ANDROID_FEATURE_DELIVERY_TELEGRAM_FORUM_TOPICS_MANAGE = "flag"
const val ANDROID_FEATURE_DELIVERY_TELEGRAM_LARGE_UPLOADS = "flag"
const val ANDROID_FEATURE_DELIVERY_VOICE_MODE = "flag"
const val ANDROID_FEATURE_DELIVERY_LOCATION_CARD_V2 = "flag"
const val ANDROID_FEATURE_DELIVERY_QA_WIPE_ALL_ACCOUNTS = "absent"
const val ANDROID_FEATURE_DELIVERY_MAIL_BY_AGENT = "absent"
const val ANDROID_FEATURE_DELIVERY_AGENT_CAPABILITY_REQUEST = "absent"
const val ANDROID_FEATURE_DELIVERY_VIDEO_POSTERS = "flag"
const val ANDROID_FEATURE_DELIVERY_SAVED_FILES = "flag"
const val ANDROID_FEATURE_DELIVERY_SAVED_EXPORTS = "flag"
const val ANDROID_FEATURE_DELIVERY_SAVED_PLACEHOLDER = "flag"
const val ANDROID_FEATURE_DELIVERY_ONBOARDING = "absent"
const val IOS_FEATURE_DELIVERY_AGENT_INTEGRATIONS = "flag"
const val IOS_FEATURE_DELIVERY_AGENT_INTEGRATION_GROUPS = "flag"
const val IOS_FEATURE_DELIVERY_AGENT_IMAGES_FITTED = "flag"
const val IOS_FEATURE_DELIVERY_CLIENT_METRICS = "flag"
const val IOS_FEATURE_DELIVERY_UPLOAD_SESSIONS = "flag"
const val IOS_FEATURE_DELIVERY_ACCOUNT_PREFERENCES = "flag"
const val IOS_FEATURE_DELIVERY_TELEGRAM_MEDIA_STREAM = "flag"
const val IOS_FEATURE_DELIVERY_TELEGRAM_IMPORTS = "flag"
const val IOS_FEATURE_DELIVERY_TELEGRAM_ACCOUNT_SEND = "flag"
const val IOS_FEATURE_DELIVERY_TELEGRAM_FORUM_TOPICS = "flag"
const val IOS_FEATURE_DELIVERY_TELEGRAM_FORUM_TOPICS_MANAGE = "flag"
const val IOS_FEATURE_DELIVERY_TELEGRAM_LARGE_UPLOADS = "flag"
const val IOS_FEATURE_DELIVERY_VOICE_MODE = "flag"
const val IOS_FEATURE_DELIVERY_LOCATION_CARD_V2 = "flag"
const val IOS_FEATURE_DELIVERY_QA_WIPE_ALL_ACCOUNTS = "absent"
const val IOS_FEATURE_DELIVERY_MAIL_BY_AGENT = "absent"
const val IOS_FEATURE_DELIVERY_AGENT_CAPABILITY_REQUEST = "absent"
const val IOS_FEATURE_DELIVERY_VIDEO_POSTERS = "flag"
const val IOS_FEATURE_DELIVERY_SAVED_FILES = "flag"
const val IOS_FEATURE_DELIVERY_SAVED_EXPORTS = "flag"
const val IOS_FEATURE_DELIVERY_SAVED_PLACEHOLDER = "flag"
const val IOS_FEATURE_DELIVERY_ONBOARDING = "absent"
/**
 * The web table differs from the mobile ones. It marks 15 features "server" and 3 "absent": upload
 * sessions and both forum-topic entries. The remaining 4 are "flag": client metrics, location card
 * v2, QA wipe and mail by agent.
 */
const val WEB_FEATURE_DELIVERY_AGENT_INTEGRATIONS = "server"
const val WEB_FEATURE_DELIVERY_AGENT_INTEGRATION_GROUPS = "server"
const val WEB_FEATURE_DELIVERY_AGENT_IMAGES_FITTED = "server"
const val WEB_FEATURE_DELIVERY_CLIENT_METRICS = "flag"
const val WEB_FEATURE_DELIVERY_UPLOAD_SESSIONS = "absent"
const val WEB_FEATURE_DELIVERY_ACCOUNT_PREFERENCES = "server"
const val WEB_FEATURE_DELIVERY_TELEGRAM_MEDIA_STREAM = "server"
const val WEB_FEATURE_DELIVERY_TELEGRAM_IMPORTS = "server"
const val WEB_FEATURE_DELIVERY_TELEGRAM_ACCOUNT_SEND = "server"
const val WEB_FEATURE_DELIVERY_TELEGRAM_FORUM_TOPICS = "absent"
const val WEB_FEATURE_DELIVERY_TELEGRAM_FORUM_TOPICS_MANAGE = "absent"
const val WEB_FEATURE_DELIVERY_TELEGRAM_LARGE_UPLOADS = "server"
const val WEB_FEATURE_DELIVERY_VOICE_MODE = "server"
const val WEB_FEATURE_DELIVERY_LOCATION_CARD_V2 = "flag"
const val WEB_FEATURE_DELIVERY_QA_WIPE_ALL_ACCOUNTS = "flag"
const val WEB_FEATURE_DELIVERY_MAIL_BY_AGENT = "flag"
const val WEB_FEATURE_DELIVERY_AGENT_CAPABILITY_REQUEST = "server"
const val WEB_FEATURE_DELIVERY_VIDEO_POSTERS = "server"
const val WEB_FEATURE_DELIVERY_SAVED_FILES = "server"
const val WEB_FEATURE_DELIVERY_SAVED_EXPORTS = "server"
const val WEB_FEATURE_DELIVERY_SAVED_PLACEHOLDER = "server"
const val WEB_FEATURE_DELIVERY_ONBOARDING = "server"
/**
 * A client event batch is capped at 10 events and a 65536-byte (64 KiB) body. The `_LENGTH` limits
 * bound single string fields, and the error stack may reach 4000 against 300 for the error
 * message.
 */
const val CLIENT_EVENT_LIMITS_BATCH_EVENTS = 10
const val CLIENT_EVENT_LIMITS_BODY_BYTES = 65536
const val CLIENT_EVENT_LIMITS_ROUTE_LENGTH = 512
const val CLIENT_EVENT_LIMITS_BROWSER_LENGTH = 300
const val CLIENT_EVENT_LIMITS_REQUEST_ID_LENGTH = 128
const val CLIENT_EVENT_LIMITS_VERSION_LENGTH = 64
const val CLIENT_EVENT_LIMITS_ERROR_NAME_LENGTH = 120
const val CLIENT_EVENT_LIMITS_ERROR_MESSAGE_LENGTH = 300
const val CLIENT_EVENT_LIMITS_ERROR_STACK_LENGTH = 4000

/**
 * Metrics use the same 64 KiB body cap as client events. The decoded limit of 262144 is exactly
 * four times that cap. At 12 requests per minute a client averages one send every 5 seconds, which
 * allows at most 12 × 200 = 2400 data points a minute.
 */
const val CLIENT_METRICS_LIMITS_BODY_BYTES = 65536
const val CLIENT_METRICS_LIMITS_DATA_POINTS_PER_REQUEST = 200
const val CLIENT_METRICS_LIMITS_SERIES_CAP = 2000
const val CLIENT_METRICS_LIMITS_DECODED_BYTES = 262144
const val CLIENT_METRICS_LIMITS_RESOURCE_METRICS = 4
const val CLIENT_METRICS_LIMITS_REQUESTS_PER_MINUTE = 12

const val DELIVERY_PLACE_LIMITS_PLACES = 10
const val DELIVERY_PLACE_LIMITS_LABEL = 60

const val DELIVERY_PROFILE_LIMITS_ADDRESS = 300
const val DELIVERY_PROFILE_LIMITS_SERVICE = 80
const val DELIVERY_PROFILE_LIMITS_NOTES = 500

const val EXECUTION_CREDENTIAL_LIMITS_IDENTIFIER = 320
const val EXECUTION_CREDENTIAL_LIMITS_SECRET = 2000
const val EXECUTION_CREDENTIAL_LIMITS_OTP = 512
const val EXECUTION_CREDENTIAL_LIMITS_CODE = 64
const val EXECUTION_CREDENTIAL_LIMITS_PAYLOAD = 65536
const val EXECUTION_CREDENTIAL_LIMITS_PASSWORD = 1024

/**
 * The invite link lifetimes mix units. The minimum is 60 seconds, while the maximum and default
 * are in days: 30 days is 2,592,000 seconds and 7 days is 604,800. Convert to one unit before
 * comparing. The default of 5 uses lies inside the 50-use maximum.
 */
const val GROUP_INVITE_LINK_LIMITS_ACTIVE_PER_ROOM = 10
const val GROUP_INVITE_LINK_LIMITS_MAX_USES = 50
const val GROUP_INVITE_LINK_LIMITS_DEFAULT_MAX_USES = 5
const val GROUP_INVITE_LINK_LIMITS_MIN_LIFETIME_SECONDS = 60
const val GROUP_INVITE_LINK_LIMITS_MAX_LIFETIME_DAYS = 30
const val GROUP_INVITE_LINK_LIMITS_DEFAULT_LIFETIME_DAYS = 7
/**
 * This path ends in a slash, unlike the page routes above.
 */
const val GROUP_INVITE_LINK_PATH = "/join/"

const val HANDOUT_LIMITS_VALUES = 8000
const val HANDOUT_LIMITS_TITLE = 120
const val HANDOUT_LIMITS_NOTE = 1000
const val HANDOUT_LIMITS_TIME_ZONE = 64

/**
 * Handout terms are Int milliseconds: 15 minutes is 900,000, 2 hours is 7,200,000, 24 hours is
 * 86,400,000 and 7 days is 604,800,000. Int tops out at 2,147,483,647, so a term of 25 days
 * (2,160,000,000) written with Int operands would overflow. Such a term needs Long operands.
 */
const val HANDOUT_TERM_MS_15M = 15 * 60 * 1000
const val HANDOUT_TERM_MS_2H = 2 * 60 * 60 * 1000
const val HANDOUT_TERM_MS_24H = 24 * 60 * 60 * 1000
const val HANDOUT_TERM_MS_7D = 7 * 24 * 60 * 60 * 1000

const val MAIL_LIMITS_RECIPIENTS = 50
const val MAIL_LIMITS_SUBJECT_LENGTH = 500
const val MAIL_LIMITS_TEXT_LENGTH = 100000
/**
 * 26214400 is 25 × 1024 × 1024, that is 25 MiB.
 */
const val MAIL_LIMITS_ATTACHMENT_BYTES = 26214400
const val MAIL_LIMITS_LABEL_CHANGES = 100
const val MAIL_LIMITS_LABEL_NAME_LENGTH = 225
const val MAIL_LIMITS_SEARCH_LENGTH = 200

const val TASK_SOURCE_LIMITS_KEY_LENGTH = 4096
const val TASK_SOURCE_LIMITS_BASE_URL_LENGTH = 2048
const val TASK_SOURCE_LIMITS_EMAIL_LENGTH = 320
const val TASK_SOURCE_LIMITS_WORKSPACE_LENGTH = 200
const val TASK_SOURCE_LIMITS_PAGE_SIZE = 50
const val TASK_SOURCE_LIMITS_TITLE_LENGTH = 500
const val TASK_SOURCE_LIMITS_COMMENT_LENGTH = 20000
const val TASK_SOURCE_LIMITS_DESCRIPTION_LENGTH = 50000
const val TASK_SOURCE_LIMITS_STATUS_FILTERS = 20
const val TASK_SOURCE_LIMITS_FIELD_VALUES = 100
const val TASK_SOURCE_LIMITS_SEARCH_LENGTH = 200

/**
 * AGENT_DRAFT_ITEM_MAX (200) and AGENT_DRAFT_ITEMS_MAX (8) differ by one letter. Swapping them
 * silently turns one limit of 8 into 200, or the reverse.
 */
const val AGENT_DRAFT_BLOCK_LANGUAGE = "agent-draft"
/**
 * Every artifact MIME type here follows application/vnd.lifeos.<kind>+json, which is the vendor
 * tree with the JSON structured-syntax suffix.
 */
const val AGENT_DRAFT_ARTIFACT_MIME = "application/vnd.lifeos.agent-draft+json"
const val AGENT_DRAFT_ITEM_MAX = 200
const val AGENT_DRAFT_ITEMS_MAX = 8
const val AGENT_DRAFT_NAME_MAX = 120
const val AGENT_DRAFT_TEXT_MAX = 600

const val AGENT_VARIABLES_ARTIFACT_MIME = "application/vnd.lifeos.agent-variables+json"
const val AGENT_VARIABLES_CAPABILITY = "agent-variables-v1"
/**
 * Every Int schema or protocol version in this file is 1. That covers agent variables, email
 * draft, secret request, setting, room context, service key scope, push action credential and
 * files protocol.
 */
const val AGENT_VARIABLES_SCHEMA_VERSION = 1

const val ARTIFACT_CONTEXT_TEXT_LIMIT = 4000
const val ARTIFACT_CONTEXT_NOTE_LIMIT = 2000

/**
 * Preview limits are 8 lines and 800 characters. The inline text cap is 8 × 1024 = 8192 bytes,
 * which is a byte limit rather than a character count.
 */
const val ARTIFACT_PREVIEW_TEXT_LINES = 8
const val ARTIFACT_PREVIEW_TEXT_CHARS = 800
const val ARTIFACT_INLINE_TEXT_MAX_BYTES = 8 * 1024

/**
 * 16 × 1024 × 1024 is 16,777,216 bytes. The preview cap of 200000 is a decimal figure, not a power
 * of two.
 */
const val ARTIFACT_CONTEXT_MAX_BYTES = 16 * 1024 * 1024
const val ARTIFACT_CONTEXT_MAX_IMAGE_SIDE = 100000
const val ARTIFACT_CONTEXT_PREVIEW_BYTES = 200000

const val CHART_ARTIFACT_MIME = "application/vnd.lifeos.chart+json"

const val CALENDAR_EVENT_ARTIFACT_MIME = "application/vnd.lifeos.calendar-event+json"
const val CALENDAR_DAY_ARTIFACT_MIME = "application/vnd.lifeos.calendar-day+json"

const val CAPABILITY_REQUEST_ARTIFACT_MIME = "application/vnd.lifeos.capability-request+json"
const val CAPABILITY_REQUEST_NEED_MAX = 300
const val CAPABILITY_REQUEST_WHY_MAX = 600
const val CAPABILITY_TOOLSETS_NOT_NARROWED = "toolsets_not_narrowed"

const val CONNECTOR_ARTIFACT_MIME = "application/vnd.lifeos.connector+json"

const val CURRENCY_ARTIFACT_MIME = "application/vnd.lifeos.currency+json"

const val EMAIL_DRAFT_ARTIFACT_MIME = "application/vnd.lifeos.email-draft+json"
const val EMAIL_DRAFT_SCHEMA_VERSION = 1

const val GEO_LOCATION_REQUIRED = "location_required"

const val LOCATION_ARTIFACT_MIME = "application/vnd.lifeos.location+json"

const val SITE_LEAD_ARTIFACT_MIME = "application/vnd.lifeos.site-lead+json"

const val TASK_ARTIFACT_MIME = "application/vnd.lifeos.task+json"

const val WEATHER_ARTIFACT_MIME = "application/vnd.lifeos.weather+json"

const val MAX_REPLY_SUGGESTIONS = 4
const val MAX_REPLY_SOURCES = 20
const val REPLY_SUGGESTION_LABEL_MAX = 40
const val REPLY_SUGGESTION_TEXT_MAX = 120
const val REPLY_SOURCE_TITLE_MAX = 200
const val REPLY_SOURCE_URL_MAX = 2048

/**
 * Each page default must stay at or below its maximum. The same pair of 20 and 50 appears again
 * for notifications.
 */
const val REPLY_FEED_PAGE_DEFAULT = 20
const val REPLY_FEED_PAGE_MAX = 50
const val REPLY_FEED_UNREAD_CAP = 100

const val SECRET_ENV_CAPABILITY = "secret-env-v1"
const val SECRET_ENV_TOOL = "terminal"
const val SECRET_LABELS_CAPABILITY = "secret-labels-v1"

const val SECRET_REQUEST_SCHEMA_VERSION = 1
const val SECRET_REQUEST_ARTIFACT_MIME = "application/vnd.lifeos.secret-request+json"
/**
 * This expiry is counted in minutes. The relay clock skew is in seconds and the face-consent retry
 * is in hours.
 */
const val SECRET_REQUEST_EXPIRY_MINUTES = 60
const val SECRET_REQUEST_LIMITS_PER_TURN = 3
const val SECRET_REQUEST_LIMITS_SERVICE = 60
const val SECRET_REQUEST_LIMITS_FIELD = 512
const val SECRET_REQUEST_LIMITS_PURPOSE = 300
/**
 * SECRET_REQUEST_LIMITS_VALUE (4096), MAX_SECRET_VALUE_CHARS (2000) and
 * EXECUTION_CREDENTIAL_LIMITS_SECRET (2000) are independent constants. Changing one leaves the
 * others as they are.
 */
const val SECRET_REQUEST_LIMITS_VALUE = 4096

const val VOICE_MODE_INSTRUCTIONS_MAX = 1000

const val KNOWLEDGE_AUDIENCE_LIMIT = 50
const val KNOWLEDGE_LABEL_MAX = 80
const val KNOWLEDGE_FIELD_LIMIT = 50
const val KNOWLEDGE_VALUE_MAX = 2000
const val MAX_SERVICE_KEY_SERVICES = 8
const val MAX_SECRET_LABELS = 50
const val MAX_SECRET_RULES_PER_LABEL = 100
const val MAX_SECRET_HOSTS = 8
const val MAX_SECRET_VALUE_CHARS = 2000
/**
 * A secret value may be 3 to 2000 characters, so this minimum must stay below
 * MAX_SECRET_VALUE_CHARS.
 */
const val MIN_SECRET_VALUE_CHARS = 3
const val MAX_SECRET_LABEL_CHARS = 32
const val PUSH_ACTION_CREDENTIAL_VERSION = 1

const val FACE_CONSENT_PUSH_ROOM_PREFIX = "face-consent-"
const val FACE_CONSENT_RETRY_HOURS = 24
const val VOICE_MODE_AGENT_NAME = "lifeos-voice"
const val VOICE_MODE_ROOM_PREFIX = "v-"

const val COMPANY_RELAY_FILE_PATH = "/internal/company-telegram/file"
const val COMPANY_RELAY_FILE_DOMAIN = "company-relay-file:v1"
/**
 * The outgoing file cap is 7 × 1024 × 1024 = 7,340,032 bytes and the incoming cap is 16,777,216
 * bytes. An incoming file may therefore be larger than COMPANY_RELAY_FILE_LIMIT_BYTES allows.
 */
const val COMPANY_RELAY_FILE_LIMIT_BYTES = 7 * 1024 * 1024
const val COMPANY_RELAY_INCOMING_FILE_LIMIT_BYTES = 16 * 1024 * 1024
/**
 * The file, ingress and egress domain strings all end in ":v1" and differ only in their middle
 * word. Peers must hold identical text, because any edit gives a different domain.
 */
const val COMPANY_RELAY_INGRESS_DOMAIN = "company-relay-ingress:v1"
/**
 * The relay header names are lowercase, while CLIENT_FEATURES_HEADER and the speech headers use
 * mixed case. HTTP compares header names without regard to case, but Kotlin's `==` does not.
 */
const val COMPANY_RELAY_SIGNATURE_HEADER = "x-lifeos-relay-signature"
const val COMPANY_RELAY_TIMESTAMP_HEADER = "x-lifeos-relay-timestamp"

const val MAX_SUBAGENT_LABEL = 120
const val MAX_EXECUTION_STEPS = 32
const val MAX_EXECUTION_SUBAGENTS = 32
const val MAX_EXECUTION_TOOL_CALLS = 64
const val MAX_EXECUTION_MODEL_CALLS = 64
/**
 * 5 × 1024 × 1024 is 5,242,880 bytes.
 */
const val MAX_EXECUTION_INPUT_SCREENSHOT_BYTES = 5 * 1024 * 1024

const val COMPANY_RELAY_STATUS_PATH = "/internal/company-telegram/status"
const val COMPANY_RELAY_SEND_PATH = "/internal/company-telegram/send-once"
const val COMPANY_RELAY_EGRESS_DOMAIN = "company-relay-egress:v1"

/**
 * COMPANY_RELAY_CAPTION_LIMIT and TELEGRAM_CAPTION_LIMIT both hold 1024, but they are separate
 * constants. Editing one leaves the other unchanged.
 */
const val COMPANY_RELAY_CAPTION_LIMIT = 1024
/**
 * The skew is in seconds: 300 is 5 minutes.
 */
const val COMPANY_RELAY_CLOCK_SKEW_SECONDS = 300

const val COMPANY_GROUP_UPDATES_PATH = "/api/runtime-integrations/telegram/company-group/updates"

const val HERMES_INTEGRATION_NAME_MAX_LENGTH = 60

const val MESSAGE_MARKER_LIMIT = 100
const val MESSAGE_CHARACTER_LIMIT = 16000
const val MESSAGE_REPLY_COUNT_CAP = 100
const val MESSAGE_SPEECH_HEADERS_VOICE = "X-LifeOS-Speech-Voice"
const val MESSAGE_SPEECH_HEADERS_PROVIDER = "X-LifeOS-Speech-Provider"
const val MESSAGE_SPEECH_HEADERS_CACHED = "X-LifeOS-Speech-Cached"

const val DEFAULT_ACCOUNT_ACCENT = "blue"

const val THREAD_TOPIC_NAME_LIMIT = 80
const val THREAD_TOPIC_ICON_LIMIT = 8

const val NATIVE_SKILL_CONTENT_LIMIT = 100000

/**
 * These are the standard Office Open XML MIME types for .docx, .xlsx and .pptx files.
 */
const val OFFICE_DOCUMENT_MIMES_DOCUMENT = "application/vnd.openxmlformats-officedocument.wordprocessingml.document"
const val OFFICE_DOCUMENT_MIMES_SPREADSHEET = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"
const val OFFICE_DOCUMENT_MIMES_PRESENTATION = "application/vnd.openxmlformats-officedocument.presentationml.presentation"

/**
 * The body is Cyrillic text shown to users. SILENT below is the String "1", not a Boolean or Int.
 * COLLAPSE_ID and ROOM_ID hold the same text.
 */
const val LEGACY_GENERIC_PUSH_PAYLOAD_BODY = "Новое уведомление"
const val LEGACY_GENERIC_PUSH_PAYLOAD_COLLAPSE_ID = "legacy-generic"
const val LEGACY_GENERIC_PUSH_PAYLOAD_REASON = "error"
const val LEGACY_GENERIC_PUSH_PAYLOAD_ROOM_ID = "legacy-generic"
const val LEGACY_GENERIC_PUSH_PAYLOAD_SILENT = "1"
const val LEGACY_GENERIC_PUSH_PAYLOAD_TITLE = "LifeOS"

const val ROOM_DESCRIPTION_LIMIT = 500
const val CHANNEL_POST_TITLE_LIMIT = 80
const val ROOM_TITLE_LIMIT = 120
const val QUOTE_EXCERPT_LIMIT = 140
const val GOAL_REASON_LIMIT = 280
const val ROOM_MESSAGE_BATCH_LIMIT = 100
const val ROOM_MATERIALS_PAGE = 100
/**
 * ROOM_PIN_LIMIT (50) and PINNED_ROOM_LIMIT (10) are separate limits despite their similar names.
 */
const val ROOM_PIN_LIMIT = 50
const val ROOM_FOLDER_LIMIT = 200
const val ROOM_ARCHIVE_TITLE_LIMIT = 3
const val PINNED_ROOM_LIMIT = 10
const val UGC_REPORT_COMMENT_MAX = 1000

const val ROOM_CONTEXT_VERSION = 1
const val ROOM_CONTEXT_SCOPE_ROOM = "room"
/**
 * The total cap of 32 × 1024 = 32,768 bytes binds before the message count does. At the
 * per-message cap of 4096 bytes only 8 messages fit, while 60 full messages would need 245,760
 * bytes.
 */
const val ROOM_CONTEXT_MAX_BYTES = 32 * 1024
const val ROOM_CONTEXT_MAX_MESSAGES = 60
const val ROOM_CONTEXT_MAX_MESSAGE_BYTES = 4 * 1024
const val ROOM_CONTEXT_MAX_MEMBERS = 100
const val ROOM_CONTEXT_MAX_ATTACHMENTS = 10
const val ROOM_CONTEXT_MAX_ATTACHMENT_NAME = 200

/**
 * The result and reason parameter names both carry the "connector_" prefix, which adds to the
 * service parameter's own name "connector".
 */
const val CONNECTOR_RETURN_PARAMS_SERVICE = "connector"
const val CONNECTOR_RETURN_PARAMS_RESULT = "connector_result"
const val CONNECTOR_RETURN_PARAMS_REASON = "connector_reason"

const val NOTIFICATION_PAGE_DEFAULT = 20
const val NOTIFICATION_PAGE_MAX = 50

const val OWNER_KNOWLEDGE_MAX_FIELDS = 50

const val PRESENCE_QUERY_LIMIT = 200

/**
 * The server feature keys are camelCase strings, one for each feature in the three delivery
 * tables, and they pair by suffix. For example, SERVER_FEATURES_VOICE_MODE pairs with ANDROID_,
 * IOS_ and WEB_FEATURE_DELIVERY_VOICE_MODE.
 */
@JvmField val SERVER_FEATURES_AGENT_INTEGRATIONS = "agentIntegrations"
@JvmField val SERVER_FEATURES_AGENT_INTEGRATION_GROUPS = "agentIntegrationGroups"
@JvmField val SERVER_FEATURES_AGENT_IMAGES_FITTED = "agentImagesFitted"
@JvmField val SERVER_FEATURES_CLIENT_METRICS = "clientMetrics"
@JvmField val SERVER_FEATURES_UPLOAD_SESSIONS = "uploadSessions"
@JvmField val SERVER_FEATURES_ACCOUNT_PREFERENCES = "accountPreferences"
@JvmField val SERVER_FEATURES_TELEGRAM_MEDIA_STREAM = "telegramMediaStream"
@JvmField val SERVER_FEATURES_TELEGRAM_IMPORTS = "telegramImports"
@JvmField val SERVER_FEATURES_TELEGRAM_ACCOUNT_SEND = "telegramAccountSend"
@JvmField val SERVER_FEATURES_TELEGRAM_FORUM_TOPICS = "telegramForumTopics"
@JvmField val SERVER_FEATURES_TELEGRAM_FORUM_TOPICS_MANAGE = "telegramForumTopicsManage"
@JvmField val SERVER_FEATURES_TELEGRAM_LARGE_UPLOADS = "telegramLargeUploads"
@JvmField val SERVER_FEATURES_VOICE_MODE = "voiceMode"
/**
 * LOCATION_CARD_V2_FLAG holds the same text as SERVER_FEATURES_LOCATION_CARD_V2.
 * QA_WIPE_ALL_ACCOUNTS_FLAG and CLIENT_METRICS_FLAG repeat their server keys in the same way.
 * Renaming one of these keys means changing both constants.
 */
const val LOCATION_CARD_V2_FLAG = "locationCardV2"
@JvmField val SERVER_FEATURES_LOCATION_CARD_V2 = "locationCardV2"
const val CLIENT_FEATURES_HEADER = "X-LifeOS-Features"
const val DEVICE_TIMEZONE_HEADER = "X-LifeOS-Timezone"
const val QA_WIPE_ALL_ACCOUNTS_FLAG = "qaWipeAllAccounts"
/**
 * The confirmation is an exact uppercase String, and comparing it with `==` is case-sensitive.
 */
const val QA_WIPE_CONFIRMATION = "DELETE-ALL-ACCOUNTS"
@JvmField val SERVER_FEATURES_QA_WIPE_ALL_ACCOUNTS = "qaWipeAllAccounts"
const val CLIENT_METRICS_FLAG = "clientMetrics"
@JvmField val SERVER_FEATURES_MAIL_BY_AGENT = "mailByAgent"
@JvmField val SERVER_FEATURES_AGENT_CAPABILITY_REQUEST = "agentCapabilityRequest"
const val CLIENT_METRICS_PATH = "/api/client-metrics/v1/metrics"
@JvmField val SERVER_FEATURES_VIDEO_POSTERS = "videoPosters"
@JvmField val SERVER_FEATURES_SAVED_FILES = "savedFiles"
@JvmField val SERVER_FEATURES_SAVED_EXPORTS = "savedExports"
@JvmField val SERVER_FEATURES_SAVED_PLACEHOLDER = "savedPlaceholder"
@JvmField val SERVER_FEATURES_ONBOARDING = "onboarding"

const val SETTING_ARTIFACT_MIME = "application/vnd.lifeos.setting+json"
const val SETTING_ARTIFACT_SCHEMA_VERSION = 1
/**
 * Timezone and privacy are applied by "server". Notifications, appearance, accent and language are
 * applied by "device".
 */
const val SETTING_SURFACE_APPLIERS_TIMEZONE = "server"
const val SETTING_SURFACE_APPLIERS_NOTIFICATIONS = "device"
const val SETTING_SURFACE_APPLIERS_APPEARANCE = "device"
const val SETTING_SURFACE_APPLIERS_ACCENT = "device"
const val SETTING_SURFACE_APPLIERS_LANGUAGE = "device"
const val SETTING_SURFACE_APPLIERS_PRIVACY = "server"

const val SERVICE_KEY_SCOPE_VERSION = 1
const val SERVICE_KEY_SCOPE_HEADER = "x-lifeos-service-key-scope"

const val SERVER_TIME_HEADER = "x-lifeos-server-time"

/**
 * The version string names RFC 8291 with aes128gcm. That scheme uses a 16-byte auth secret, and 65
 * bytes is the size of an uncompressed P-256 public key: one prefix byte plus two 32-byte
 * coordinates.
 */
const val PUSH_ENCRYPTION_AUTH_SECRET_BYTES = 16
const val PUSH_ENCRYPTION_PUBLIC_KEY_BYTES = 65
const val PUSH_ENCRYPTION_VERSION = "rfc8291-aes128gcm-v1"

const val REALTIME_SESSION_REVOKED_CODE = 3503

const val TELEGRAM_ACCOUNT_HEADER = "X-LifeOS-Telegram-Account"
const val TELEGRAM_AGENT_MEDIA_PROTECTED_HEADER = "X-LifeOS-Telegram-Protected"

const val TELEGRAM_BATCH_LIMIT = 100

const val TELEGRAM_ALBUM_LIMIT = 10

const val TELEGRAM_MESSAGE_LIMIT = 4096

const val TELEGRAM_CAPTION_LIMIT = 1024

const val TELEGRAM_GROUP_TITLE_LIMIT = 128
const val TELEGRAM_GROUP_CHAT_TITLE_LIMIT = 512
const val TELEGRAM_GROUP_TEXT_LIMIT = 4096
const val TELEGRAM_GROUP_REPLY_LIMIT = 16384
const val TELEGRAM_GROUP_MEMBERS_LIMIT = 50

const val TELEGRAM_SEARCH_QUERY_LIMIT = 128
const val TELEGRAM_PREVIEW_PEERS_LIMIT = 50
const val TELEGRAM_PREVIEW_TEXT_LIMIT = 160
const val TELEGRAM_MEMBERS_PAGE = 100
/**
 * With 100 members per page, the offset cap of 10,000 allows 100 pages.
 */
const val TELEGRAM_MEMBERS_OFFSET_LIMIT = 10_000
const val TELEGRAM_ACTIVITY_PEERS_LIMIT = 100

const val TELEGRAM_IMPORT_MESSAGE_LIMIT = 100
const val TELEGRAM_SAVED_EXPORT_ITEM_LIMIT = 100
/**
 * The upload cap is 16,777,216 bytes and the media cap is 52,428,800 bytes (50 MiB). The upload
 * cap equals COMPANY_RELAY_INCOMING_FILE_LIMIT_BYTES but is a separate constant.
 */
const val TELEGRAM_UPLOAD_MAX_BYTES = 16 * 1024 * 1024
const val TELEGRAM_MEDIA_MAX_BYTES = 50 * 1024 * 1024
const val TELEGRAM_TOPIC_TITLE_LIMIT = 128
const val TELEGRAM_FOLDER_TITLE_LIMIT = 12
const val TELEGRAM_FOLDER_PEERS_LIMIT = 1000

const val TELEGRAM_CHAT_ABOUT_LIMIT = 255
const val TELEGRAM_CHAT_PHOTO_MAX_BYTES = 10 * 1024 * 1024

const val TELEGRAM_INVITE_TITLE_LIMIT = 32
const val TELEGRAM_INVITE_USAGE_LIMIT = 99999

const val TELEGRAM_ADMIN_RANK_LIMIT = 16
const val TELEGRAM_ADD_MEMBERS_LIMIT = 20

const val TELEGRAM_PUSH_ROOM_PREFIX = "telegram-"

/**
 * The call signal cap is 16 × 1024 = 16,384 bytes. The heartbeat default of 30 seconds must stay
 * within the minimum of 5 and the maximum of 60.
 */
const val TELEGRAM_CALL_SIGNAL_MAX_BYTES = 16 * 1024
const val TELEGRAM_CALL_RING_SECONDS = 90
const val TELEGRAM_CALL_HEARTBEAT_DEFAULT_SECONDS = 30
const val TELEGRAM_CALL_HEARTBEAT_MIN_SECONDS = 5
const val TELEGRAM_CALL_HEARTBEAT_MAX_SECONDS = 60
const val TELEGRAM_CALL_HEARTBEAT_LEASE_PERIODS = 4

const val FILES_PROTOCOL = 1

const val FILES_CHUNK_BYTES = 192 * 1024

// 2^53 - 1, the largest integer exactly representable as a double.
const val FILES_QUOTA_BYTES = 9007199254740991L
/**
 * This holds the same value as FILES_QUOTA_BYTES, so one upload may be as large as the whole
 * quota. Both are Long because the value exceeds Int.MAX_VALUE.
 */
const val FILES_UPLOAD_BYTES = 9007199254740991L
/**
 * 24 × 60 × 60 is 86,400 seconds.
 */
const val FILES_UPLOAD_EXPIRY_SECONDS = 24 * 60 * 60

/**
 * 8 × 1024 × 1024 is 8,388,608 bytes. That is not a whole number of 196,608-byte file chunks: it
 * makes 42 full chunks plus 131,072 bytes.
 */
const val UPLOAD_SESSION_PART_BYTES = 8 * 1024 * 1024

/**
 * 1024 × 1024 is 1,048,576 bytes.
 */
const val VIDEO_POSTER_MAX_BYTES = 1024 * 1024
const val VOICE_TRANSCRIPTION_FILE_FIELD = "file"
/**
 * The six voice RPC names share the "lifeos.voice." prefix with the attribute keys below.
 */
const val VOICE_MODE_RPC_COMMIT = "lifeos.voice.commit"
const val VOICE_MODE_RPC_CONFIRM = "lifeos.voice.confirm"
const val VOICE_MODE_RPC_PICK = "lifeos.voice.pick"
const val VOICE_MODE_RPC_INTERRUPT = "lifeos.voice.interrupt"
const val VOICE_MODE_RPC_PAUSE = "lifeos.voice.pause"
const val VOICE_MODE_RPC_RESUME = "lifeos.voice.resume"
const val VOICE_MODE_PICK_MAX = 10
const val VOICE_MODE_ATTRIBUTES_PRIMARY = "lifeos.voice.primary"
const val VOICE_MODE_ATTRIBUTES_CARDS = "lifeos.voice.cards"
const val VOICE_MODE_ATTRIBUTES_NOTICE = "lifeos.voice.notice"
const val VOICE_MODE_ATTRIBUTES_CONFIRMATION = "lifeos.voice.confirmation"
/**
 * This holds the same text as VOICE_MODE_RPC_PICK, so "lifeos.voice.pick" is both an RPC method
 * name and an attribute key.
 */
const val VOICE_MODE_ATTRIBUTES_PICK = "lifeos.voice.pick"
const val VOICE_MODE_ATTRIBUTES_AWAITED_INPUT = "lifeos.voice.awaited_input"
const val VOICE_MODE_ATTRIBUTES_GLASSES = "lifeos.voice.glasses"
const val VOICE_MODE_ATTRIBUTES_STAGE = "lifeos.voice.stage"
const val VOICE_MODE_ATTRIBUTES_ROOM = "lifeos.voice.room"
const val VOICE_MODE_ATTRIBUTES_VISION = "lifeos.voice.vision"

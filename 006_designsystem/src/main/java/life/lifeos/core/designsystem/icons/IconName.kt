/*
 * Maps each design-system icon to a constant whose only data is the webName string written beside
 * it, so code can hold a typed icon and get that string through the webName property. The enum has
 * no methods of its own. Kotlin supplies name, ordinal, entries and valueOf, and valueOf matches
 * the constant name, such as ARROW_LEFT, never the webName "arrowLeft". Going from a webName back
 * to a constant therefore means scanning entries and comparing webName.
 */
package life.lifeos.core.designsystem.icons

/**
 * Closed set of design-system icon names, each paired with its [webName].
 */
enum class IconName(val webName: String) {
    /**
     * Ordinal follows position in this list, so adding a constant anywhere but the end shifts the
     * ordinal of every constant after it. An icon reference that is stored or sent stays steadier
     * as webName or name than as ordinal. Each webName here is written out by hand rather than
     * derived from the constant name.
     */
    ACCESSIBILITY("accessibility"), ADD_ATTACHMENT("addAttachment"), ADDRESS_BOOK("addressBook"),
    AGENT("agent"), AGENT_FACE("agentFace"), AGENT_PLUS("agentPlus"), AGENTS("agents"),
    ALERT("alert"), ALERT_TRIANGLE("alertTriangle"), APPLE("apple"), ARROW_DOWN("arrowDown"),
    ARROW_LEFT("arrowLeft"), ARROW_RIGHT("arrowRight"), ARROW_UP("arrowUp"),
    /**
     * Most webNames are the constant name in lower camel case. ARTIFACT_FILE_TEXT becomes
     * artifactFileText: each underscore is dropped and the next word is capitalised. Single-word
     * names such as AT become all lower case.
     */
    ARTIFACT_FILE_TEXT("artifactFileText"), ASSISTANT("assistant"), AT("at"), ATTACH("attach"),
    ATTACHMENTS("attachments"), BACK("back"), BACKLOG("backlog"), BAR_CHART("barChart"),
    BELL("bell"), BELL_OFF("bellOff"), BOARD("board"), BOLT("bolt"), BOOK("book"),
    BOOKMARK("bookmark"), BOT("bot"), BRAIN("brain"), BRANCH("branch"), BRIEFCASE("briefcase"),
    BROWSER("browser"), BUBBLE("bubble"), BUBBLE_ROUND("bubbleRound"), BUG("bug"),
    BUILDING("building"), CALENDAR("calendar"), CAMERA("camera"), CAMERA_ROTATE("cameraRotate"),
    CHANNEL("channel"), CHATS("chats"), CHECK("check"), CHECK_CIRCLE("checkCircle"),
    CHECKS("checks"), CHEVRON("chevron"), CHEVRON_BACKWARD("chevronBackward"),
    CHEVRON_DOWN("chevronDown"), CHEVRON_FORWARD("chevronForward"), CHEVRON_LEFT("chevronLeft"),
    CHEVRON_RIGHT("chevronRight"), CHEVRON_UP("chevronUp"), CLOCK("clock"), CLOSE("close"),
    CLOUD("cloud"), CLOUD_DOWNLOAD("cloudDownload"), CLOUD_RAIN("cloudRain"),
    CLOUD_SUN("cloudSun"), CLOUD_UPLOAD("cloudUpload"), CODE("code"), COINS("coins"),
    COMMIT("commit"), COMPOSE("compose"), CONTACTS("contacts"), CONTRAST("contrast"),
    COPY("copy"), CORNER_UP_LEFT("cornerUpLeft"), CPU("cpu"), CREDIT_CARD("creditCard"),
    CROP("crop"), CROSS("cross"), CUT("cut"), CYCLE("cycle"), DATABASE("database"),
    DELETE("delete"), DELIVERY("delivery"), DEPENDENCY("dependency"), DETECT("detect"),
    DEVICE_LAPTOP("deviceLaptop"), DEVICE_PHONE("devicePhone"), DEVICE_TABLET("deviceTablet"),
    DIFF("diff"), DOCUMENT("document"), DOLLAR("dollar"), DOWNLOAD("download"),
    DRAFTS("drafts"), ERROR_CIRCLE("errorCircle"), EXTERNAL_LINK("externalLink"), EYE("eye"),
    /**
     * Variants that differ only by a suffix, such as EYE and EYE_OFF, are separate constants with
     * separate webNames. Nothing in the enum links one to the other.
     */
    EYE_OFF("eyeOff"), FAVORITE("favorite"), FILE_ARCHIVE("fileArchive"), FILE_AUDIO("fileAudio"),
    FILE_CODE("fileCode"), FILE_DOCUMENT("fileDocument"), FILE_DOWNLOAD("fileDownload"),
    FILE_GENERIC("fileGeneric"), FILE_IMAGE("fileImage"), FILE_PDF("filePdf"),
    FILE_SHARE("fileShare"), FILE_SLIDES("fileSlides"), FILE_SPREADSHEET("fileSpreadsheet"),
    FILE_TEXT("fileText"), FILE_VIDEO("fileVideo"), FILES("files"), FILTER("filter"),
    FILTER_CIRCLE("filterCircle"), FLAG("flag"), FOLDER("folder"), FOLDER_OPEN("folderOpen"),
    FOLDER_PLUS("folderPlus"), FOLDERS("folders"), FORWARD("forward"), FUNNEL("funnel"),
    GIFT("gift"), GITHUB("github"), GITLAB("gitlab"), GLOBE("globe"), GOOGLE("google"),
    GOOGLE_DRIVE("googleDrive"), GRIP_VERTICAL("gripVertical"), GROUP("group"),
    HEADPHONES("headphones"), HEART("heart"), HELP_CIRCLE("helpCircle"), HISTORY("history"),
    HOME("home"), IMAGE("image"), IMAGE_PLUS("imagePlus"), INBOX("inbox"), INFO("info"),
    INSTAGRAM("instagram"), INSTRUCTIONS("instructions"), INTERRUPT("interrupt"),
    ISSUE("issue"), ISSUE_CLOSED("issueClosed"), JIRA("jira"), KEY("key"), KEYBOARD("keyboard"),
    LANGUAGE("language"), LAYOUT_COLUMNS("layoutColumns"), LAYOUT_GRID("layoutGrid"),
    LAYOUT_LIST("layoutList"), LIFEBUOY("lifebuoy"), LIFEOS("lifeos"), LIGHTBULB("lightbulb"),
    LINE_CHART("lineChart"), LINEAR("linear"), LINK("link"), LIST_CHECKS("listChecks"),
    LOADER("loader"), LOCATION("location"), LOCK("lock"), LOGOUT("logout"), MAIL("mail"),
    MAIL_ARCHIVE("mailArchive"), MAIL_JUNK("mailJunk"), MAIL_OPEN("mailOpen"),
    MAIL_UNREAD("mailUnread"), MAXIMIZE("maximize"), MEGAPHONE("megaphone"), MENTION("mention"),
    MENU("menu"), MERGE("merge"), MESSAGE_PLUS("messagePlus"), MESSAGE_TEXT("messageText"),
    MESSAGES("messages"), MESSAGES_SQUARE("messagesSquare"), META("meta"),
    MICROPHONE("microphone"), MICROPHONE_OFF("microphoneOff"), MINIMIZE("minimize"),
    MINUS("minus"), MOON("moon"), MORE("more"), MORE_VERTICAL("moreVertical"), MOVIE("movie"),
    MUTE("mute"), NETWORK("network"), NOTE("note"), ORGANIZATION("organization"),
    ORGANIZATION_TREE("organizationTree"), OUTBOX("outbox"), PAINTBRUSH("paintbrush"),
    PALETTE("palette"), PANEL_RIGHT_OPEN("panelRightOpen"), PAPER_PLANE("paperPlane"),
    /**
     * PAUSE and PLAYER_PAUSE, like PLAY and PLAYER_PLAY, are distinct constants with distinct
     * webNames, so callers must pick the one they mean.
     */
    PASSWORD("password"), PASTE("paste"), PAUSE("pause"), PENCIL("pencil"), PERCENT("percent"),
    PHONE("phone"), PHONE_DOWN("phoneDown"), PIN("pin"), PIN_OFF("pinOff"),
    PIPELINE("pipeline"), PLANE("plane"), PLAY("play"), PLAYER_PAUSE("playerPause"),
    PLAYER_PLAY("playerPlay"), PLUG("plug"), PLUS("plus"), POWER("power"),
    PRIORITY("priority"), PROFILE("profile"), PULL_REQUEST("pullRequest"), QUOTE("quote"),
    READ("read"), RECORD("record"), REDO("redo"), REFRESH("refresh"), REPEAT("repeat"),
    REPLY("reply"), REPORT("report"), REPOSITORY("repository"), ROCKET("rocket"),
    ROTATE("rotate"), SCENARIO("scenario"), SCENARIOS("scenarios"),
    SCREEN_SHARE("screenShare"), SEARCH("search"), SEARCH_OFF("searchOff"),
    /**
     * SEND_CODE is the one entry whose webName is not lower camel case: it is send-code, with a
     * hyphen. Turning its constant name into camel case would give sendCode, which matches no
     * webName in this list, so code should read webName rather than build it from the name.
     */
    SEND("send"), SEND_CODE("send-code"), SENT("sent"), SERVER("server"),
    SETTINGS("settings"), SHARE("share"), SHIELD("shield"), SHIELD_CHECK("shieldCheck"),
    SIDEBAR("sidebar"), SITE("site"), SKILLS("skills"), SMILE("smile"), SORT("sort"),
    SPARKLES("sparkles"), SPEAKER("speaker"), SPEAKER_OFF("speakerOff"), STAR("star"),
    STATUS_BLOCKED("statusBlocked"), STATUS_IN_PROGRESS("statusInProgress"),
    STOP("stop"), STORAGE("storage"), STUDIO("studio"), SUN("sun"), TAG("tag"),
    TARGET("target"), TASK_CIRCLE("taskCircle"), TASK_DONE("taskDone"), TASKS("tasks"),
    TELEGRAM("telegram"), TELEGRAM_OUTLINE("telegramOutline"), TEMPLATE("template"),
    TERMINAL("terminal"), TEXT_SIZE("textSize"), THEME("theme"), THERMOMETER("thermometer"),
    THUMBS_UP("thumbsUp"), TIME("time"), TIMER("timer"), TIMEZONE("timezone"),
    TOOLS("tools"), TRASH("trash"), UNDO("undo"), UNLINK("unlink"), UNLOCK("unlock"),
    UNREAD("unread"), UPLOAD("upload"), USER_BOT("userBot"), USER_PLUS("userPlus"),
    USERS("users"), VIDEO("video"), VIDEO_CAMERA("videoCamera"),
    VIDEO_CAMERA_OFF("videoCameraOff"), VOLUME_OFF("volumeOff"), WALLET("wallet"),
    WAND("wand"), WATCH("watch"), WAVEFORM("waveform"), WHATSAPP("whatsapp"),
    /**
     * The trailing comma after the last constant is allowed because the enum has no body, so a new
     * constant can go on the next line. If members are ever added to the enum body, the entry list
     * must be closed with a semicolon.
     */
    WORLD_SEARCH("worldSearch"), ZOOM_IN("zoomIn"), ZOOM_OUT("zoomOut"),
}

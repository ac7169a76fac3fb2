/*
 * Keeps every on-screen text as a two-entry array, and a screen reads name[S88.languageIndex] at
 * the moment it builds a label, as ListLoaderScreen and SearchScreen do in their constructors. A
 * label built in one language therefore stays that way until its screen is built again. The plain
 * String fields at the top hold both languages at once because they are shown before a language is
 * picked. The nested menu arrays add two levels: language, then entry, then the text with an
 * optional image path. The tests find commands by their English entry, so changing an English
 * label changes what they fire.
 */
package unnamed;

/**
 * All user interface texts. Each per-language array is indexed by S88.languageIndex:
 * index 0 is Chinese (the china_flag entry of LanguageListScreen), index 1 is English
 * (the uk_flag entry). Names that stand for the same text are defined as the same array.
 */
public final class Strings {

    /**
     * The private constructor keeps the class from being instantiated; it is used only through its
     * static fields.
     */
    private Strings() {
    }

    // ------------------------------------------------------------------
    // Language list (plain strings, shown before a language is chosen)
    // ------------------------------------------------------------------

    public static final String chinaLabel = "中文";
    public static final String ukLabel = "English";
    /**
     * Both languages sit in one text joined by " / ", since this title is shown before a language
     * is picked.
     */
    public static final String serverListTitle = "主菜单 / Main Menu";

    // ------------------------------------------------------------------
    // Common command labels
    // ------------------------------------------------------------------

    public static final String[] backLabel = {"返回", "Back"};

    /**
     * Label of SearchScreen's OK command, which opens the SMS history for the typed number.
     */
    public static final String[] okLabel = {"确定", "OK"};

    public static final String[] cancelLabel = {"取消", "Cancel"};

    public static final String[] selectLabel = {"选择", "Select"};

    /**
     * The tests fire "Confirm" on the void password form and on the pay password form when the
     * password is wrong.
     */
    public static final String[] confirmLabel = {"确认", "Confirm"};

    /**
     * Save keeps the current rows for Load (reloadLabel); the bet tests show that rows typed after
     * Save are not brought back.
     */
    public static final String[] saveLabel = {"保存", "Save"};

    /**
     * The tests fire "Exit" to leave the bet screen for the start screen; quitLabel is a separate
     * array with its own texts.
     */
    public static final String[] exitLabel = {"退出", "Exit"};
    public static final String[] closeLabel = {"关闭", "Close"};
    public static final String[] quitLabel = {"退出程序", "Quit"};
    public static final String[] yesLabel = {"是", "Yes"};
    public static final String[] noLabel = {"否", "No"};

    public static final String[] nextLabel = {"下一页", "Next"};
    public static final String[] previousLabel = {"上一页", "Previous"};
    public static final String[] continueLabels = {"继续", "Continue"};
    /**
     * The tests' submit helper fires this label to send the rows.
     */
    public static final String[] submitLabel = {"提交", "Submit"};
    /**
     * clearLabel and clearAllLabel are separate arrays; the row editor's reset is fired through
     * clearAllLabel.
     */
    public static final String[] clearLabel = {"清除", "Clear"};

    // ------------------------------------------------------------------
    // Login
    // ------------------------------------------------------------------

    public static final String[] appTitle = {"投注终端", "Bet Terminal"};
    public static final String[] loginTitle = {"登录", "Login"};
    public static final String[] loginLabel = {"登录", "Login"};
    public static final String[] webLabel = {"网站", "Website"};
    public static final String[] aboutLabel = {"关于", "About"};
    public static final String[] usernameLabel = {"用户名", "Username"};
    public static final String[] passwordLabel = {"密码", "Password"};
    public static final String[] urlLabel = {"服务器地址", "Server URL"};
    public static final String[] pinLabel = {"服务器代码", "PIN"};
    public static final String[] loginErrorText = {"请输入用户名和密码。", "Username and password are required."};
    public static final String[] webErrorText = {"无法打开网站。", "Unable to open the website."};
    public static final String[] loginRequiredText = {"请先登录。", "Please log in first."};
    public static final String[] pendingTexts = {"您的账号正在等待审核。", "Your account is pending approval."};
    public static final String[] rejectedTexts = {"您的账号申请已被拒绝。", "Your account has been rejected."};
    public static final String[] exitConfirmText = {"确定退出程序吗？", "Exit the application?"};
    public static final String[] bluetoothErrorText = {"本程序需要蓝牙功能，请开启蓝牙后重新启动。",
            "Bluetooth is needed. Turn Bluetooth on and start the application again."};
    public static final String[] newsTitle = {"公告", "News"};

    // ------------------------------------------------------------------
    // Loading and general errors
    // ------------------------------------------------------------------

    public static final String[] loadingText = {"载入中，请稍候...", "Loading, please wait..."};
    /**
     * The bet tests treat a result screen that still shows this text as waiting for the server, so
     * its English entry must differ from every reply text.
     */
    public static final String[] waitText = {"发送中，请稍候...", "Sending, please wait..."};

    /**
     * StatusScreen shows errorText after any exception, while ListLoaderScreen uses
     * noResponseError both for failures and for empty replies.
     */
    public static final String[] errorText = {"连接失败，请重试。", "Connection failed. Please try again."};
    public static final String[] requestFailedText = {"请求失败，请重试。", "Request failed. Please try again."};
    public static final String[] connectionErrorText = {"无法连接服务器，请检查网络。",
            "Cannot connect to the server. Check your network."};
    public static final String[] responseErrorMessages = {"服务器回应无效。", "Invalid response from the server."};
    /**
     * Shown by both loaders when the reply is null or the empty string.
     */
    public static final String[] noResponseError = {"服务器没有回应。", "No response from the server."};
    public static final String[] EMPTY_RESULT = {"没有找到记录。", "No records found."};
    public static final String[] navErrorText = {"无法打开蓝牙打印机设置。", "Unable to open the Bluetooth printer screen."};
    public static final String[] noSelectionError = {"请先选择一项。", "Please select an item first."};
    /**
     * The pay tests expect this alert when Pay is used on a line that is already paid.
     */
    public static final String[] invalidNumberError = {"号码无效。", "Invalid number."};

    // ------------------------------------------------------------------
    // Server error codes (TextUtil.lookupText: Config.errorCode1..11, duplicateBetCode)
    // ------------------------------------------------------------------

    public static final String[] errorText1 = {"用户名或密码错误。", "Invalid username or password."};
    public static final String[] errorText2 = {"账号尚未批准，请联系上线。", "Account not approved. Please contact your upline."};
    public static final String[] errorText3 = {"会员账号已被锁定。", "Member account locked."};
    public static final String[] errorText4 = {"找不到此会员。", "Member not found."};
    public static final String[] errorText5 = {"信用额度不足。", "Insufficient credit."};
    public static final String[] errorText6 = {"金额无效。", "Invalid amount."};
    public static final String[] errorText7 = {"输入资料无效。", "Invalid input."};
    public static final String[] errorText8 = {"找不到此单据。", "Ticket not found."};
    /**
     * errorText9 and cannotVoidText hold the same wording as separate arrays, so editing one
     * leaves the other unchanged.
     */
    public static final String[] errorText9 = {"此单据不能作废。", "This ticket cannot be voided."};
    public static final String[] errorText10 = {"此行不能派彩。", "This line cannot be paid."};
    public static final String[] errorText11 = {"新密码不被接受。", "New password not accepted."};
    /**
     * The bet tests expect a resend of the same rows, in another currency or on the other layout,
     * to show exactly this English text once line breaks are turned into spaces.
     */
    public static final String[] duplicateBetText = {"重复投注：相同的投注已在60秒内提交。",
            "Duplicate bet: the same bet was sent less than 60 seconds ago."};

    // ------------------------------------------------------------------
    // Passwords
    // ------------------------------------------------------------------

    public static final String[] wrongPasswordText = {"密码错误。", "Wrong password."};
    /**
     * One text covers two refusals: an empty new password and two entries that differ.
     */
    public static final String[] passwordMismatchText = {"新密码不能为空，且两次输入必须相同。",
            "The new password must not be empty and both entries must match."};
    public static final String[] passwordPrompt = {"请输入密码以确认。", "Enter your password to confirm."};
    public static final String[] userIdLabel = {"用户名", "User ID"};
    public static final String[] currentPasswordLabel = {"当前密码", "Current Password"};
    public static final String[] newPasswordLabel = {"新密码", "New Password"};
    public static final String[] confirmPasswordLabel = {"确认新密码", "Confirm Password"};
    /**
     * The text is about a changed password only.
     */
    public static final String[] successText = {"密码已更改。", "Password changed."};

    // ------------------------------------------------------------------
    // Bet screen and receipts
    // ------------------------------------------------------------------

    public static final String[] backspaceLabel = {"删除", "Del"};
    /**
     * Each auto print label names the state that firing it turns on: the tests fire "Auto Print
     * On" to store Config.autoPrintMode and "Auto Print Off" to store Config.normalMode.
     */
    public static final String[] autoPrintOnLabel = {"自动打印: 开", "Auto Print On"};
    public static final String[] autoPrintOffLabel = {"自动打印: 关", "Auto Print Off"};
    /**
     * The English entry is "Load": it restores the rows last saved with saveLabel, not the rows
     * last sent.
     */
    public static final String[] reloadLabel = {"读取", "Load"};
    /**
     * Insert Row puts an empty row at the current position and pushes the rows below down; Delete
     * Row removes the current row and moves later rows up, as test a shows.
     */
    public static final String[] insertRowLabel = {"插入行", "Insert Row"};
    public static final String[] deleteRowLabel = {"删除行", "Delete Row"};
    /**
     * Opens the account picker; the chosen account is used for the next bet and the same bet
     * screen comes back.
     */
    public static final String[] pickLabel = {"选择账户", "Account"};
    /**
     * Clear All leaves only the "D" and "#" rows.
     */
    public static final String[] clearAllLabel = {"全部清除", "Clear All"};
    public static final String[] mainScreenLabel = {"投注画面", "Bet Screen"};

    /**
     * Void on a receipt opens a form that asks for the login password before the ticket is voided.
     */
    public static final String[] voidLabel = {"作废", "Void"};
    public static final String[] payLabel = {"派彩", "Pay"};
    public static final String[] detailLabel = {"详情", "Details"};
    public static final String[] orderText = {"下单", "Order"};
    public static final String[] orderTitle = {"单据", "Ticket"};
    public static final String[] paymentTitle = {"派彩", "Pay Ticket"};
    /**
     * paymentPrompt also labels the command that confirms a pay on the password form in test f.
     */
    public static final String[] paymentPrompt = {"确认派彩", "Confirm Pay"};
    public static final String[] voidPromptText = {"确认作废以下单据：", "Void the ticket below:"};
    public static final String[] cannotVoidText = {"此单据不能作废。", "This ticket cannot be voided."};
    public static final String[] betError = {"投注未确认，请先查看单据记录再重新投注。",
            "Bet not confirmed. Check the order history before betting again."};
    public static final String[] processingFailedText = {"处理失败，请查看单据记录。",
            "Processing failed. Please check the order history."};
    /**
     * Despite its name, the text is about a failed void.
     */
    public static final String[] orderStatusError = {"作废失败，请重试。", "Void failed. Please try again."};

    // ------------------------------------------------------------------
    // Search, reports and queries
    // ------------------------------------------------------------------

    public static final String[] searchText = {"搜索", "Search"};
    /**
     * gridText and listLayoutLabel carry the same texts as separate arrays.
     */
    public static final String[] gridText = {"列表", "List"};
    public static final String[] betDateText = {"投注日期", "Bet Date"};
    public static final String[] drawDateText = {"开彩日期", "Draw Date"};
    public static final String[] allLabel = {"全部", "All"};
    public static final String[] numbersLabel = {"号码", "Number"};
    public static final String[] ticketNoLabel = {"单号", "Ticket No."};
    public static final String[] dateLabel = {"日期", "Date"};
    public static final String[] startDateLabel = {"开始日期", "Start Date"};
    public static final String[] endDateLabel = {"结束日期", "End Date"};
    public static final String[] resultErrorText = {"无法获取开彩成绩。", "Unable to get the results."};
    public static final String[] fallbackText = {"无法获取账目。", "Unable to get the statement."};
    /**
     * INFO and the upper-case names below follow the same two-entry layout as the rest.
     */
    public static final String[] INFO = {"资料", "Info"};

    // ------------------------------------------------------------------
    // Members, bet settings and credit transfer
    // ------------------------------------------------------------------

    public static final String[] NAME_LABEL = {"名称", "Name"};
    public static final String[] CODE_LABEL = {"代号", "Code"};
    public static final String[] AMOUNT_LABEL = {"金额", "Amount"};
    public static final String[] transferTitle = {"转账资料", "Transfer Info"};
    public static final String[] betLoadErrorText = {"无法载入会员投注设置。", "Unable to load the members' bet settings."};
    public static final String[] BET_METHOD_LABEL = {"投注方式", "Bet Method"};
    /**
     * Both bet methods name their separator character, '*' or '/', first in both languages.
     */
    public static final String[] BET_METHOD_STAR = {"* 星号", "* (Star)"};
    public static final String[] BET_METHOD_SLASH = {"/ 斜杠", "/ (Slash)"};
    public static final String[] BET_FORMAT_LABEL = {"投注格式", "Bet Format"};
    public static final String[] BOX_FORMAT_LABEL = {"包字格式", "Box Format"};
    public static final String[] statusLabel = {"状态", "Status"};
    /**
     * The three member states; statusDeletedLabel shares its Chinese text with backspaceLabel.
     */
    public static final String[] statusActiveLabel = {"正常", "Active"};
    public static final String[] statusLockedLabel = {"锁定", "Locked"};
    public static final String[] statusDeletedLabel = {"删除", "Deleted"};

    // ------------------------------------------------------------------
    // Settings
    // ------------------------------------------------------------------

    public static final String[] modeLabel = {"显示格式", "Layout"};
    public static final String[] standardLayoutLabel = {"标准", "Standard"};
    public static final String[] listLayoutLabel = {"列表", "List"};
    public static final String[] limitLabel = {"每页条数", "Items per Page"};

    /**
     * Two size labels, two style labels and three print font labels; printFontNormal and
     * standardLayoutLabel share the same Chinese text.
     */
    public static final String[] fontSizeLabel = {"字体大小", "Font Size"};
    public static final String[] fontSizeMedium = {"中", "Medium"};
    public static final String[] fontSizeLarge = {"大", "Large"};
    public static final String[] fontStyleLabel = {"字体样式", "Font Style"};
    public static final String[] fontStylePlain = {"普通", "Plain"};
    public static final String[] fontStyleBold = {"粗体", "Bold"};
    public static final String[] printFontLabel = {"打印字体", "Print Font"};
    public static final String[] printFontNormal = {"标准", "Normal"};
    public static final String[] printFontWide = {"宽体", "Wide"};
    public static final String[] printFontBold = {"粗体", "Bold"};
    public static final String[] receiptDefaultLabel = {"收据默认操作", "Receipt Default"};
    public static final String[] receiptDefaultSms = {"短信", "SMS"};
    /**
     * receiptDefaultPrint and printLabel hold the same texts as separate arrays.
     */
    public static final String[] receiptDefaultPrint = {"打印", "Print"};

    // ------------------------------------------------------------------
    // Bluetooth printer
    // ------------------------------------------------------------------

    public static final String[] printTitle = {"蓝牙打印", "Bluetooth Print"};
    public static final String[] connectingText = {"正在连接打印机...", "Connecting to the printer..."};
    public static final String[] printFailedText = {"打印失败，请检查打印机。", "Printing failed. Check the printer."};
    public static final String[] deviceLabel = {"打印机", "Printer"};
    /**
     * The hint names the Scan command in each language: 「搜索设备」 is scanLabel[0] and "Scan" is
     * scanLabel[1], so renaming the command means editing this hint as well.
     */
    public static final String[] scanHint = {"请按「搜索设备」查找打印机。", "Press Scan to find a printer."};
    public static final String[] noDeviceText = {"尚未绑定打印机。", "No printer is bound."};
    public static final String[] scanLabel = {"搜索设备", "Scan"};
    public static final String[] scanningText = {"正在搜索蓝牙设备...", "Searching for Bluetooth devices..."};
    public static final String[] connectLabel = {"连接", "Connect"};
    public static final String[] unbindLabel = {"解除绑定", "Unbind"};
    public static final String[] deviceSavedText = {"打印机已保存。", "Printer saved."};
    public static final String[] deviceRemovedText = {"打印机已解除绑定。", "Printer unbound."};
    /**
     * The English text sends the user to the "Menu", the English label of the last serverMenu
     * entry, so the two should change together.
     */
    public static final String[] printerMissingError = {"尚未设置打印机，请先在菜单中绑定蓝牙打印机。",
            "No printer set. Bind a Bluetooth printer in the Menu first."};

    // ------------------------------------------------------------------
    // SMS
    // ------------------------------------------------------------------

    public static final String[] smsTitle = {"发送短信", "Send SMS"};
    public static final String[] smsSendingText = {"短信发送中...", "Sending SMS..."};
    public static final String[] smsSentText = {"短信已发送。", "SMS sent."};
    public static final String[] smsFailedText = {"短信发送失败。", "The SMS could not be sent."};
    public static final String[] printLabel = {"打印", "Print"};
    /**
     * Label of SearchScreen's number field.
     */
    public static final String[] phoneLabel = {"电话号码", "Phone No."};
    public static final String[] phoneMissingError = {"请输入电话号码。", "Please enter a phone number."};

    // ------------------------------------------------------------------
    // Menus and screen titles: [lang][i] is {label} or {label, image path};
    // element 0 is the text shown (TextUtil.firstElement).
    // ------------------------------------------------------------------

    /** Start screen: entry 0 is the per-currency bet entry, then S88.handleMenuAction 1..10. */
    public static final String[][][] serverMenu = {
        {
            {"投注", "/menu_bet.png"},
            {"搜索单据", "/menu_search.png"},
            {"作废单据", "/menu_void.png"},
            {"单据记录", "/menu_history.png"},
            {"日期报表", "/menu_report.png"},
            {"开彩成绩", "/menu_result.png"},
            {"日期号码查询", "/menu_query.png"},
            {"账目", "/menu_statement.png"},
            {"资料", "/menu_info.png"},
            {"短信记录", "/menu_sms.png"},
            {"菜单", "/menu_tools.png"}
        },
        {
            {"Bet", "/menu_bet.png"},
            {"Search Tickets", "/menu_search.png"},
            {"Void Tickets", "/menu_void.png"},
            {"Order History", "/menu_history.png"},
            {"Date Report", "/menu_report.png"},
            {"Results", "/menu_result.png"},
            {"Date & Number", "/menu_query.png"},
            {"Statement", "/menu_statement.png"},
            {"Info", "/menu_info.png"},
            {"SMS History", "/menu_sms.png"},
            {"Menu", "/menu_tools.png"}
        }
    };

    /** Settings and tools menu: one entry for each S88.navigateTo 0..6. */
    public static final String[][][] menuItems = {
        {
            {"蓝牙打印机", "/menu_printer.png"},
            {"显示与打印设置", "/menu_display.png"},
            {"更改密码", "/menu_password.png"},
            {"版面与每页条数", "/menu_layout.png"},
            {"会员投注设置", "/menu_betsettings.png"},
            {"会员", "/menu_members.png"},
            {"信用转账", "/menu_transfer.png"}
        },
        {
            {"Bluetooth Printer", "/menu_printer.png"},
            {"Display & Print", "/menu_display.png"},
            {"Change Password", "/menu_password.png"},
            {"Layout & Page Size", "/menu_layout.png"},
            {"Members' Bet Settings", "/menu_betsettings.png"},
            {"Members", "/menu_members.png"},
            {"Credit Transfer", "/menu_transfer.png"}
        }
    };

    /** Titles of the screens opened from menuItems, same order. */
    public static final String[][][] menuTitles = {
        {
            {"蓝牙打印机"},
            {"显示与打印设置"},
            {"更改密码"},
            {"版面与每页条数"},
            {"会员投注设置"},
            {"会员"},
            {"信用转账"}
        },
        {
            {"Bluetooth Printer"},
            {"Display & Print"},
            {"Change Password"},
            {"Layout & Page Size"},
            {"Bet Settings"},
            {"Members"},
            {"Credit Transfer"}
        }
    };

    /**
     * Screen titles: 0 bet, 1 search tickets, 2 void tickets, 3 order history, 4 date-range
     * report, 5 result query, 6 date and number query, 7 statement, 8 info, 9 SMS history.
     */
    public static final String[][][] screenTitles = {
        {
            {"投注"},
            {"搜索单据"},
            {"作废单据"},
            {"单据记录"},
            {"日期报表"},
            {"开彩成绩"},
            {"日期号码查询"},
            {"账目"},
            {"资料"},
            {"短信记录"}
        },
        {
            {"Bet"},
            {"Search Tickets"},
            {"Void Tickets"},
            {"Order History"},
            {"Date Report"},
            {"Results"},
            {"Date & Number"},
            {"Statement"},
            {"Info"},
            {"SMS History"}
        }
    };

    /**
     * Titles read through S88.promptText: 2 for prompt 3 (ticket query), 3 for prompt 1 (order
     * search), 4 for prompt 2 (void), 5 for prompt 9 (SMS search); 0 and 1 are not read.
     */
    public static final String[][][] promptTexts = {
        {
            {"搜索"},
            {"下单"},
            {"单据查询"},
            {"下单搜索"},
            {"作废单据"},
            {"短信搜索"}
        },
        {
            {"Search"},
            {"Order"},
            {"Ticket Query"},
            {"Order Search"},
            {"Void Tickets"},
            {"SMS Search"}
        }
    };
}

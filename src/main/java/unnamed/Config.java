package unnamed;

/**
 * Server paths, modes and error codes shared by the screens (and read by the server stand-in).
 */
public final class Config {

    // server paths, appended to "https://" + host[:port]
    public static final String loginPath = "/s88/login";
    /**
     * Every path starts with "/s88/", and each screen that reads one of these fields builds its
     * request URL from it.
     */
    public static final String passwordPath = "/s88/password";
    public static final String findPath = "/s88/find";
    public static final String indexFindPath = "/s88/findIndex";
    public static final String orderDetailPath = "/s88/orderDetail";
    public static final String orderSummaryPath = "/s88/orderSummary";
    public static final String voidListPath = "/s88/voidList";
    public static final String voidDetailPath = "/s88/voidDetail";
    public static final String voidTicketPath = "/s88/void";
    public static final String historyPathOption9 = "/s88/history9";
    public static final String historyPathOption3 = "/s88/history3";
    public static final String historyPathOption6 = "/s88/history6";
    public static final String betPath = "/s88/bet";
    public static final String payPath = "/s88/pay";
    public static final String betListPath = "/s88/betList";
    public static final String transferListPath = "/s88/transferList";
    public static final String transferPath = "/s88/transfer";
    public static final String queryPath = "/s88/query";
    public static final String memberListPath = "/s88/memberList";
    public static final String memberUpdatePath = "/s88/member";
    public static final String resultPath = "/s88/result";
    public static final String dateSyncPath = "/s88/dateSync";
    public static final String smsHistoryPath = "/s88/smsHistory";
    public static final String smsRecordPath = "/s88/smsRecord";
    public static final String urlSuffix = "/s88/index.html";

    // modes
    public static final String normalMode = "N";
    /**
     * defaultMode is the same string object as normalMode, so a check against either one matches
     * "N".
     */
    public static final String defaultMode = normalMode;
    /**
     * The bet tests save this mode by firing Auto Print On and read it back through
     * S88.loadSettings.
     */
    public static final String autoPrintMode = "P";

    // server error codes
    public static final String errorCode1 = "E01";
    public static final String errorCode2 = "E02";
    public static final String errorCode3 = "E03";
    public static final String errorCode4 = "E04";
    public static final String errorCode5 = "E05";
    public static final String errorCode6 = "E06";
    public static final String errorCode7 = "E07";
    public static final String errorCode8 = "E08";
    public static final String errorCode9 = "E09";
    public static final String errorCode10 = "E10";
    public static final String errorCode11 = "E11";
    /**
     * The bet tests expect a resend of the same rows to be refused with the text for this code,
     * Strings.duplicateBetText.
     */
    public static final String duplicateBetCode = "E99";

    // screen size, set by the screens when they are built
    public static int screenWidth = 240;
    /**
     * Unlike the other fields, these two are not final; until something assigns them they describe
     * a 240 by 320 screen.
     */
    public static int screenHeight = 320;
}

/*
 * Keeps one shared instance holding the session, device, plan, navigation and login values that
 * the screens read and write through plain getters and setters. ChannelList, for example, reads
 * the channel vector, master account and plan type from it to build its entries, and
 * ContactsScreen stores its account back here as the selected one. Plan and status checks compare
 * the stored codes against fixed constants, and findChannel resolves a code to an Account.
 */
package unnamed;

import java.util.Date;
import java.util.Vector;

/**
 * Central app state that all screens can access
 */
public final class AppState {

    /**
     * This is the status value that isStatusOk treats as approved. Any other value, including
     * null, is not approved.
     */
    private static final String STATUS_APPROVED = "0";

    // plan types
    private static final String PLAN_SPECIAL = "SP";
    /**
     * These are the plan codes matched by the plan checks. Each check calls equals on the
     * constant, so a null planType yields false rather than throwing.
     */
    private static final String PLAN_PLUS = "PL";
    private static final String PLAN_AGENT = "AG";

    /**
     * The instance is created when the class is initialized, so getInstance never returns null and
     * every caller shares this one object.
     */
    private static final AppState instance = new AppState();

    // core settings
    private boolean ready = false;
    private String userName = null;
    private String serverUrl = null;
    private String sessionToken = null;

    // account state
    private Account masterAccount = null;
    /**
     * Holds Account objects. findChannel and ChannelList cast each element to Account, so any
     * other element type makes them throw ClassCastException.
     */
    private Vector channels = null;

    // status & plan
    private String statusCode = null;
    private String planType = null;
    private String region;

    // licensing
    private Date expiryDate = null;
    private String licenseKey = null;

    // device info
    private String deviceId = null;
    private String[] currencies = null;
    private String carrier = null;
    private String locale = null;
    private String brand = null;
    private String modelName = null;
    /**
     * Defaults to "1" until setApiVersion replaces it. Every other field here starts as null,
     * false or 0.
     */
    private String apiVersion = "1";

    // navigation
    private S88 midlet = null;
    /**
     * Screen references are held here for any screen to fetch. Each stays null until its setter is
     * called.
     */
    private BetEntryList transferListScreen = null;
    private SelectionList memberListScreen = null;
    private BetSelectionList betSettingsListScreen = null;
    private String pendingMessage = null;
    private long lastSyncTime = 0;

    // login details and the choices made on the screens
    private String currency = null;
    /**
     * Set by onChannelSelected, which ContactsScreen calls on submit, and tested by
     * hasSelectedAccount.
     */
    private Account selectedAccount = null;
    private String lastContent = null;
    private String lastOrderInfo = null;
    private String name = null;
    private String mobile = null;
    private String title = null;
    private String email = null;
    private String branch = null;
    private String maxBets = null;
    private String minBets = null;
    private String extraFlag = null;
    private String betMethod = null;
    private String betFormat = null;

    public static AppState getInstance() {
        return instance;
    }

    // ----- readiness -----

    public final boolean isReady() {
        return ready;
    }

    public final void setReady(boolean val) {
        ready = val;
    }

    // ----- user -----

    public final String getUserName() {
        return userName;
    }

    public final void setUserName(String name) {
        userName = name;
    }

    // ----- channels/accounts -----

    public final Account getMasterAccount() {
        return masterAccount;
    }

    /**
     * The master account supplies the optional first entry of ChannelList and is what findChannel
     * returns for the user's own code.
     */
    public final void setMasterAccount(Account account) {
        masterAccount = account;
    }

    /**
     * Only records the account. It does not change the channel vector or the master account.
     */
    public final void onChannelSelected(Account account) {
        selectedAccount = account;
    }

    public final Account getSelectedAccount() {
        return selectedAccount;
    }

    public final boolean hasSelectedAccount() {
        return selectedAccount != null;
    }

    public final Vector getChannels() {
        return channels;
    }

    /**
     * Stores the given vector itself. ChannelList reads it again on each select to map list
     * indexes, so replacing it while a ChannelList is open makes later selections index into the
     * new vector.
     */
    public final void setChannels(Vector accounts) {
        channels = accounts;
    }

    // returns channel matching given code
    public final Account findChannel(String code) {
        // A null or empty code returns null. A code equal to userName returns masterAccount before
        // the channels are searched, so the master wins even if a channel has the same code.
        // Otherwise the first channel in vector order whose code equals it is returned, or null if
        // none matches. A channel with a null code throws NullPointerException.
        if (code != null && !code.equals("")) {
            if (code.equals(userName)) {
                return masterAccount;
            }
            if (channels != null) {
                for (int i = 0; i < channels.size(); i++) {
                    Account account = (Account) channels.elementAt(i);
                    if ((account.getCode()).equals(code)) {
                        return account;
                    }
                }
            }
        }
        return null;
    }

    // ----- plan/status -----

    public final String getStatusCode() {
        return statusCode;
    }

    public final void setStatusCode(String code) {
        statusCode = code;
    }

    public final void onPlanChanged(String plan) {
    }

    public final void setPlanType(String plan) {
        planType = plan;
    }

    /**
     * Example: statusCode "0" gives true, while "00", "1" or null give false, since the match is
     * exact.
     */
    public final boolean isStatusOk() {
        return STATUS_APPROVED.equals(statusCode);
    }

    public final boolean isSpecialPlan() {
        return PLAN_SPECIAL.equals(planType);
    }

    public final boolean isPlusPlan() {
        return PLAN_PLUS.equals(planType);
    }

    public final boolean isAgentPlan() {
        return PLAN_AGENT.equals(planType);
    }

    public final String getRegion() {
        return region;
    }

    public final void setRegion(String region) {
        this.region = region;
    }

    // ----- session/server -----

    public final String getServerUrl() {
        return serverUrl;
    }

    public final void setServerUrl(String url) {
        serverUrl = url;
    }

    public final String getSessionToken() {
        return sessionToken;
    }

    public final void setSessionToken(String token) {
        sessionToken = token;
    }

    // ----- licensing -----

    public final Date getExpiryDate() {
        return expiryDate;
    }

    public final void setExpiryDate(Date date) {
        expiryDate = date;
    }

    public final String getLicenseKey() {
        return licenseKey;
    }

    public final void setLicenseKey(String key) {
        licenseKey = key;
    }

    // ----- device info -----

    public final String getDeviceId() {
        return deviceId;
    }

    public final void setDeviceId(String id) {
        deviceId = id;
    }

    /**
     * Returns the stored array itself, not a copy, so a caller's changes to its elements are seen
     * by later callers.
     */
    public final String[] getCurrencies() {
        return currencies;
    }

    public final void setCurrencies(String[] currencies) {
        this.currencies = currencies;
    }

    public final String getCarrier() {
        return carrier;
    }

    public final void setCarrier(String carrier) {
        this.carrier = carrier;
    }

    public final String getLocale() {
        return locale;
    }

    public final void setLocale(String locale) {
        this.locale = locale;
    }

    public final String getBrand() {
        return brand;
    }

    public final void setBrand(String brand) {
        this.brand = brand;
    }

    public final String getModelName() {
        return modelName;
    }

    public final void setModelName(String model) {
        modelName = model;
    }

    public final String getApiVersion() {
        return apiVersion;
    }

    public final void setApiVersion(String version) {
        apiVersion = version;
    }

    // ----- ui references -----

    public final S88 getMidlet() {
        return midlet;
    }

    public final void setMidlet(S88 midlet) {
        this.midlet = midlet;
    }

    public final BetEntryList getTransferListScreen() {
        return transferListScreen;
    }

    public final void setTransferListScreen(BetEntryList transferListScreen) {
        this.transferListScreen = transferListScreen;
    }

    public final SelectionList getMemberListScreen() {
        return memberListScreen;
    }

    public final void setMemberListScreen(SelectionList memberListScreen) {
        this.memberListScreen = memberListScreen;
    }

    public final BetSelectionList getBetSettingsListScreen() {
        return betSettingsListScreen;
    }

    public final void setBetSettingsListScreen(BetSelectionList betSettingsListScreen) {
        this.betSettingsListScreen = betSettingsListScreen;
    }

    public final String getPendingMessage() {
        return pendingMessage;
    }

    public final void setPendingMessage(String message) {
        pendingMessage = message;
    }

    public final long getLastSyncTime() {
        return lastSyncTime;
    }

    public final void setLastSyncTime(long time) {
        lastSyncTime = time;
    }

    public final String getLastContent() {
        return lastContent;
    }

    public final void setLastContent(String content) {
        lastContent = content;
    }

    public final void setLastOrderInfo(String info) {
        lastOrderInfo = info;
    }

    // ----- login details -----

    public final String getCurrency() {
        return currency;
    }

    public final void setCurrency(String currency) {
        this.currency = currency;
    }

    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final String getMobile() {
        return mobile;
    }

    public final void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public final String getTitle() {
        return title;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final void setEmail(String email) {
        this.email = email;
    }

    public final void setBranch(String branch) {
        this.branch = branch;
    }

    public final void setMaxBets(String maxBets) {
        this.maxBets = maxBets;
    }

    public final void setMinBets(String minBets) {
        this.minBets = minBets;
    }

    public final String getExtraFlag() {
        return extraFlag;
    }

    public final void setExtraFlag(String flag) {
        extraFlag = flag;
    }

    public final void setBetMethod(String method) {
        betMethod = method;
    }

    public final void setBetFormat(String format) {
        betFormat = format;
    }
}

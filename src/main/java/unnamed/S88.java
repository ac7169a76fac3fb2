/*
 * Runs the MIDlet that starts the application, keeps its login and settings state, and builds most
 * of its screens. startApp loads icons and the saved session, then checks the Bluetooth address: a
 * blank address leads to an exit alert, otherwise the language list is shown. The login form's
 * command saves the session and hands over to LoginResultForm. The navigateTo, handleMenuAction
 * and open* methods either show a screen directly or pass it to a ScreenTransition and start its
 * worker. Session, settings and bets each persist as a single record in their own record store,
 * and the static languageIndex selects the row used in every Strings table.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.LocalDevice;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class S88 extends MIDlet implements CommandListener {

    /**
     * Read by handleMenuAction to pick a screen. Values 0 to 10 are handled, and any other value
     * shows nothing.
     */
    public static int menuAction = 0;
    private static int versionMajor = 2;
    private static int versionMinor = 1;
    private static int versionPatch = 1;
    /**
     * With the numbers above this is "2.1.1", shown in the language list title as "Ver 2.1.1".
     */
    public static final String versionString = "" + versionMajor + '.' + versionMinor + '.' + versionPatch;
    /**
     * The version is part of each store name, so these values give "SK2-2.1.1.tb". Any other
     * version number gives a different name and therefore a different store.
     */
    private static final String sessionStoreName = "SK2" + '-' + versionMajor + '.' + versionMinor + '.' + versionPatch + ".tb";
    private static final String settingsStoreName = "SETTING" + '-' + versionMajor + '.' + versionMinor + '.' + versionPatch + ".tb";
    private static final String betsStoreName = "BET" + '-' + versionMajor + '.' + versionMinor + '.' + versionPatch + ".tb";
    public Display display;
    private Command exitCommand;
    private Command backCommand, loginCommand, webCommand, aboutCommand, alertCloseCommand;
    private TextField usernameField, passwordField, urlField, pinField;
    /**
     * Set by navigateTo choice 0 each time that choice is taken, replacing any earlier scan form.
     */
    private BluetoothScanForm bluetoothScanForm = null;
    /**
     * Stays null until showLoginForm builds the form, and showLanguageList sets it back to null.
     */
    private Form loginForm = null;
    /**
     * Created on the first showStartScreen call and reused after that.
     */
    private ServerListScreen startScreen = null;
    /**
     * Username, server address and PIN come from the session store and are refreshed from the
     * login fields. The password lives only in memory, because saveSession does not write it.
     */
    private String username = "", password = "", serverAddress = "", pinCode = "";
    private String printerAddress = "", printerName = "";
    /**
     * Filled in by startApp from readBluetoothAddress. A blank value stops the application at an
     * exit alert.
     */
    private String bluetoothAddress = "";
    private String currentMode = Config.defaultMode;
    /**
     * Cache for getBets. It stays null until the store is loaded or saveBets replaces it.
     */
    private Vector bets = null;
    /**
     * Default rows setting, overwritten by loadSettings when a settings record exists.
     */
    private int rowCount = 49;
    /**
     * Index into every Strings table. loadSession restores it, and it is saved as a short.
     */
    public static short languageIndex = 0;
    /**
     * Saved by saveSettings in this order after the mode and row count. Layout 1 selects the
     * list-style result screens.
     */
    private int fontSize = 1, fontStyle = 0, printFont = 0, receiptDefault = 0, layoutMode = 1, pageSizeIndex = 0;
    /**
     * Cached result of getFont, cleared by setFontSize and setFontStyle so the next call builds a
     * new font.
     */
    private Font font = null;
    /**
     * Loaded in startApp. Any icon whose image fails to load remains null.
     */
    public Image activeIcon = null, deletedIcon = null, lockedIcon = null;

    /**
     * Constructors
     */
    public S88() {
        // The Display is taken from this MIDlet, and the MIDlet is registered with AppState so
        // static helpers such as getServerHost can reach it through getMidlet.
        super();
        try {
            // get reference to display from device
            display = Display.getDisplay(this);
            AppState.getInstance().setMidlet(this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void startApp() {
        String msgText;

        // The platform calls startApp again to resume after pauseApp; the screen shown then is
        // kept, with the session and forms as they are.
        if (display.getCurrent() != null) {
            return;
        }
        // Icon loading failures are only printed, so startup continues without those images.
        try {
            activeIcon = Image.createImage("/user_active.png");
            Image.createImage("/user_blocked.png");
            deletedIcon = Image.createImage("/user_deleted.png");
            lockedIcon = Image.createImage("/user_locked.png");
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        // The session is loaded before any alert is built, so the saved languageIndex already
        // selects the language of the Bluetooth error text.
        loadSession();
        try {
            // readBluetoothAddress returns an empty string on any failure, so the null-or-empty
            // test below also covers a device without Bluetooth.
            bluetoothAddress = readBluetoothAddress();
            if (bluetoothAddress == null || bluetoothAddress.equals("")) {
                Alert alertScreen = new Alert("");
                msgText = Strings.bluetoothErrorText[languageIndex];
                alertScreen.setString(msgText);
                alertScreen.setTimeout(Alert.FOREVER);
                alertScreen.setType(AlertType.ERROR);
                // commandAction maps this close command to exitApp, so the application cannot get
                // past a missing Bluetooth address.
                alertCloseCommand = new Command(Strings.closeLabel[languageIndex], Command.EXIT, 1);
                alertScreen.addCommand(alertCloseCommand);
                alertScreen.setCommandListener(this);
                showAlert(alertScreen);
            } else {
                showLanguageList();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }


    }

    public final String getUsername() {
        return username;
    }

    public final String getPassword() {
        return password;
    }

    public final void setPassword(String _password) {
        password = _password;
    }

    public final String getPrinterAddress() {
        return printerAddress;
    }

    public final void setPrinterAddress(String printerAddress) {
        this.printerAddress = printerAddress;
    }

    public final String getPrinterName() {
        return printerName;
    }

    public final void setPrinterName(String printerName) {
        this.printerName = printerName;
    }

    /**
     * Delegates to the shared AppState, where the token from a successful login is kept.
     */
    public static String readSessionToken() {
        return AppState.getInstance().getSessionToken();
    }

    /**
     * The server's host[:port], as getServerUrl works out from the login form's PIN and URL.
     */
    public static String getServerHost() {
        return AppState.getInstance().getMidlet().getServerUrl();
    }

    public final void resumeSession() {
        // A non-empty pending message from AppState shows the news form first. Otherwise,
        // including when the message is null or empty, the start screen is shown.
        String notesText = AppState.getInstance().getPendingMessage();
        if (notesText != null && notesText.length() > 0) {
            NewsForm list = new NewsForm(this, Strings.newsTitle[languageIndex]);
            display.setCurrent(list);
        } else {
            showStartScreen();
        }
    }

    public final void openBetResultScreen(Account account, Vector items, String currency) {
        // The currency is appended in parentheses, so appTitle with currency MYR gives a title
        // such as "<appTitle> (MYR)".
        String title = Strings.appTitle[languageIndex] + " (" + currency + ")";
        // layoutMode 1 selects BetResultScreen2, and any other value selects BetResultScreen. Both
        // are used as BackListener.
        BackListener resultCanvas = isListLayout() ? new BetResultScreen2(this, account, title, items, currency) : new BetResultScreen(this, account, title, items, currency);
        ScreenTransition transition = new ScreenTransition(this, title, resultCanvas);
        transition.startWorker();
    }

    public final void openOrderScreen(BackListener parent, Account account, String orderId, String vrpCode) {
        String title = Strings.orderTitle[languageIndex];
        OrderScreen form = new OrderScreen(this, parent, account, title, orderId, vrpCode);
        ScreenTransition transition = new ScreenTransition(this, title, form);
        transition.startWorker();
    }

    public final void openResultBrowser(BackListener parent, Account account, String title, int resultType, String currency,
            String date, boolean byBetDate, String numbers, String ticketNo, int pageNumber) {
        // Same layout rule as openBetResultScreen: layout 1 picks the detail browser.
        if (isListLayout()) {
            new DetailResultBrowser(this, parent, account, title,
                    resultType, currency, date, byBetDate, numbers, ticketNo, pageNumber);
        } else {
            new ResultBrowser(this, parent, account, title,
                    resultType, currency, date, byBetDate, numbers, ticketNo, pageNumber);
        }
    }

    public final void openVoidListScreen(BackListener parent, Account account, String title, String currency, String date,
            boolean byBetDate, String numbers, String ticketNo, int pageNumber) {
        ResultScreen form = new ResultScreen(this, parent, account, title, currency, date, 
                byBetDate, numbers, ticketNo, pageNumber);
        ScreenTransition transition = new ScreenTransition(this, title, form);
        transition.startWorker();
    }

    public final void openResultDetailScreen(BackListener parent, Account account, String currency, String date, String numbers) {
        // Screen titles come from row 5 of the current language's screenTitles table, and only
        // their first element becomes the title.
        String[] forwardPattern = Strings.screenTitles[languageIndex][5];
        String title = TextUtil.firstElement(forwardPattern);
        ResultDetailScreen form = new ResultDetailScreen(this, parent, account, title,
                currency, date, numbers);
        ScreenTransition transition = new ScreenTransition(this, title, form);
        transition.startWorker();
    }

    public final void openSmsHistoryScreen(BackListener parent, String phoneNumber) {
        String[] forwardPattern = Strings.screenTitles[languageIndex][9];
        String title = TextUtil.firstElement(forwardPattern);
        StatusScreen form = new StatusScreen(this, parent, title, phoneNumber);
        ScreenTransition transition = new ScreenTransition(this, title, form);
        transition.startWorker();
    }

    public final void openPasswordResultForm(String newPassword) {
        String[] forwardPattern = Strings.menuTitles[languageIndex][2];
        String title = TextUtil.firstElement(forwardPattern);
        PasswordResultForm form = new PasswordResultForm(this, title, newPassword);
        ScreenTransition transition = new ScreenTransition(this, title, form);
        transition.startWorker();
    }

    public final void openReportScreen(BackListener parent, String startDate, String endDate,
            String currency) {
        String[] forwardPattern = Strings.screenTitles[languageIndex][4];
        String heading = TextUtil.firstElement(forwardPattern);
        ServerQueryTask form = new ServerQueryTask(this, parent, AppState.getInstance().getMasterAccount(),
                heading, startDate, endDate, currency);
        ScreenTransition transition = new ScreenTransition(this, heading, form);
        transition.startWorker();
    }

    public final void showStartScreen() {
        // The start screen is built on first use only, and goBack then makes it current each time.
        if (startScreen == null) {
            startScreen = new ServerListScreen(this);
        }
        startScreen.goBack();
    }

    /**
     * When AppState holds any channels, the user first picks one from a ChannelList built over the
     * canvas. Otherwise the master account is assigned to the canvas, and goBack shows it
     * directly.
     */
    private void showPage(OrderAware canvas, String _title) {
        if (!AppState.getInstance().getChannels().isEmpty()) {
            ChannelList list = new ChannelList(this, canvas, _title);
            display.setCurrent(list);
        } else {
            canvas.setAccount(AppState.getInstance().getMasterAccount());
            canvas.goBack();
        }
    }

    /**
     * The parent argument is not passed on; the void receipt form receives the display text,
     * account, title, receipt number and mobile number.
     */
    public final void openVoidReceiptForm(BackListener parent, Account account,
            String receiptNo, String mobileNo, String displayText) {
        // promptText(2) reads row 4 of promptTexts.
        String title = promptText(2);
        new VoidReceiptForm(this, displayText, account, title, receiptNo, mobileNo);
    }

    public final void showList(List list) {
        display.setCurrent(list);
    }

    public final void showDisplayable(Displayable displayable) {
        display.setCurrent(displayable);
    }

    public final void showForm(Form form) {
        display.setCurrent(form);
    }

    public final void showAlert(Alert alert) {
        display.setCurrent(alert);
    }

    public final void openBetScreen(Account account, Vector items, String label) {
        String[] forwardPattern = Strings.screenTitles[languageIndex][0];
        BetScreen canvas = new BetScreen(this, forwardPattern, account, items, label);
        display.setCurrent(canvas);
    }

    public final void openBetScreen() {
        String[] forwardPattern = Strings.screenTitles[languageIndex][0];
        // The title is the first bet-screen title followed by the current AppState currency in
        // parentheses, and it is given to the channel chooser when one is shown.
        String title = TextUtil.firstElement(forwardPattern) + " (" + AppState.getInstance().getCurrency() + ")";
        showPage(new BetScreen(this, forwardPattern), title);
    }

    /**
     * When no account is selected yet, showPage routes through channel choice or the master
     * account. Otherwise the search form is shown at once.
     */
    private void openIndexedScreen(boolean pinMode, int promptIndex) {

        String title = promptText(promptIndex);
        SearchInputForm canvas = new SearchInputForm(this, title, promptIndex);
        if (!AppState.getInstance().hasSelectedAccount()) {
            showPage(canvas, title);
        } else {
            display.setCurrent(canvas);
        }

    }

    public final void openHistoryScreen(BackListener parent, Account account, String title, int option, String currency,
            String date, boolean byBetDate, String username, String numbers, int pageNumber) {

        // The page size setting is passed only to the history screen, where it picks the page size.
        BackListener resultCanvas = new HistoryResultScreen(this, parent, account, title,
                option, currency, date, byBetDate, username, numbers, pageNumber, this.pageSizeIndex);
        // This transition receives the currency string as its title argument, while the title
        // itself goes only to the history screen.
        ScreenTransition transition = new ScreenTransition(this, currency, resultCanvas);
        transition.startWorker();
    }

    public final void openVoidReceiptForm(String displayText, Account account, String receiptNo,
            String mobileNo) {
        System.out.println("Hmmm .. in S88, should redirect liao");
        // Uses the same promptText(2) title as the other void receipt overload.
        String title = promptText(2);
        new VoidReceiptForm(this, displayText, account, title, receiptNo,
                mobileNo);
        System.out.println("Please redirect");
        System.out.println("Redirect Liao woh");
    }

    public final void openVoidScreen(BackListener parent, Account account, String orderNo, String mobileNo,
            boolean returnToMenu) {

        // The returnToMenu flag is passed through to OrderStatusTask.
        String title = promptText(2);
        OrderStatusTask form = new OrderStatusTask(this, parent, account, title, orderNo, mobileNo, returnToMenu);
        ScreenTransition transition = new ScreenTransition(this, title, form);
        transition.startWorker();
    }

    public final void openToolsMenu() {
        MenuList toolsMenu = new MenuList(this);
        display.setCurrent(toolsMenu);
    }

    public final void openDateNumberScreen(BackListener parent, String date, String number) {

        // The title comes from row 6 of screenTitles, the same row promptText does not use.
        String[] forwardPattern = Strings.screenTitles[languageIndex][6];
        String heading = TextUtil.firstElement(forwardPattern);
        DateSyncTask form = new DateSyncTask(this, parent, heading, date, number);
        ScreenTransition transition = new ScreenTransition(this, heading, form);
        transition.startWorker();
    }

    public final void openStatementScreen(BackListener parent, Account account, String currency, String date, String mode) {
        String[] forwardPattern = Strings.screenTitles[languageIndex][7];
        String title = TextUtil.firstElement(forwardPattern);
        TransferScreen form = new TransferScreen(this, parent, account, title, currency, date, mode);
        ScreenTransition transition = new ScreenTransition(this, title, form);
        transition.startWorker();
    }

    /**
     * The first call builds a LoadingForm and returns. Once AppState holds a transfer list screen,
     * later calls reuse it and set its parent to the caller, so Back returns to whoever opened it
     * last.
     */
    public final void openInitTransferScreen(BackListener parent) {
        String[] strings = Strings.menuTitles[languageIndex][6];

        // create the screen once, then reuse it
        if (AppState.getInstance().getTransferListScreen() == null) {
            System.out.println("[S88] Create a new Init Transfer screen");
            new LoadingForm(this, parent, TextUtil.firstElement(strings));
            return;
        } else {
            System.out.println("[S88] Use existing transfer list member screen");
            BetEntryList entryList = AppState.getInstance().getTransferListScreen();
            entryList.setParent(parent);
            showDisplayable(entryList);
        }
    }

    /**
     * On reuse, the items argument is ignored and the cached list keeps its contents; items only
     * fill a newly built list. This method shows the new list but does not store it in AppState
     * itself.
     */
    public final void openTransferListScreen(Vector items, BackListener parent) {
        String[] forwardPattern = Strings.menuTitles[languageIndex][6];
        BetEntryList canvas = null;
        // create the screen once, then reuse it
        if (AppState.getInstance().getTransferListScreen() == null) {
            System.out.println("[S88] Create a new Transfer List Member screen");
            // A newly built list gets a BetInputForm, which it is given as its input form.
            BetInputForm form = new BetInputForm(this, parent, TextUtil.firstElement(forwardPattern));
            canvas = new BetEntryList(this, parent, form,
                    TextUtil.firstElement(forwardPattern), items);
        } else {
            System.out.println("[S88] Use existing transfer list member screen 2");
            canvas = AppState.getInstance().getTransferListScreen();
            canvas.setParent(parent);
        }
        showDisplayable(canvas);
    }

    /**
     * Transfer Screen
     */
    public final void openTransferResultScreen(UserListItem item, String amount, BackListener backListener) {

        String[] forwardPattern = Strings.menuTitles[languageIndex][6];
        String title = TextUtil.firstElement(forwardPattern);
        AmountQueryForm form = new AmountQueryForm(this, backListener, title, item, amount);
        ScreenTransition transition = new ScreenTransition(this, title, form);
        transition.startWorker();
    }

    public final void openTransferInfoScreen(UserListItem item, BackListener parent) {

        String title = Strings.transferTitle[languageIndex];
        PidQueryForm form = new PidQueryForm(this, parent, title, item);
        ScreenTransition transition = new ScreenTransition(this, title, form);
        transition.startWorker();
    }

    /**
     * MEMBER LIST SCREEN
     */
    public final void openMemberList(BackListener parent) {
        String[] forwardPattern = Strings.menuTitles[languageIndex][5];

        // create the screen once, then reuse it
        if (AppState.getInstance().getMemberListScreen() == null) {
            System.out.println("[S88] Create a new Init Member screen");
            new ListLoaderScreen(this, parent, TextUtil.firstElement(forwardPattern));
            return;
        } else {
            System.out.println("[S88] Use existing member list screen");
            SelectionList selectionList = AppState.getInstance().getMemberListScreen();
            selectionList.setBackTarget(parent);
            showDisplayable(selectionList);
        }
    }

    /**
     * The items only fill a newly built SelectionList; a cached one keeps its own items and gets
     * only the new back target.
     */
    public final void openMemberListFor(Vector items, BackListener parent) {
        String[] forwardPattern = Strings.menuTitles[languageIndex][5];

        // create the screen once, then reuse it
        SelectionList canvas = null;
        if (AppState.getInstance().getMemberListScreen() == null) {
            System.out.println("[S88] Create a new Transfer List Member screen");
            StatusEditForm form = new StatusEditForm(this, parent, TextUtil.firstElement(forwardPattern));
            canvas = new SelectionList(this, parent, TextUtil.firstElement(forwardPattern), form, items);
        } else {
            System.out.println("[S88] Use existing transfer list member screen 2");
            canvas = AppState.getInstance().getMemberListScreen();
            canvas.setBackTarget(parent);
        }
        showDisplayable(canvas);
    }

    public final void openMemberUpdateScreen(BackListener parent, UserListItem item, String newPassword, String status) {

        String[] forwardPattern = Strings.menuTitles[languageIndex][5];
        String heading = TextUtil.firstElement(forwardPattern);
        // The member update result form receives the chosen item, the new password and the status,
        // and its title is the member menu title.
        ReceiptResultForm form = new ReceiptResultForm(this, parent, heading, item, newPassword, status);

        ScreenTransition transition = new ScreenTransition(this, heading, form);
        transition.startWorker();
    }

    /**
     * END LIST SCREEN
     */
    /**
     * ==========================================================================
     * START CUSTOMIZED LIST
     */
    public final void openCustomizedList(BackListener parent) {
        
        // AppState's bet settings list screen decides between building a BetListForm and reusing
        // the cached list with a new back target.
        String[] forwardPattern = Strings.menuTitles[languageIndex][4];
        if (AppState.getInstance().getBetSettingsListScreen() == null) {
            System.out.println("[S88] Create a new Init Member Customized List screen");
            new BetListForm(this, parent, TextUtil.firstElement(forwardPattern));
            return;
        } else {
            BetSelectionList selectionList = AppState.getInstance().getBetSettingsListScreen();
            selectionList.setBackTarget(parent);
            showDisplayable(selectionList);
        }

    }

    /**
     * As with the member list, the items are used only when no cached BetSelectionList exists.
     */
    public final void openCustomizedListFor(Vector items, BackListener parent) {
        String[] forwardPattern = Strings.menuTitles[languageIndex][4];

        // create the screen once, then reuse it
        BetSelectionList canvas = null;
        if (AppState.getInstance().getBetSettingsListScreen() == null) {
            canvas = new BetSelectionList(this, parent, TextUtil.firstElement(forwardPattern), items);
        } else {
            canvas = AppState.getInstance().getBetSettingsListScreen();
            canvas.setBackTarget(parent);
        }
        showDisplayable(canvas);

    }

    public final void openListSelect(RecordEntry item, BackListener parent) {

        String[] forwardPattern = Strings.menuTitles[languageIndex][4];
        // The settings form is shown directly, without a ScreenTransition.
        BetSettingsForm form = new BetSettingsForm(this, parent, TextUtil.firstElement(forwardPattern), item);
        display.setCurrent(form);
    }

    /**
     * END CUSTOMIZED LIST
     */
    /**
     * ==========================================================================
     */
    public final void openBetSettingsResultScreen(BackListener parent, RecordEntry item, String betMethod,
            String betFormat, String boxFormat) {
        String[] forwardPattern = Strings.menuTitles[languageIndex][4];
        String heading = TextUtil.firstElement(forwardPattern);
        BetResultForm form = new BetResultForm(this, parent, heading, item, betMethod, betFormat, boxFormat);

        ScreenTransition transition = new ScreenTransition(this, heading, form);
        transition.startWorker();
    }

    public final void openOrderSummaryList(BackListener parent, Account account, String title,
            int mode, Vector ids, Vector labels) {


        // The ids and labels vectors are passed unchanged to MenuList2, which is shown directly.
        MenuList2 form = new MenuList2(this, parent, account, title,
                mode, ids, labels);
        display.setCurrent(form);
    }

    public final void openOrderDetailScreen(BackListener parent, Account account, String title,
            int mode, String orderId) {

        OrderDetailScreen form = new OrderDetailScreen(this, parent, account, title, mode, orderId);
        ScreenTransition transition = new ScreenTransition(this, title, form);
        transition.startWorker();
    }

    private void showLanguageList() {
        // Clearing the form makes the next showLoginForm rebuild every label from the newly chosen
        // languageIndex.
        loginForm = null;
        LanguageListScreen languageList = new LanguageListScreen(this, "Ver " + versionString);
        display.setCurrent(languageList);
    }

    /**
     * A non-blank PIN takes precedence over the URL field. Two fixed PINs map to fixed hosts, and
     * any other PIN becomes a subdomain: a two-character PIN such as 07 goes under the alternate
     * domain, while others such as 5021 go under the main one. When both PIN and address are
     * blank, the result is null.
     */
    public final String getServerUrl() {
        String result = null;
        if (!HttpUtil.isBlank(pinCode)) {
            if ("123".equals(pinCode)) {
                result = "192.168.1.88:8080";
            } else if ("4444".equals(pinCode)) {
                result = "staging.example:8180";
            } else {
                final int length = pinCode.length();
                if(length == 2) {
                    // 2 digit
                    result = pinCode.trim() + ".alt.example";
                } else {
                    result = pinCode.trim() + ".main.example";
                }
            }
        } else if (!HttpUtil.isBlank(serverAddress)) {
            result = serverAddress.trim();
        }
        return result;
    }

    public final void showLoginForm() {
        // The login form and its commands are built once and reused; showLanguageList sets loginForm to
        // null so the next call builds it again.
        if (loginForm == null) {

            loginForm = new Form(Strings.loginTitle[languageIndex]);
            loginCommand = new Command(Strings.loginLabel[languageIndex], Command.ITEM, 1);
            webCommand = new Command(Strings.webLabel[languageIndex], Command.ITEM, 2);
            aboutCommand = new Command(Strings.aboutLabel[languageIndex], Command.BACK, 1);
            // The fields start from the saved username, server address and PIN, while the password
            // always starts empty.
            usernameField = new TextField(Strings.usernameLabel[languageIndex], username, 40, TextField.ANY);
            passwordField = new TextField(Strings.passwordLabel[languageIndex], "", 40, TextField.PASSWORD);
            urlField = new TextField(Strings.urlLabel[languageIndex], serverAddress, 40, TextField.ANY);
            pinField = new TextField(Strings.pinLabel[languageIndex], pinCode, 40, TextField.PHONENUMBER);
            loginForm.append(usernameField);
            loginForm.append(passwordField);
            loginForm.append(pinField);
            loginForm.append(urlField);
            loginForm.addCommand(loginCommand);
            loginForm.addCommand(webCommand);
            loginForm.addCommand(aboutCommand);
            loginForm.setCommandListener(this);
        }
        // The password is cleared on every showing, including when the cached form is reused.
        passwordField.setString("");
        display.setCurrent(loginForm);
        // When a username is already filled in, focus goes to the password field, saving a step on
        // the next login.
        if (usernameField != null && !usernameField.getString().equals("")) {
            display.setCurrentItem(passwordField);
        } else {
            display.setCurrentItem(usernameField);
        }

    }

    public void commandAction(Command command, Displayable displayable) {
        // Commands are matched by identity, so only the instances created in this class trigger
        // these branches.
        if (command == exitCommand) {
            exitApp();
        } else if (command == backCommand) {
            showLoginForm();
        } else if (command == aboutCommand) {
            showLanguageList();
        } else if (command == loginCommand) {
            // The URL and PIN are trimmed before use; the username and password are kept exactly
            // as typed.
            username = usernameField.getString();
            password = passwordField.getString();
            serverAddress = urlField.getString().trim();
            pinCode = pinField.getString().trim();
            System.out.println("Login username=" + username + ", pin=" + pinCode + ", url=" + serverAddress + ", lang=" + languageIndex);
            // A blank username or password shows an error alert instead of logging in. Because the
            // alert is set directly, MIDP returns to the previous screen once it is dismissed.
            if (username == null || username.equals("") || password == null
                    || password.equals("")) {
                Alert alertScreen = new Alert("");
                String msgText = Strings.loginErrorText[languageIndex];
                alertScreen.setString(msgText);
                alertScreen.setTimeout(Alert.FOREVER);
                alertScreen.setType(AlertType.ERROR);
                display.setCurrent(alertScreen);
            } else {
                // The session is saved before the login attempt, so the username, PIN and URL
                // persist even when the login later fails.
                saveSession();
                new LoginResultForm(this);
            }

        } else if (command == alertCloseCommand) {
            exitApp();
        } else if (command == webCommand) {
            // getServerUrl returns null when PIN and address are both blank; the error alert below
            // is shown then.
            String webUrl = "https://" + this.getServerUrl() + Config.urlSuffix;
            try {
                System.out.print(webUrl);
                if (this.getServerUrl() == null) {
                    throw new IllegalArgumentException(webUrl);
                }
                // platformRequest hands the URL to the device; the catch turns any failure into an
                // error alert. A true result means the device opens it only once the MIDlet exits.
                if (platformRequest(webUrl)) {
                    exitApp();
                } else {
                    pauseApp();
                }
            } catch (Exception ex) {
                Alert alertScreen = new Alert("");
                String msgText = Strings.webErrorText[languageIndex];
                alertScreen.setString(msgText);
                alertScreen.setTimeout(Alert.FOREVER);
                alertScreen.setType(AlertType.ERROR);
                showAlert(alertScreen);
            }
        }
    }

    /**
     * Nothing is released on pause, and startApp returns early on resume because a screen is still
     * current.
     */
    public void pauseApp() {
    }

    /**
     * No connections or stores are closed here; each record store method closes its own store.
     */
    public void destroyApp(boolean unconditional) {
    }

    /**
     * The confirm alert gets its exit and back commands in the chosen language, so commandAction
     * either exits or returns to the login form.
     */
    public final void showExitConfirm() {
        // Both commands are rebuilt on every call, and commandAction compares by identity, so only
        // the newest instances match.
        exitCommand = new Command(Strings.exitLabel[languageIndex], Command.ITEM, 1);
        backCommand = new Command(Strings.backLabel[languageIndex], Command.ITEM, 1);
        Alert alertScreen = new Alert(null, Strings.exitConfirmText[languageIndex], null, AlertType.CONFIRMATION);
        alertScreen.setTimeout(Alert.FOREVER);
        alertScreen.addCommand(exitCommand);
        alertScreen.addCommand(backCommand);
        alertScreen.setCommandListener(this);
        display.setCurrent(alertScreen);
    }

    /**
     * Exits the MIDlet: destroyApp is called first, then the platform is
     * told that the MIDlet has been destroyed.
     */
    public final void exitApp() {
        // call destroyApp to close connections etc.
        destroyApp(true);

        // causes a forceful exit.
        notifyDestroyed();
    }

    /**
     * Choices 0 to 6 are handled. Choices 2, 4, 5 and 6 first require AppState.isReady and
     * otherwise show the login-required error, and any other choice does nothing.
     */
    public final void navigateTo(int choice, BackListener parent) {
        switch (choice) {
            case 0:
                try {
                    final BackListener parent0 = parent;
                    final S88 full = this;
                    String[] connectPattern = Strings.menuTitles[languageIndex][0];
                    // The scan form is kept in a field as well as shown, replacing any earlier
                    // one.
                    full.bluetoothScanForm = new BluetoothScanForm(full, parent0, TextUtil.firstElement(connectPattern));
                    full.display.setCurrent(full.bluetoothScanForm);
                } catch (Exception ex) {
                    Alert alertScreen = new Alert("");
                    String msgText = Strings.navErrorText[languageIndex];
                    alertScreen.setString(msgText);
                    alertScreen.setTimeout(Alert.FOREVER);
                    alertScreen.setType(AlertType.ERROR);
                    showAlert(alertScreen);
                    return;
                }

                break;
            case 1: {
                final BackListener parent0 = parent;
                final S88 full = this;
                String[] title1 = Strings.menuTitles[languageIndex][1];
                SettingsForm2 settingsForm1 = new SettingsForm2(full, parent0, TextUtil.firstElement(title1));
                full.display.setCurrent(settingsForm1);
            }
            break;
            case 2:
                // requires authentication
                if (!AppState.getInstance().isReady()) {
                    HttpUtil.showError(this, Strings.loginRequiredText[languageIndex]);
                } else {
                    final BackListener parent0 = parent;
                    final S88 full = this;
                    String[] title1 = Strings.menuTitles[languageIndex][2];
                    PasswordChangeForm changeForm1 = new PasswordChangeForm(full, parent0, TextUtil.firstElement(title1));
                    full.display.setCurrent(changeForm1);
                }

                break;
            case 3: {
                final BackListener parent0 = parent;
                final S88 full = this;
                String[] forwardPattern = Strings.menuTitles[languageIndex][3];
                String title = TextUtil.firstElement(forwardPattern);
                SettingsForm settingsForm = new SettingsForm(full, parent0, title);
                full.display.setCurrent(settingsForm);
                break;
            }
            case 4:
                // requires authentication
                if (!AppState.getInstance().isReady()) {
                    HttpUtil.showError(this, Strings.loginRequiredText[languageIndex]);
                } else {
                    openCustomizedList(parent);
                }
                break;
            case 5:
                // requires authentication
                if (!AppState.getInstance().isReady()) {
                    HttpUtil.showError(this, Strings.loginRequiredText[languageIndex]);
                } else {
                    openMemberList(parent);
                }
                break;
            case 6:
                // requires authentication
                if (!AppState.getInstance().isReady()) {
                    HttpUtil.showError(this, Strings.loginRequiredText[languageIndex]);
                } else {
                    openInitTransferScreen(parent);
                }
                break;
        }
    }

    public final void handleMenuAction() {
        switch (menuAction) {
            case 0:
                // Bet entry needs a ready session; without one, only the login-required error is
                // shown.
                if (!AppState.getInstance().isReady()) {
                    HttpUtil.showError(this, Strings.loginRequiredText[languageIndex]);
                } else {
                    openBetScreen();
                }
                break;
            case 1:
                // Search index 0 gets its title from screenTitles row 1 through promptText(0).
                openIndexedScreen(true, 0);
                break;
            case 2:
                // requires authentication
                if (!AppState.getInstance().isReady()) {
                    HttpUtil.showError(this, Strings.loginRequiredText[languageIndex]);
                } else {
                    openIndexedScreen(true, 2);
                }
                break;
            case 3: {
                // promptText(6) reads screenTitles row 3, while the form is built with search
                // index 1.
                String historyTitle = promptText(6);
                SearchInputForm historyForm = new SearchInputForm(this, historyTitle, 1);
                if (!AppState.getInstance().hasSelectedAccount()) {
                    showPage(historyForm, historyTitle);
                } else {
                    display.setCurrent(historyForm);
                }
                break;
            }
            case 4:
                String[] emailTitle = Strings.screenTitles[languageIndex][4];
                showDisplayable(new DateRangeForm(this, TextUtil.firstElement(emailTitle)));
                break;
            case 5:
                String[] pageTitle = Strings.screenTitles[languageIndex][5];
                final BetEntryForm entryForm = new BetEntryForm(this, TextUtil.firstElement(pageTitle));
                // Like openIndexedScreen, the form goes through showPage when no account is
                // selected, so a channel or the master account is chosen first.
                if (!AppState.getInstance().hasSelectedAccount()) {
                    showPage(entryForm, TextUtil.firstElement(pageTitle));
                } else {
                    display.setCurrent(entryForm);
                }

                break;
            case 6:
                String[] memoTitle = Strings.screenTitles[languageIndex][6];
                DateInputForm dateForm = new DateInputForm(this, TextUtil.firstElement(memoTitle));
                display.setCurrent(dateForm);

                break;
            case 7:
                final ContactsScreen transferForm = new ContactsScreen(this, TextUtil.firstElement(Strings.screenTitles[languageIndex][7]));
                if (!AppState.getInstance().hasSelectedAccount()) {
                    showPage(transferForm, TextUtil.firstElement(Strings.screenTitles[languageIndex][7]));
                } else {
                    display.setCurrent(transferForm);
                }
                break;
            case 8:
                S88 full = this;
                final String[] pdaTitle = Strings.screenTitles[languageIndex][8];
                String infoTitle = TextUtil.firstElement(pdaTitle);
                // The help screen is loaded through a ScreenTransition, like the server-backed
                // screens.
                HelpScreen infoScreen = new HelpScreen(full, infoTitle);
                ScreenTransition transition = new ScreenTransition(full, infoTitle, infoScreen);
                transition.startWorker();
                break;
            case 9:
                String[] searchTitle = Strings.screenTitles[languageIndex][9];
                SearchScreen searchScreen = new SearchScreen(this, TextUtil.firstElement(searchTitle));
                display.setCurrent(searchScreen);
                break;
            case 10: {
                this.openToolsMenu();
                break;
            }
        }
    }

    /**
     * Maps a prompt index to the first element of one table row: 0 gives screenTitles row 1, 1
     * gives promptTexts row 3, 2 gives row 4, 3 gives row 2, 9 gives row 5, and 6 gives
     * screenTitles row 3. Any other index, such as 4, returns "".
     */
    private static String promptText(int i) {
        String[] values = null;
        if (i == 0) {
            values = Strings.screenTitles[languageIndex][1];
        } else if (i == 1) {
            values = Strings.promptTexts[languageIndex][3];
        } else if (i == 2) {
            values = Strings.promptTexts[languageIndex][4];
        } else if (i == 3) {
            values = Strings.promptTexts[languageIndex][2];
        } else if (i == 9) {
            values = Strings.promptTexts[languageIndex][5];
        } else if (i == 6) {
            values = Strings.screenTitles[languageIndex][3];
        }
        if (values != null) {
            return TextUtil.firstElement(values);
        } else {
            return "";
        }
    }

    /**
     * The store is deleted and then recreated, so it always holds exactly one record, id 1, which
     * loadSession reads. A failed delete is ignored because the store does not exist on the first
     * save.
     */
    public final boolean saveSession() {
        RecordStore rs = null;
        boolean success = true;
        try {
            try {
                RecordStore.deleteRecordStore(sessionStoreName);
            } catch (Exception ex) {
            }
            // true to create if it does not exists
            rs = RecordStore.openRecordStore(sessionStoreName, true);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            StringDataWriter rw = new StringDataWriter(this, baos);

            // Write order must match loadSession: username, address, PIN, language as a short,
            // printer address, printer name.
            rw.writeString(username);
            rw.writeString(serverAddress);
            rw.writeString(pinCode);
            rw.writeShort(languageIndex);
            rw.writeString(printerAddress);
            rw.writeString(printerName);
            byte[] data = baos.toByteArray();
            rs.addRecord(data, 0, data.length);
            System.out.println("Successfully Saved Store data");
        } catch (Exception ex) {
            ex.printStackTrace();
            // Any failure while opening or writing returns false; the store is still closed in
            // finally.
            success = false;
        } finally {
            if (rs != null) {
                try {
                    rs.closeRecordStore();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        return success;
    }

    /**
     * Uses the same delete-then-create single-record scheme as saveSession.
     */
    public final boolean saveSettings() {
        RecordStore rs = null;
        boolean success = true;
        try {
            try {
                RecordStore.deleteRecordStore(settingsStoreName);
            } catch (Exception ex) {
            }
            // true to create if it does not exists
            rs = RecordStore.openRecordStore(settingsStoreName, true);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            StringDataWriter rw = new StringDataWriter(this, baos);

            // Writes the mode string, then seven ints in the order loadSettings reads them.
            // Changing this order breaks reading of existing records.
            rw.writeString(currentMode); // 0
            rw.writeInt(rowCount); //1
            rw.writeInt(fontSize);//2
            rw.writeInt(fontStyle);//3
            rw.writeInt(printFont);//4
            rw.writeInt(receiptDefault); //5
            rw.writeInt(layoutMode);
            rw.writeInt(pageSizeIndex);
            byte[] data = baos.toByteArray();
            rs.addRecord(data, 0, data.length);
        } catch (Exception ex) {
            ex.printStackTrace();
            success = false;
        } finally {
            if (rs != null) {
                try {
                    rs.closeRecordStore();
                } catch (Exception ex) {
                }
            }
        }

        return success;
    }

    /**
     * Joins the items into one newline-separated string, so ["A","B"] is stored as "A\nB" and an
     * empty vector as "". An item containing a newline comes back as two entries after loadBets. A
     * null vector fails at size() and returns false.
     */
    public final boolean saveBets(Vector items) {
        RecordStore rs = null;
        boolean success = true;
        try {
            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < items.size(); i++) {
                if (i > 0) {
                    buffer.append('\n');
                }
                buffer.append(items.elementAt(i));
            }
            // The cache is replaced before the store is written, so getBets returns these items
            // even if the write below fails.
            bets = items;

            // delete record before saving .. (if save twice, will have 2 )
            try {
                RecordStore.deleteRecordStore(betsStoreName);
            } catch (Exception ex) {
            }
            rs = RecordStore.openRecordStore(betsStoreName, true);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            StringDataWriter rw = new StringDataWriter(this, baos);

            rw.writeString(buffer);

            byte[] data = baos.toByteArray();
            rs.addRecord(data, 0, data.length);
            baos.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            success = false;
        }
        finally {
            if (rs != null) {
                try {
                    rs.closeRecordStore();
                } catch (Exception ex) {
                }
            }
        }

        return success;
    }

    // loads the saved session from the record store when the MIDlet starts
    private boolean loadSession() {
        RecordStore rs = null;
        boolean result = true;
        try {
            // Opening without create throws when no session store exists; the catch then keeps the
            // field defaults and returns false.
            rs = RecordStore.openRecordStore(sessionStoreName, false);
            // recId - 1 record id in start from 1
            rs.getRecord(1);
            if (rs.getNumRecords() > 0) {
                RecordStringReader rr = new RecordStringReader(this, rs, 1);

                // Read order mirrors saveSession exactly; a record in another layout would throw
                // and leave partly assigned fields.
                username = rr.readString();
                serverAddress = rr.readString();
                pinCode = rr.readString();
                languageIndex = rr.readShort();
                printerAddress = rr.readString();
                printerName = rr.readString();
            }
            rs.closeRecordStore();
        } catch (Exception ex) {
            ex.printStackTrace();
            result = false;
        } finally {
            if (rs != null) {
                try {
                    rs.closeRecordStore();
                } catch (Exception ex) {
                }
            }
        }

        return result;
    }

    /**
     * Reads one record, id 1, in the saveSettings order: mode, rows, font size, font style, print
     * font, receipt default, layout, page size.
     */
    public final boolean loadSettings() {
        RecordStore rs = null;
        boolean result = true;
        try {
            // A missing store throws and keeps the field defaults, so the first run starts with
            // mode Config.defaultMode, row count 49, layout 1 and the rest 0.
            rs = RecordStore.openRecordStore(settingsStoreName, false);
            // recId - 1 record id in start from 1
            if (rs.getNumRecords() > 0) {
                RecordStringReader rr = new RecordStringReader(this, rs, 1);

                currentMode = rr.readString();
                rowCount = rr.readInt();
                fontSize = rr.readInt();
                fontStyle = rr.readInt();
                printFont = rr.readInt();
                receiptDefault = rr.readInt();
                layoutMode = rr.readInt();
                pageSizeIndex = rr.readInt();
            }
            rs.closeRecordStore();
        } catch (Exception ex) {
            ex.printStackTrace();
            result = false;
        } finally {
            if (rs != null) {
                try {
                    rs.closeRecordStore();
                } catch (Exception ex) {
                }
            }
        }
        return result;
    }

    /**
     * Loads from the store only while the cache is empty, and never returns null: a missing or
     * unreadable store gives an empty Vector.
     */
    public final Vector getBets() {
        if (bets == null) {
            loadBets();
        }

        if (bets == null) {
            bets = new Vector();
        }
        return bets;
    }

    /**
     * The single stored string is split on newline into a StringList. When the store holds no
     * record, the bets cache stays null for getBets to replace.
     */
    private boolean loadBets() {
        RecordStore rs = null;
        boolean result = true;
        try {
            rs = RecordStore.openRecordStore(betsStoreName, false);
            // recId - 1 record id in start from 1
            if (rs.getNumRecords() > 0) {
                RecordStringReader rr = new RecordStringReader(this, rs, 1);
                String tokens = rr.readString();
                bets = new StringList(tokens, '\n');
            }
            rs.closeRecordStore();
        } catch (Exception ex) {
            ex.printStackTrace();
            result = false;
        } finally {
            if (rs != null) {
                try {
                    rs.closeRecordStore();
                } catch (Exception ex) {
                }
            }
        }

        return result;
    }

    /**
     * LocalDevice.getLocalDevice throws when Bluetooth is unavailable, and setDiscoverable with
     * GIAC makes the device generally discoverable before its address is read. Any exception
     * results in "".
     */
    private static String readBluetoothAddress() {
        String result = "";
        try {
            LocalDevice localDevice = LocalDevice.getLocalDevice();
            LocalDevice.getLocalDevice().setDiscoverable(DiscoveryAgent.GIAC);
            result = localDevice.getBluetoothAddress();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    public final String getBluetoothAddress() {
        return bluetoothAddress;
    }

    public final int getRowCount() {
        return rowCount;
    }

    /**
     * Changes only the in-memory value; saveSettings must be called to persist it.
     */
    public final void setRowCount(int rowCount) {
        this.rowCount = rowCount;
    }

    public final Display getDisplay() {
        return display;
    }

    public final void setCurrentMode(String mode) {
        this.currentMode = mode;
    }

    public final String getCurrentMode() {
        return currentMode;
    }

    /**
     * True only when the current mode equals Config.autoPrintMode.
     */
    public final boolean isAutoPrintMode() {
        return Config.autoPrintMode.equals(currentMode);
    }

    /**
     * The font is cached until a setter resets it; fontSize 1 picks the large size and fontStyle
     * 1 picks the bold style.
     */
    public final Font getFont() {
        if (font == null) {
            // Any fontSize other than 1 gives the medium size, and any fontStyle other than 1
            // gives plain, so the defaults 1 and 0 give a large plain system font.
            int size = Font.SIZE_MEDIUM;
            if (fontSize == 1) {
                size = Font.SIZE_LARGE;
            }
            int style = Font.STYLE_PLAIN;
            if (fontStyle == 1) {
                style = Font.STYLE_BOLD;
            }
            font = Font.getFont(Font.FACE_SYSTEM, style, size);
        }
        return font;
    }

    public final int getFontSize() {
        return this.fontSize;
    }

    public final void setFontSize(int fontSize) {
        this.fontSize = fontSize;
        // The cache is cleared so the next getFont builds a font in the new size.
        font = null;
    }

    public final int getFontStyle() {
        return this.fontStyle;
    }

    public final void setFontStyle(int fontStyle) {
        this.fontStyle = fontStyle;
        // The cache is cleared so the next getFont builds a font in the new style.
        font = null;
    }

    public final void setPrintFont(int printFont) {
        this.printFont = printFont;
    }

    public final int getPrintFont() {
        return this.printFont;
    }

    public final int getReceiptDefault() {
        return receiptDefault;
    }

    public final void setReceiptDefault(int receiptDefault) {
        this.receiptDefault = receiptDefault;
    }

    /**
     * A receipt default of 0 means receipts go by SMS first.
     */
    public final boolean isSmsReceiptDefault() {
        return receiptDefault == 0;
    }

    public final int getLayoutMode() {
        return layoutMode;
    }

    /**
     * Takes effect on the next result screen opened; saveSettings persists it.
     */
    public final void setLayoutMode(int layoutMode) {
        this.layoutMode = layoutMode;
    }

    /**
     * True only for layout 1, the default, which selects BetResultScreen2 and DetailResultBrowser.
     */
    private boolean isListLayout() {
        return layoutMode == 1;
    }

    public final int getPageSizeIndex() {
        return pageSizeIndex;
    }

    /**
     * Passed to HistoryResultScreen on the next openHistoryScreen call and persisted by
     * saveSettings.
     */
    public final void setPageSizeIndex(int pageSizeIndex) {
        this.pageSizeIndex = pageSizeIndex;
    }
}

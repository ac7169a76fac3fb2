/*
 * Shared helpers for the forms, centred on sendRequest, which posts a form-encoded request and
 * returns the response body as text. It adds credentials, optional account code, AppState session
 * values, device address, language and version to the caller's parameters. It asks for gzip and
 * decodes the reply as UTF-8 whether or not it was compressed. Failures come back as localized
 * message strings, except an IOException while closing. The other methods format dates, split
 * order lists, build and read a currency picker, show alerts and check strings.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;

public class HttpUtil {

    public String address;
    public String name;


    public HttpUtil() {
        address = "";
        name = "";
    }

    public static String sendRequest(String strURL, Account order, String parameters) {
        HttpConnection conn = null;
        InputStream in = null;
        DataOutputStream os = null;
        InputStreamReader isr = null;
        ByteArrayInputStream bais = null;
        String resultString = "";
        AppState mySettings = AppState.getInstance();
        S88 midlet = mySettings.getMidlet();
        try {
            String parameter = "";

            // Caller parameters come first, then the username; for example "x=1" produces "x=1&u="
            // followed by the encoded username, while null produces just "u=" and the username.
            if (parameters == null) {
                parameter += "u=" + TextUtil.urlEncode(midlet.getUsername());
            } else {
                parameter = parameters + "&u=" + TextUtil.urlEncode(midlet.getUsername());
            }

            parameter += "&p=" + TextUtil.urlEncode(midlet.getPassword());

            if (order != null) {
                parameter += "&pid=" + order.getCode();
            }

            // The account code and the three AppState values are appended as they are, without URL
            // encoding, and the session values only once AppState reports it is ready.
            if (mySettings.isReady()) {
                parameter += "&ci=" + mySettings.getUserName()
                        + "&xi=" + mySettings.getDeviceId()
                        + "&tkn=" + mySettings.getSessionToken();
            }

            parameter += "&rid=" + midlet.getBluetoothAddress() +
                    "&l=" + midlet.languageIndex;

            parameter += "&mos=1&v=" + S88.versionString;

            System.out.println(strURL);
            try {
                conn = (HttpConnection) Connector.open(strURL);
            } catch (Exception e) {
                e.printStackTrace();
                // A URL that cannot be opened returns at once with a "0;" prefix before the
                // localized error text; the finally block runs but has nothing open to close.
                return "0;" + Strings.connectionErrorText[midlet.languageIndex];
            }

            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // Content-Length is taken from the UTF-8 bytes, not the character count, since a
            // non-ASCII character takes two or more bytes.
            byte[] body = parameter.getBytes("UTF-8");
            conn.setRequestProperty("Content-Length", String.valueOf(body.length));
            conn.setRequestProperty("Accept-Encoding", "gzip");

            // open output stream and write request into it in UTF8
            os = conn.openDataOutputStream();
            os.write(body);
            System.out.println("conn.getResponseCode() : " + conn.getResponseCode());

            if (conn.getResponseCode() == HttpConnection.HTTP_OK) {
                byte[] unzippedData;
                byte[] tempData;
                int nextByte = 0;
                in = conn.openInputStream();

                // grab the whole input stream into a temp array
                System.out.println("encoding: " + conn.getEncoding());

                // A length of -1 means no content length was sent, so bytes are read one at a time
                // until end of stream; otherwise readFully reads exactly the announced count.
                if (((int) conn.getLength()) == -1) {
                    // The length is unknown, read until the end of the stream
                    ByteArrayOutputStream bOut = new ByteArrayOutputStream();

                    while ((nextByte = in.read()) != -1) {
                        bOut.write(nextByte);
                    }
                    unzippedData = bOut.toByteArray();
                    tempData = unzippedData;
                    bOut.close();
                } else {
                    // read the announced length
                    tempData = new byte[(int) conn.getLength()];
                    new DataInputStream(in).readFully(tempData);
                }


                // An IOException from GzipUtil.inflate is taken to mean the body was not gzip
                // data, and the raw bytes are decoded instead.
                try {
                    // read as gzip
                    unzippedData = GzipUtil.inflate(tempData);
                    bais = new ByteArrayInputStream(unzippedData);
                } catch (java.io.IOException gz) {
                    gz.printStackTrace();
                    //read as uncompress thing
                    bais = new ByteArrayInputStream(tempData);
                }

                // read content based as UTF8
                isr = new InputStreamReader(bais, "UTF-8");

                char c = ' ';
                int charCode = 0;
                StringBuffer sb = new StringBuffer();

                while ((charCode = isr.read()) >= 0) {
                    c = (char) charCode;
                    sb.append(c);
                }

                resultString = sb.toString();


            } else if (conn.getResponseCode() == HttpConnection.HTTP_INTERNAL_ERROR) {
                resultString = Strings.connectionErrorText[midlet.languageIndex];
            } else {
                resultString = Strings.responseErrorMessages[midlet.languageIndex];
            }
        } catch (ConnectionNotFoundException e) {
            e.printStackTrace();
            resultString = e.getMessage() + "ConnectionNotFoundException";
        } catch (IOException ie) {
            ie.printStackTrace();
            resultString = Strings.responseErrorMessages[midlet.languageIndex];
        } catch (Exception ex) {
            ex.printStackTrace();
            resultString += ex.getMessage();
            resultString += "Exception : " + ex.toString();
        } finally {
            try {
                if (os != null) {
                    os.close();
                }

                if (conn != null) {
                    conn.close();
                }

                if (in != null) {
                    in.close();
                }

                if (isr != null) {
                    isr.close();
                }
                if (bais != null) {
                    bais.close();
                }
            } catch (IOException ie) {
                throw HttpUtil.<RuntimeException>rethrowUnchecked(ie);
            }
        }
        System.out.println("http result:" + resultString);
        return resultString;
    }

    /**
     * Builds year-month-day with month and day padded to two digits. Calendar months start at 0,
     * hence the +1. A month of 9 gets "-0" to give "-09", while 10 gives "-10".
     */
    public static String formatDate(Date inDate) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(inDate);
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);
        String date = "";

        date += year;

        date += month >= 10 ? "-" : "-0";
        date += month;

        date += day >= 10 ? "-" : "-0";
        date += day;

        return date;
    }

    /**
     * Splits the text into a StringList with a newline separator and replaces its first element
     * with "D". Never returns null: a failed construction gives an empty Vector. A failure in
     * setElementAt, such as on an empty list, returns the list with its first element unchanged.
     */
    public static Vector parseOrderList(String orderString) {
        Vector vPreviousOrder = null;
        try {
            vPreviousOrder = new StringList(orderString, '\n');

            System.out.println("vPreviousOrder : " + vPreviousOrder);

            vPreviousOrder.setElementAt("D", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (vPreviousOrder == null) {
            return new Vector();
        }

        return vPreviousOrder;
    }

    /**
     * The popup lists the currencies from AppState; with more than one, an "all" entry is inserted
     * at index 0 and selected, shifting each currency down one place.
     */
    public static ChoiceGroup createChoiceGroup(int languageIndex) {
        AppState mySettings = AppState.getInstance();
        String[] currencies = mySettings.getCurrencies();
        ChoiceGroup currencyGroup = new ChoiceGroup("", Choice.POPUP, currencies, null);
        if (currencies.length > 1) {
            currencyGroup.insert(0, Strings.allLabel[languageIndex], null);
            currencyGroup.setSelectedIndex(0, true);
        }
        return currencyGroup;
    }

    /**
     * Index 0 always yields an empty string, which pairs with the "all" entry added by
     * createChoiceGroup.
     */
    public static String getSelectedText(ChoiceGroup field) {
        int selected = field.getSelectedIndex();
        if (selected == 0) {
            return "";
        }
        return field.getString(selected);
    }

    public static void showError(S88 midlet, String error) {
        Alert a = new Alert("");
        a.setString(error);
        a.setTimeout(Alert.FOREVER);
        a.setType(AlertType.ERROR);
        midlet.showAlert(a);
    }

    /**
     * Replaces each non-overlapping match from left to right. For example, "aaa" with target "aa"
     * and replacement "b" gives "ba", since the search resumes at index 2 after the first match.
     */
    public static String replaceAll(String input, String target, String replacement) {
        int lastPiece = 0;
        int matchStart = input.indexOf(target);
        int matchEnd = 0;
        int length = target.length();
        StringBuffer sb = new StringBuffer();
        while (matchStart != -1) {
            sb.append(input.substring(lastPiece, matchStart)).append(replacement);
            matchEnd = matchStart + length;
            lastPiece = matchEnd;
            matchStart = input.indexOf(target, lastPiece);
        }
        sb.append(input.substring(lastPiece, input.length()));
        return sb.toString();
    }

    public static boolean isBlank(String value) {
        if (value == null || value.trim().equals("")) {
            return true;
        }
        return false;
    }

    // rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }

}

/*
 * Static text helpers: a hand-written URL encoder for request bodies, and a lookup that maps
 * server error codes to localized messages. firstElement returns element 0 of an array. The static
 * initializer sets the plain, medium-sized system font held in font.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Font;

public final class TextUtil
{
    private static Font font;

    static
    {
        new Random(System.currentTimeMillis());
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_UNDERLINED, Font.SIZE_MEDIUM);
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD | Font.STYLE_UNDERLINED, Font.SIZE_MEDIUM);
        font.getHeight();
        int[][] groundColors = {{0x11, 0x08, 0x48}, {0x19, 0x7E, 0xEB}, {0xff, 0xff, 0xff}};
    }
    
    public static String firstElement(String[] buffer)
    {
        // A null array throws NullPointerException and an empty one throws
        // ArrayIndexOutOfBoundsException.
        return buffer[0];
    }

    /**
     * Only the characters listed below are escaped; all others, non-ASCII included, are copied
     * unchanged. "a b=1\n" becomes "a+b%3D1%0A".
     */
    public static String urlEncode(String buffer)
    {
        String encoded = "";
        
        for (int i = 0; i < buffer.length(); ++i)
        {
            switch (buffer.charAt(i))
            {
                case '=':
                    encoded += "%3D";
                    break;
                case '+':
                    encoded += "%2B";
                    break;
                case '&':
                    encoded += "%26";
                    break;
                // Escaping '%' keeps a literal percent sign from being read as the start of an
                // escape sequence.
                case '%':
                    encoded += "%25";
                    break;
                // A space becomes '+', as in form encoding, which is why a literal '+' has to be
                // escaped as %2B.
                case ' ':
                    encoded += "+";
                    break;
                case '#':
                    encoded += "%23";
                    break;
                case '(':
                    encoded += "%28";
                    break;
                case ')':
                    encoded += "%29";
                    break;
                case '[':
                    encoded += "%5B";
                    break;
                case ']':
                    encoded += "%5D";
                    break;
                case '\n':
                    encoded += "%0A";
                    break;
                default:
                    encoded += buffer.charAt(i);
                    break;
            }
        }
        
        return encoded;
    }
    
    /**
     * The codes are checked in order and the first match wins; lang indexes each per-language
     * array, so an out-of-range value throws. A null resp matches nothing and is returned as null.
     */
    public static String lookupText(String resp, short lang)
    {        
        if (Config.errorCode1.equals(resp))
        {
            return Strings.errorText1[lang];
        }
        else if (Config.errorCode2.equals(resp))
        {
            return Strings.errorText2[lang];
        }
        else if (Config.errorCode3.equals(resp))
        {
            return Strings.errorText3[lang];
        }
        else if (Config.errorCode4.equals(resp))
        {
            return Strings.errorText4[lang];
        }
        else if (Config.errorCode5.equals(resp))
        {
            return Strings.errorText5[lang];
        }
        else if (Config.errorCode6.equals(resp))
        {
            return Strings.errorText6[lang];
        }
        else if (Config.errorCode7.equals(resp))
        {
            return Strings.errorText7[lang];
        }
        else if (Config.duplicateBetCode.equals(resp))
        {
            // This is the same duplicate text the bet screen shows when it detects a resubmission
            // itself.
            return Strings.duplicateBetText[lang];
        }
        else if (Config.errorCode8.equals(resp))
        {
            return Strings.errorText8[lang];
        }
        else if (Config.errorCode9.equals(resp))
        {
            return Strings.errorText9[lang];
        }
        else if (Config.errorCode10.equals(resp))
        {
            return Strings.errorText10[lang];
        }
        else if (Config.errorCode11.equals(resp))
        {
            return Strings.errorText11[lang];
        }
        else
        {
            // An unknown code is passed through unchanged, so any text the server sends can be
            // shown as it is.
            return resp;
        }
    }
}

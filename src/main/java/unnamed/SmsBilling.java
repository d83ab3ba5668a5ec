/*
 * Builds SMS charge details from the text resource "/dcn.bin". getChargeInfo validates the ids and
 * amount, and resolveChannel picks at random one configured code whose amount matches the request.
 * buildParams then assembles destination, content, fee, prompt and free number into a six-element
 * array, which getChargeInfo copies into a ChargeInfo. Config entries are "key:value" lines, and
 * several values pass through decodeShifted before use. Bad input, a missing config or an
 * unmatched amount surface as IllegalArgumentException.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

public final class SmsBilling {
    /**
     * One generator shared by all calls, used only to choose among several codes matching the same
     * amount.
     */
    private static final Random central_widget = new Random();

    /**
     * The DJSMSCode3 value decodes to ';'-separated entries; every code whose amount equals the
     * request is collected. An absent or empty list, or no match, throws. An IOException while
     * reading the config is printed and rethrown as IllegalArgumentException.
     */
    private static String[] resolveChannel(String cpId, String gameId, String actionId, String typeId, int amount) {
        try {
            String loadConfigText = loadConfigText();
            String codeList = getConfigValue(loadConfigText, "DJSMSCode3");
            boolean found = false;
            Vector vector;
            if (codeList != null && codeList.length() != 0) {
                String decoded = decodeShifted(codeList);
                String[] splitString = splitString(decoded, ";");
                vector = new Vector();
                int length = splitString.length;
                for (int j = 0; j < length; j++) {
                    // each entry has the form "code|amount"
                    int indexOf = splitString[j].indexOf("|");
                    // An index above zero skips entries that lack the separator or have an empty
                    // code.
                    if (indexOf > 0) {
                        String code = splitString[j].substring(0, indexOf);
                        if (amount == Integer.parseInt(splitString[j].substring(indexOf + 1))) {
                            found = true;
                            vector.addElement(code);
                        }
                    }
                }
            } else {
                vector = null;
            }
            if (!found) {
                throw new IllegalArgumentException("必须提供至少一个收费代码！");
            }
            if (!found) {
                return null;
            }
            // The chosen code and the amount become channelLabel and feeCode; the four ids follow
            // in their original order.
            return buildParams(loadConfigText, (String) vector.elementAt(nextRandomIndex(vector.size())), String.valueOf(amount), cpId, gameId, actionId, typeId);
        } catch (IOException e) {
            e.printStackTrace();
            throw new IllegalArgumentException("未找到收费代码！");
        }
    }

    /**
     * Result positions are destination, content, fee, prompt, the fixed type "2" and free number,
     * and getChargeInfo reads them by these positions. The first "#MONEY#" in the DJSMSDesc3
     * prompt is replaced by the fee, so "pay #MONEY#" with fee 4 becomes "pay 4".
     */
    private static String[] buildParams(String configText, String channelLabel, String feeCode, String salesCode, String userClass, String userType, String extra) {
        String dest = decodeShifted(getConfigValue(configText, "DJSMSDest3"));
        String desc = getConfigValue(configText, "DJSMSDesc3");
        StringBuffer stringBuffer = new StringBuffer();
        String marker = "#MONEY#";
        int indexOf = desc.indexOf(marker);
        if (indexOf != -1) {
            stringBuffer.append(desc.substring(0, indexOf));
            stringBuffer.append(feeCode);
            stringBuffer.append(desc.substring(marker.length() + indexOf));
            desc = stringBuffer.toString();
        }
        // With DJSMSShortCode3 equal to "1" the content is the code plus a five-character base-62
        // key of salesCode, userClass and channel; otherwise all four ids and the channel are
        // appended in full.
        boolean shortCode = "1".equals(getConfigValue(configText, "DJSMSShortCode3"));
        String chan = decodeShifted(getConfigValue(configText, "DJSMSChan3"));
        String join;
        if (shortCode) {
            join = new StringBuffer().append(channelLabel).append(buildCodeKey(salesCode, userClass, chan)).toString();
        } else {
            join = new StringBuffer().append(channelLabel).append(salesCode).append(userClass).append(userType).append(extra).append(chan).toString();
        }
        String free = decodeShifted(getConfigValue(configText, "DJSMSFree3"));
        String[] result = new String[6];
        result[0] = dest;
        result[1] = join;
        result[2] = feeCode;
        result[3] = desc;
        result[4] = "2";
        result[5] = free;
        return result;
    }

    /**
     * Missing actionId and typeId default to "00" and "000" after validation. The fee passed on is
     * the amount itself, so chargeCount comes out as 1. Because buildParams always sets type "2",
     * the free fields are always filled and isFree is true.
     */
    public static ChargeInfo getChargeInfo(String cpId, String gameId, String actionId, String typeId, int amount) throws IllegalArgumentException {
        validateArgs(cpId, gameId, actionId, typeId, amount);
        ChargeInfo chargeInfo = new ChargeInfo();
        if (actionId == null) {
            actionId = "00";
        }
        if (typeId == null) {
            typeId = "000";
        }
        String[] resolveChannel = resolveChannel(cpId, gameId, actionId, typeId, amount);
        chargeInfo.chargeNumber = resolveChannel[0];
        chargeInfo.chargeContent = resolveChannel[1];
        chargeInfo.unitPrice = Integer.parseInt(resolveChannel[2]);
        chargeInfo.tipText = resolveChannel[3];
        chargeInfo.chargeCount = amount / chargeInfo.unitPrice;
        if ("2".equals(resolveChannel[4])) {
            chargeInfo.freeNumber = resolveChannel[5];
            chargeInfo.freeContent = chargeInfo.chargeContent;
            chargeInfo.isFree = true;
        }
        return chargeInfo;
    }

    private static boolean isNumeric(String s) {
        try {
            Integer.parseInt(s);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * cpId and gameId must be three characters that parse as integers; actionId, when given, two,
     * and typeId three. The amount must be even and from 2 to 30, so 4 passes while 3 or 32 throw.
     */
    private static void validateArgs(String cpId, String gameId, String actionId, String typeId, int amount) throws IllegalArgumentException {
        if (cpId == null || gameId == null || cpId.length() != 3 || gameId.length() != 3 || !isNumeric(cpId) || !isNumeric(gameId)) {
            throw new IllegalArgumentException("无效厂商、游戏ID！");
        }
        if (actionId != null && (actionId.length() != 2 || !isNumeric(actionId))) {
            throw new IllegalArgumentException("无效动作ID！");
        }
        if (typeId != null && (typeId.length() != 3 || !isNumeric(typeId))) {
            throw new IllegalArgumentException("无效机型ID！");
        }
        if (amount <= 0 || amount > 30) {
            throw new IllegalArgumentException("无效计费金额！");
        } else if (amount % 2 != 0) {
            throw new IllegalArgumentException("无效计费金额！");
        }
    }

    /**
     * Reads the resource in 512-byte chunks as UTF-8 and turns carriage returns into spaces, so
     * getConfigValue can split lines on '\n' alone and trim the leftover space.
     */
    private static String loadConfigText() throws IOException {
        StringBuffer stringBuffer = new StringBuffer();
        InputStream inputStream = null;
        try {
            inputStream = new Object().getClass().getResourceAsStream("/dcn.bin");
            byte[] chunk = new byte[512];
            int read = 0;
            while (true) {
                read = inputStream.read(chunk);
                if (read <= 0) {
                    break;
                }
                stringBuffer.append(new String(chunk, 0, read, "UTF-8"));
            }
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
        }
        return stringBuffer.toString().replace('\r', ' ');
    }

    // Looks up a "key:value" line; only lines terminated by a newline are scanned
    private static String getConfigValue(String text, String key) {
        int indexOf = text.indexOf("\n");
        int i = 0;
        String line = null;
        while (indexOf > 0) {
            line = text.substring(i, indexOf).trim();
            // startsWith matches prefixes, so the first line beginning with the key wins. The
            // value is everything after the first colon, and null means no line matched.
            if (line.startsWith(key)) {
                return line.substring(line.indexOf(':') + 1);
            }
            i = indexOf + 1;
            indexOf = text.indexOf("\n", i);
        }
        return null;
    }

    /**
     * Splits on every occurrence of delim and keeps empty fields, so "a;;b;" gives "a", "", "b"
     * and a final "".
     */
    private static String[] splitString(String s, String delim) {
        Vector v = new Vector();
        int len = delim.length();
        int start = 0;
        while (s.indexOf(delim, start) >= start) {
            int end = s.indexOf(delim, start);
            if (end == start) {
                v.addElement("");
            } else {
                v.addElement(s.substring(start, end));
            }
            start = end + len;
        }
        if (start < s.length()) {
            v.addElement(s.substring(start));
        } else {
            v.addElement("");
        }
        String[] result = new String[v.size()];
        v.copyInto(result);
        return result;
    }

    // Drops the last character and shifts digits and upper-case letters back by a fixed offset
    private static String decodeShifted(String encoded) {
        // The input must be non-empty, since its last character is removed unconditionally.
        String substring = encoded.substring(0, encoded.length() - 1);
        byte[] bytes = substring.getBytes();
        byte[] decoded = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            byte b = bytes[i];
            if (b >= 48 && b <= 57) {
                b = (byte) (b <= 50 ? b + 7 : b - 3);
            } else if (b >= 65 && b <= 90) {
                b = (byte) (b <= 67 ? b + 23 : b - 3);
            }
            decoded[i] = b;
        }
        return new String(decoded);
    }

    // Encodes the concatenated ids in base 62, left-padded with '0' to five characters
    private static String buildCodeKey(String cpId, String gameId, String channelId) {
        String result;
        int parseInt = Integer.parseInt(new StringBuffer().append(cpId).append(gameId).append(channelId).toString());
        // 62^5 - 1 = 916132831 is the largest value that fits in five base-62 digits, so the
        // padded key never exceeds five characters.
        if (parseInt > 916132831) {
            throw new IllegalArgumentException(new StringBuffer("cpId:").append(cpId).append("gameId:").append(gameId).append("channelId:").append(channelId).append(", too large! unsupports!@_@").toString());
        }
        byte[] digits = new byte[200];
        int i = 0;
        while (true) {
            int remainder = parseInt % 62;
            byte digit;
            // Remainders 0-9 map to '0'-'9', 10-35 to 'A'-'Z' and 36-61 to 'a'-'z'; digits are
            // produced least significant first.
            if (remainder >= 10 && remainder < 36) {
                digit = (byte) ((remainder - 10) + 65);
            } else if (remainder >= 36 && remainder < 62) {
                digit = (byte) ((remainder - 36) + 97);
            } else {
                digit = (byte) ((remainder - 0) + 48);
            }
            digits[i++] = digit;
            if (parseInt < 62) {
                break;
            }
            parseInt = (parseInt - remainder) / 62;
        }
        // compactBytes turns the digits most significant first and drops the unused zero bytes: 62
        // yields "10", padded to "00010".
        String encoded = new String(compactBytes(digits));
        int padding = 5 - encoded.length();
        if (padding == 0) {
            result = encoded;
        } else {
            StringBuffer stringBuffer = new StringBuffer();
            for (int j = 0; j < padding; j++) {
                stringBuffer.append('0');
            }
            stringBuffer.append(encoded);
            result = stringBuffer.toString();
        }
        return result;
    }

    /**
     * Uses the absolute value of a random int modulo bound to pick an index.
     */
    private static int nextRandomIndex(int bound) {
        int nextInt = central_widget.nextInt();
        if (nextInt < 0) {
            nextInt *= -1;
        }
        return nextInt % bound;
    }

    // Reverses the array and keeps as many trailing bytes as there are positive bytes
    private static byte[] compactBytes(byte[] bytes) {
        // The positive bytes must fill the front of the input, as buildCodeKey writes them, so
        // after reversal the kept tail holds exactly those bytes.
        byte[] reversed = new byte[bytes.length];
        int count = 0;
        int i = 0;
        while (i < bytes.length) {
            byte b = bytes[i];
            if (b > 0) {
                count++;
            }
            reversed[(bytes.length - i) - 1] = b;
            i++;
        }
        byte[] result = new byte[count];
        for (int j = 0; j < count; j++) {
            result[j] = reversed[(reversed.length - count) + j];
        }
        return result;
    }
}

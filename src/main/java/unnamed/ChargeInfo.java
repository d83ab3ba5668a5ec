/*
 * Holds the result of one billing lookup: the charge and free destination numbers, the message
 * content for each, the message count, unit price and prompt text. It prints them as labelled
 * lines.
 */
package unnamed;

public final class ChargeInfo {
    public String freeNumber;
    public String freeContent;
    public String chargeNumber;
    public String chargeContent;
    public int chargeCount;
    public int unitPrice;
    public String tipText;
    public boolean isFree;
    public int stateCode;
    public int retryLimit;
    public long timestamp;

    /**
     * Every String field starts empty rather than null, so toString never prints "null" for an
     * unset field; the numeric and boolean fields keep their Java defaults.
     */
    public ChargeInfo() {
        this.freeNumber = "";
        this.freeContent = "";
        this.chargeNumber = "";
        this.chargeContent = "";
        this.tipText = "";
        this.stateCode = 0;
        this.retryLimit = 0;
    }

    public final String toString() {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(new StringBuffer("免费号码:").append(this.freeNumber).append("\n").toString());
        stringBuffer.append(new StringBuffer("免费内容:").append(this.freeContent).append("\n").toString());
        stringBuffer.append(new StringBuffer("收费号码:").append(this.chargeNumber).append("\n").toString());
        stringBuffer.append(new StringBuffer("收费内容:").append(this.chargeContent).append("\n").toString());
        stringBuffer.append(new StringBuffer("收费条数:").append(this.chargeCount).append("\n").toString());
        stringBuffer.append(new StringBuffer("收费单价:").append(this.unitPrice).append("\n").toString());
        // The prompt line ends with an extra blank line, so successive dumps stay visually
        // separated.
        stringBuffer.append(new StringBuffer("收费提示语:").append(this.tipText).append("\n\n").toString());
        return stringBuffer.toString();
    }
}

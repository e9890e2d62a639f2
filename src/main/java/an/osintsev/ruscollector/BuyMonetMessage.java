/*
 * Plain data holder with a country, user name, email, photo, comment, float price, user id and
 * quality, plus a creation time. The full constructor stamps messageTime with the current time in
 * milliseconds since the epoch. The empty constructor leaves every field at its default for the
 * setters to fill.
 */
package an.osintsev.ruscollector;

import java.util.Date;

public class BuyMonetMessage {
    private String messageCountry;
    private String messageUser;
    /**
     * Has a getter but no setter, so only the full constructor can fill it.
     */
    private String messageEmail;
    private String messageFoto;
    private String messageComment;
    private float messagePrice;
    private long messageTime;
    private String messageUid;
    private int	qulity;

    public BuyMonetMessage(String messageCountry, String messageUser, String messageEmail, String messageFoto,
                           String messageComment, float messagePrice, String messageUid, int qulity) {
        this.messageCountry = messageCountry;
        this.messageUser = messageUser;
        this.messageEmail = messageEmail;
        this.messageFoto = messageFoto;
        this.messageComment = messageComment;
        this.messagePrice = messagePrice;
        // Wall-clock time read from the device at construction, not from any argument;
        // setMessageTime can replace it later.
        this.messageTime = new Date().getTime();
        this.messageUid = messageUid;
        this.qulity = qulity;
    }

    /**
     * Strings stay null and price, time and quality stay 0, and messageEmail stays null for good
     * because it has no setter.
     */
    public BuyMonetMessage() {

    }

    public String getmessageCountry() {
        return messageCountry;
    }

    public void setmessageCountry(String messageCountry) {
        this.messageCountry = messageCountry;
    }

    public float getmessagePrice() {
        return messagePrice;
    }

    public void setmessagePrice(float messagePrice) {
        this.messagePrice = messagePrice;
    }

    public String getmessageComment() {
        return messageComment;
    }

    public void setmessageComment(String messageComment) {
        this.messageComment = messageComment;
    }

    public String getMessageUser() {
        return messageUser;
    }

    public void setMessageUser(String messageUser) {
        this.messageUser = messageUser;
    }

    public String getMessageEmail() {
        return messageEmail;
    }

    public void setMessageFoto(String messageFoto) {

        this.messageFoto = messageFoto;
    }

    public String getMessageFoto() {
        return messageFoto;
    }

    public long getMessageTime() {
        return messageTime;
    }

    public void setMessageTime(long messageTime) {
        this.messageTime = messageTime;
    }

    public void setmessageUid(String messageUid) {
        this.messageUid = messageUid;
    }

    public String getmessageUid() {
        return messageUid;
    }

    public int getMessageQulity() {
        return qulity;
    }

    public void setMessageQulity(int qulity) {
        this.qulity = qulity;
    }

}

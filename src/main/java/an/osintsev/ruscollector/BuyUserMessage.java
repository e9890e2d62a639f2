/*
 * Plain data holder for a coin entry: the coin record id, name, mint year, section, picture,
 * description, price, owner email and quality, plus a creation time. The full constructor stamps
 * messageTime with the current wall-clock time in milliseconds since the epoch. Every field has
 * both a getter and a setter, so any value, the time included, can be replaced after construction.
 */
package an.osintsev.ruscollector;

import java.util.Date;

public class BuyUserMessage {

    private String messageNameMonet;            // Наименование позиции
    private String messageYearMint;             // Год минцовки
    private String messageRazdel;               // Раздел
    private String messagePic;                  // Картинка монеты
    private String messageComment;              // Описание монеты
    private float messagePrice;                 // цена монеты
    private long messageTime;                   // дата создания
    private String messageEmail;                // e-mail пользователя
    private int	qulity;                         // Сохранность монеты

    private int idmonet;										// id записи монеты

    /**
     * The argument order differs from the field order: idmonet comes first, messageEmail after the
     * price and qulity last, and callers must pass them in exactly this order.
     */
    public BuyUserMessage(int idmonet, String messageNameMonet, String messageYearMint, String messageRazdel,
                          String messagePic, String messageComment, float messagePrice, String messageEmail,
                          int qulity) {

        this.idmonet = idmonet;
        this.messageNameMonet = messageNameMonet;
        this.messageYearMint = messageYearMint;
        this.messageRazdel = messageRazdel;
        this.messagePic = messagePic;
        this.messageComment = messageComment;
        this.messagePrice = messagePrice;
        // The time comes from the device clock when the object is built, not from an argument.
        this.messageTime = new Date().getTime();
        this.messageEmail = messageEmail;
        this.qulity = qulity;

    }

    /**
     * Leaves the strings null and idmonet, price, time and quality at 0 until the setters fill
     * them.
     */
    public BuyUserMessage() {

    }

    public String getmessageNameMonet() {
        return messageNameMonet;
    }

    public void setmessageNameMonet(String messageNameMonet) {
        this.messageNameMonet = messageNameMonet;
    }

    public String getMessageYearMint() {

        return messageYearMint;

    }

    public void setmessageYearMint(String messageYearMint) {

        this.messageYearMint = messageYearMint;

    }

    public String getmessageRazdel() {
        return messageRazdel;
    }

    public void setmessageRazdel(String messageRazdel) {
        this.messageRazdel = messageRazdel;
    }

    public void setmessagePic(String messagePic) {

        this.messagePic = messagePic;

    }

    public String getmessagePic() {
        return messagePic;
    }

    public long getMessageTime() {
        return messageTime;
    }

    public void setMessageTime(long messageTime) {
        this.messageTime = messageTime;
    }

    public String getmessageEmail() {
        return messageEmail;
    }

    public void setmessageEmail(String messageEmail) {

        this.messageEmail = messageEmail;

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

    public int getidMonet() {
        return idmonet;
    }

    public void setidMonet(int idmonet) {
        this.idmonet = idmonet;
    }

    public int getMessageQulity() {
        return qulity;
    }

    public void setMessageQulity(int qulity) {
        this.qulity = qulity;
    }

}

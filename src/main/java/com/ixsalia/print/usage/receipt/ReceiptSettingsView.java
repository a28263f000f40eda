/*
 * Declares what a receipt settings screen must accept: one setter per print option, a switch for
 * the print button, and printReceipt, which takes the content to print together with a copy count.
 */
package com.ixsalia.print.usage.receipt;

import com.ixsalia.print.model.PrintContent;

public interface ReceiptSettingsView {

    void setWidth(int width);

    void setCopies(int copies);

    void setTopLines(int topLineCount);

    void setBottomLines(int bottomLineCount);

    void setLogo(int logo_type);

    void setLogoContent(int logo_type, String content);

    void setHeader(String headerText);

    void setTitleFontSize(int titleSize);

    void setProductFontSize(int productSize);

    void setQrCodeType(int qrCodeType);

    void setDelay(int delayTime);

    void setFooter(String footerText);

    void setPrintButtonEnabled(boolean enable);

    void printReceipt(PrintContent printContent, int copies);

}

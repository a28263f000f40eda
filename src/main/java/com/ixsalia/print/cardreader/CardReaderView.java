/*
 * Screen operations CardReaderController drives for one bound reader: connection, labels, mode,
 * usage and card number.
 */
package com.ixsalia.print.cardreader;

public interface CardReaderView {

	public void setConnected(boolean connected);

	public void showCode(String code);

	public void setUsage(CardUsage cardUsage);

	public void exit();

	public void showNoCode();

	public void setName(String name);

	public void setType(int type);

	public void setMode(int mode);

}

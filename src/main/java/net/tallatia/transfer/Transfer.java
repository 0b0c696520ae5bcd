/*
 * Starts the recharge sender loop on a background thread named TrxSender, then returns.
 */
package net.tallatia.transfer;

public class Transfer {
	public Transfer() {

	}

	public static void main(String[] args) throws Throwable {
		TrxSender trxSender = new TrxSender();
		Thread sender = new Thread(trxSender);
		sender.setName("TrxSender");
		sender.start();
	}
}

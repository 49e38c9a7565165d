package com.torrotix.devilfish.services.command;

/**
 * Any remote admin message with an Command will have a receipt returned.
 * The agent that sends the message can implement this interface if he
 * wishes to receive a callback with the receipt. Then, when the command
 * is complete, he can request the result.
 */
public interface CommandReceiptCallback {


    /**
     * Called when a receipt is received. You can not block on
     * this method or you will stall the communication with
     * the agent!
     *
     * @param receipt Command receipt.
     */
    public void receiptReceived(CommandReceipt receipt);
}

/*
 * Stand-in for the vendor's reader/printer SDK (stubs/sdk): the bridge to the handheld's hardware,
 * here a plain device that lets the SDK classes run.
 *
 * Printer: its paper is the file named by the setting rscja.printer.paper (printer-paper.bin in
 * the temporary folder when unset), which receives every byte sent but the status query
 * {0x10, 0x04, 0x05}; that query is answered with the status byte of the setting
 * rscja.printer.status (0, normal, when unset). The baud-rate command (1D 28 45 .. 0B 01 digits)
 * switches the printer's rate, and the port opens only at the printer's rate.
 *
 * Card reader: a transit card is in the field while the setting rscja.card.balance holds its
 * balance in cents; a payment lowers that setting. The card's number and expiry are its own.
 */
package com.rscja.deviceapi;

import com.rscja.utility.StringUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.zip.CRC32;

public class DeviceAPI {

    public static final String PAPER_SETTING = "rscja.printer.paper";
    public static final String PRINTER_STATUS_SETTING = "rscja.printer.status";
    public static final String CARD_BALANCE_SETTING = "rscja.card.balance";

    private static final byte[] STATUS_QUERY = {0x10, 0x04, 0x05};
    private static final byte[] BAUD_RATE_COMMAND = {0x1D, 0x28, 0x45};
    private static final int DEFAULT_PRINTER_BAUDRATE = 9600;
    private static final int CARD_NUMBER = 1234567890;
    private static final String CARD_ISSUED = "20260101";
    private static final String CARD_EXPIRY = "20301231";
    private static final byte[] POS_ID = {0x01, 0x02, 0x03, 0x04, 0x05, 0x06};
    private static final byte[] PSAM_ID = {0x10, 0x00, 0x00, 0x00, 0x00, 0x00, 0x42};
    private static final int NOT_OPEN = -1;
    private static final int NO_CARD = -3;
    private static final int INVALID_CARD = -72;
    private static final int LOW_BALANCE = -70;

    private static DeviceAPI single;

    private int printerBaudrate = DEFAULT_PRINTER_BAUDRATE;
    private boolean printerOpen;
    private final ArrayDeque<Byte> printerReplies = new ArrayDeque<>();
    private String cardUart;
    private String lastUse = CARD_ISSUED;
    private int dealCount;
    private byte[] lastDeal;

    public static synchronized DeviceAPI getInstance() {
        if (single == null) {
            single = new DeviceAPI();
        }
        return single;
    }

    public synchronized int PrinterInit(String device, String uart, int baudrate) {
        return PrinterSerialPortOpen(device, uart, baudrate);
    }

    public synchronized int PrinterSerialPortOpen(String device, String uart, int baudrate) {
        printerOpen = baudrate == printerBaudrate;
        printerReplies.clear();
        return printerOpen ? 0 : -1;
    }

    /**
     * Closes the port; the printer loses power with it and starts again at its default rate.
     */
    public synchronized int PrinterFree(String device) {
        if (!printerOpen) {
            return -1;
        }
        printerOpen = false;
        printerBaudrate = DEFAULT_PRINTER_BAUDRATE;
        return 0;
    }

    public synchronized int PrinterSend(byte[] data, int length) {
        if (!printerOpen) {
            return -1;
        }
        byte[] sent = Arrays.copyOf(data, length);
        if (Arrays.equals(sent, STATUS_QUERY)) {
            printerReplies.add((byte) Integer.parseInt(System.getProperty(PRINTER_STATUS_SETTING, "0")));
            return length;
        }
        if (length > 7 && Arrays.equals(Arrays.copyOf(sent, 3), BAUD_RATE_COMMAND) && sent[5] == 0x0B && sent[6] == 0x01) {
            printerBaudrate = Integer.parseInt(new String(sent, 7, length - 7));
        }
        File paper = new File(System.getProperty(PAPER_SETTING, new File(System.getProperty("java.io.tmpdir"), "printer-paper.bin").getPath()));
        try (FileOutputStream out = new FileOutputStream(paper, true)) {
            out.write(sent);
        } catch (IOException e) {
            return -1;
        }
        return length;
    }

    public synchronized int PrinterReceive(byte[] out, int length) {
        if (!printerOpen) {
            return -1;
        }
        int n = 0;
        while (n < length && !printerReplies.isEmpty()) {
            out[n++] = printerReplies.poll();
        }
        return n;
    }

    public synchronized int PrinterSendAndReceive(byte[] data, int length, byte[] out, int outLength) {
        int sent = PrinterSend(data, length);
        return sent < 0 ? sent : PrinterReceive(out, outLength);
    }

    public synchronized int setBYLUart(String device, String uart, int baudrate) {
        cardUart = uart;
        return 0;
    }

    /**
     * Status 0, a purse byte, the balance in cents (4 bytes), the last-use date and the expiry
     * (4 BCD bytes each); a status alone when no card answers.
     */
    public synchronized byte[] CardBalance() {
        Long balance = cardBalance();
        if (balance == null) {
            return new byte[]{NO_CARD};
        }
        return ByteBuffer.allocate(14).put((byte) 0).put((byte) 1).putInt(balance.intValue())
                .put(StringUtility.hexString2Bytes(lastUse)).put(StringUtility.hexString2Bytes(CARD_EXPIRY)).array();
    }

    /**
     * Takes money (4 chars, one byte each, big-endian cents) from the card and gives the 58-byte
     * transaction record that CardWithBYL.Consume reads, or a status alone: no card, or -70 when
     * the balance is too low.
     */
    public synchronized byte[] CardConsume(byte[] time, char[] money, String logPath, int log) {
        Long balance = cardBalance();
        if (balance == null) {
            return new byte[]{NO_CARD};
        }
        long amount = StringUtility.byteArrayTolong(toBytes(money, money.length));
        if (amount > balance) {
            return new byte[]{LOW_BALANCE};
        }
        System.setProperty(CARD_BALANCE_SETTING, String.valueOf(balance - amount));
        lastUse = StringUtility.bytes2HexString(time).substring(0, 8);
        dealCount++;
        ByteBuffer record = ByteBuffer.allocate(58).put((byte) 0).put((byte) 56)
                .put(Arrays.copyOf(time, 7)).put(POS_ID).put(PSAM_ID, 0, 4)
                .put(cardBytes()).putShort((short) dealCount).put(new byte[]{0x21, 0x00})
                .putInt(balance.intValue()).putInt((int) amount).put((byte) 0x06);
        CRC32 crc = new CRC32();
        crc.update(record.array(), 0, record.position());
        record.putInt((int) crc.getValue()).put(new byte[]{0x01, 0x00}).put((byte) 0x02)
                .put(StringUtility.hexString2Bytes(CARD_ISSUED)).put(StringUtility.hexString2Bytes(CARD_EXPIRY)).put((byte) 0x01).put((byte) 0x00).put((byte) 0x01);
        lastDeal = record.array();
        return lastDeal;
    }

    /**
     * Confirms the last payment of the card in the field: status 0, a length and the deal number
     * (2 bytes) with its TAC (4 bytes); -72 for another card or deal.
     */
    public synchronized byte[] CardConsumeConfirm(byte[] time, char[] dealnum, char[] cardnum) {
        if (lastDeal == null || cardBalance() == null) {
            return new byte[]{INVALID_CARD};
        }
        byte[] deal = Arrays.copyOfRange(lastDeal, 27, 29);
        byte[] card = Arrays.copyOfRange(lastDeal, 19, 27);
        if (!Arrays.equals(deal, toBytes(dealnum, 2)) || !Arrays.equals(card, toBytes(cardnum, 8))) {
            return new byte[]{INVALID_CARD};
        }
        return ByteBuffer.allocate(8).put((byte) 0).put((byte) 6).put(deal)
                .put(Arrays.copyOfRange(lastDeal, 40, 44)).array();
    }

    public synchronized byte[] getPsamId() {
        if (cardUart == null) {
            return new byte[]{NOT_OPEN};
        }
        return ByteBuffer.allocate(9).put((byte) 0).put((byte) PSAM_ID.length).put(PSAM_ID).array();
    }

    /**
     * Clears the reader's record of the last payment; a confirmation after it is refused.
     */
    public synchronized void CleanVar() {
        lastDeal = null;
    }

    private Long cardBalance() {
        return cardUart == null ? null : Long.getLong(CARD_BALANCE_SETTING);
    }

    private static byte[] cardBytes() {
        return ByteBuffer.allocate(8).putInt(0x31000000).putInt(CARD_NUMBER).array();
    }

    private static byte[] toBytes(char[] chars, int length) {
        byte[] bytes = new byte[Math.min(chars.length, length)];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) chars[i];
        }
        return bytes;
    }
}

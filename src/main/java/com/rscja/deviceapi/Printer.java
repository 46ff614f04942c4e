/*
 * Drives a serial receipt printer through native DeviceAPI calls. It turns text, bitmaps, barcodes
 * and settings into command byte frames that all go out through send. getInstance must come first,
 * then init, which sets the printer and the port to 115200 baud, powers on and starts a polling
 * thread; free stops that thread and powers off. While polling is enabled (isMsg), the thread
 * reads a GPIO busy flag through a shell and queries a status byte, keeping the shared static
 * flags isLeisure and isLackofpaper up to date for bitmap printing. It also posts PrinterStatus
 * values through the handler to the registered callback. The raw sendData, receiveData and
 * sendAndReceiveData calls refuse to run while polling is enabled, so their traffic never mixes
 * with the poll frames on the same port.
 */
package com.rscja.deviceapi;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.deviceapi.exception.PrinterBarcodeInvalidException;
import com.rscja.utility.StringUtility;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

public class Printer extends Device {

    private final static String TAG = StringUtility.TAG + Printer.class.getSimpleName();
    /**
     * The one shared instance, created lazily by getInstance and never reset in this class.
     */
    private static Printer single = null;


    /**
     * Values passed to the callback: NORMAL and the eight fault values come from the status byte
     * in sendPriterStatus, and UNLEISURED and LEISURE come from the GPIO busy polling in
     * MeesageThread.
     */
    public enum PrinterStatus {
        NORMAL,
        OVERPRESSURE,
        LACKOFPAPER,
        OVERHEATING,
        PRESSUREAXISOPEN,
        PAPERSTUCK,
        SLICINGERROR,
        PAPERFINISH,
        CANCELPAPER,
        UNLEISURED,
        LEISURE
    }


    /**
     * Each constant maps, in declaration order, to a type code from 65 to 74 in print(String,
     * BarcodeType), and each has its own length and character checks there.
     */
    public enum BarcodeType {
        UPC_A,
        UPC_E,
        JAN13_EAN13,
        JAN8_EAN8,
        CODE39,
        ITF_Interleaved_2_of_5,
        CODABAR_NW_7,
        CODE93,
        CODE128,
        UCC_EAN128,
    }


    /**
     * When true, send and sendAndReceive log every outgoing frame as hex, setBaudRate logs its
     * bytes, and the poller logs each status it reads.
     */
    private boolean isDebug = false;
    /**
     * Counts GPIO reads in a row that showed the printer idle since the last busy read. LEISURE is
     * posted only when it reaches exactly 3, so one idle period gives one message: busy sets 0,
     * and idle reads give 1, 2, then 3, which posts; 4, 5 and later post nothing. Starting at 5
     * means no LEISURE is posted until a busy read has been seen.
     */
    private static int count = 5;
    /**
     * True while the polling thread should query the printer. It is static and volatile so a
     * change made on a caller's thread is seen by the poller on its next check.
     */
    private static volatile boolean isMsg = true;
    /**
     * Cleared as soon as a busy GPIO read is seen and set again after three idle reads; init and
     * free also set it. Bitmap printing checks it before each column.
     */
    private static volatile boolean isLeisure = true;
    /**
     * Mirrors bit 2 of the last status byte; while it is set, bitmap printing clears the printer
     * cache and stops.
     */
    private static volatile boolean isLackofpaper = false;
    /**
     * Keeps both the polling loop and the bitmap band loop running; init sets it and a successful
     * free clears it.
     */
    private static volatile boolean runing = false;
    /**
     * Receives status values on the handler's thread; while it is null, messages are dropped in
     * handleMessage.
     */
    private PrinterStatusCallBack msgCallBack = null;

    /**
     * Supplies the device name, UART and starting baud rate used by init and free.
     */
    protected DeviceConfiguration config = null;

    /**
     * Any ConfigurationException thrown while building the printer configuration propagates to
     * getInstance.
     */
    protected Printer() throws ConfigurationException {
        config = DeviceConfiguration.builderPrinterConfiguration();
    }

    /**
     * Lazily creates the shared instance. The thread that makes the first call also fixes the
     * Looper the handler is bound to.
     */
    public synchronized static Printer getInstance() throws ConfigurationException {
        if (single == null) {
            synchronized (Printer.class) {
                if (single == null) {
                    single = new Printer();
                }
            }
        }
        return single;
    }

    /**
     * Turns status polling on or off. Turning it off also blocks for 500 ms, which lets a poll
     * cycle already under way finish before the caller starts raw I/O on the port.
     */
    public void setPrinterStatusCallBackEnable(boolean b){
        isMsg = b;
        if(b == false){
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns -1 while polling is enabled; otherwise returns the native read count, which is also
     * -1 for a null or empty buffer. sendData and sendAndReceiveData below follow the same rule.
     */
    public int receiveData(byte[] outData) {
        if(isMsg){
            return -1;
        }
        return receive(outData);
    }

    public int sendData(byte[] sendData) {
        if(isMsg){
            return -1;
        }
        return send(sendData);
    }

    public int sendAndReceiveData(byte[] sendData, byte[] outData) {
        if(isMsg){
            return -1;
        }
        return sendAndReceive(sendData, outData);
    }

    /**
     * Can be set before or after init; only status values handled after it is set reach the new
     * callback.
     */
    public void setPrinterStatusCallBack(PrinterStatusCallBack callBack) {
        this.msgCallBack = callBack;
    }

    /**
     * Returns true only when the native init succeeds and the port reopens at 115200. Call free
     * before calling init again, because each success starts another polling thread.
     */
    public synchronized boolean init() {
        int i = DeviceAPI.getInstance().PrinterInit(config.getDeviceName(), config.getUart(), config.getBaudrate());
        if (i == 0) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // The baud command is sent at the configured rate first, then the port is reopened at
            // 115200. If the order were reversed, the printer and the port would run at different
            // speeds.
            int BaudRate = 115200;
            setBaudRate(BaudRate);
            if (DeviceAPI.getInstance().PrinterSerialPortOpen(config.getDeviceName(), config.getUart(), BaudRate) == -1) {
                return false;
            }

            // Clears any busy state left over from an earlier session, so a new bitmap print is
            // not held up.
            isLeisure = true;
            setPowerOn(true);
            runing = true;
            new MeesageThread().start();
            return true;
        } else {
            Log.e(TAG, "init() err:" + i);
        }
        return false;
    }

    /**
     * Holds the caller's polling setting while free turns polling off for its own duration.
     */
    private static boolean temp = true;

    /**
     * Polling is paused for 200 ms so the poller stops using the port before PrinterFree. On
     * success it stops the thread, waits 500 ms, powers off and restores isMsg. On failure it logs
     * the code, restores isMsg and returns false, and the thread keeps running.
     */
    public synchronized boolean free() {
        temp = isMsg;
        isMsg = false;
        try {
            Thread.sleep(200);
        } catch (Exception e) {

        }
        int i = DeviceAPI.getInstance().PrinterFree(config.getDeviceName());
        if (i == 0) {
            runing = false;
            try {
                Thread.sleep(500);
            } catch (Exception e) {

            }
            setPowerOn(false);
            isLeisure = true;
            isMsg = temp;
            return true;
        } else {
            Log.e(TAG, "free() err:" + i);
        }
        isMsg = temp;
        return false;
    }


    /**
     * Sends the bytes unchanged; null or empty input is logged and ignored, and the send result is
     * dropped.
     */
    public void print(byte[] content) {
        if (content == null || content.length == 0) {
            Log.e(TAG, "print() content is null");
            return;
        }
        send(content);
    }

    /**
     * Encodes the text as GBK.
     */
    public void print(String content) {
        if (content == null || content.length() == 0) {
            Log.e(TAG, "print() content is null");
            return;
        }
        print(content, "gbk");
    }

    /**
     * A null or empty charset name falls back to "gbk". An unsupported name prints the stack trace
     * and sends nothing.
     */
    public void print(String content, String charsetName) {
        if (content == null || content.length() == 0) {
            Log.e(TAG, "print() content is null");
            return;
        }
        if (charsetName == null || charsetName.isEmpty()) {
            charsetName = "gbk";
        }
        try {
            byte[] send = content.getBytes(charsetName);
            send(send);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }


    /**
     * Prints the bitmap in horizontal bands. It silently rejects a null bitmap, any mode other
     * than 0, 1, 32 or 33, and any lineSpac below 100 ms. Modes 32 and 33 use bands 24 rows tall
     * with 3 bytes per column; modes 0 and 1 use bands 8 rows tall with 1 byte per column. Rows
     * below the last full band are dropped: a 384x100 bitmap in mode 33 gives 100/24 = 4 bands
     * covering rows 0 to 95.
     */
    public void print(Bitmap bitmap, int mode, int lineSpac) {

        if (bitmap == null ||
                !(mode == 0 || mode == 1 || mode == 32 || mode == 33)) {
            return;
        }
        if (lineSpac < 100) {
            return;
        }
        // A single carriage-return byte is sent before the first band.
        byte[] storeWidtn = new byte[]{13};
        send(storeWidtn);
        int dot = 0;
        int width = bitmap.getWidth();
        // Columns past 384 are not printed.
        if (width > 384) {
            width = 384;
        }
        int height = bitmap.getHeight();
        int co = 0, stepByte = 0;

        if (mode == 33 || mode == 32) {
            co = height / 24;
            stepByte = 24;
            dot = 3;
        }

        if (mode == 0 || mode == 1) {
            co = height / 8;
            stepByte = 8;
            dot = 1;
        }

        // The width is split into low and high bytes, so 384 gives 128 and 1.
        byte[] escCmd2 = {0x1b, 0x2A, (byte) mode,
                (byte) (width % 256), (byte) (width / 256)};
        // Sized as the 5 header bytes, then width times bytes per column, then one trailing line
        // feed. Mode 33 at 384 wide gives 1158 bytes, and the same buffer is reused for every
        // band.
        byte[] escData = new byte[5 + width * dot + 1];

        // Clearing runing through free stops printing after the current band.
        for (int n = 0; n < co && runing; n++) {
            int k = 0;
            for (int l = 0; l < escCmd2.length; l++) {
                escData[k++] = escCmd2[l];
            }
            for (int w = 0; w < width; w++) {
                if (!runing) {
                    break;
                }
                // Running out of paper clears the printer cache and abandons the rest of the
                // image. A busy printer is only logged, and the column is still built.
                if (!isLeisure || isLackofpaper) {
                    if (isLackofpaper) {
                        Log.e(TAG, "print(Bitmap bitmap,int mode) ==>终止打印图片! 打印机缺纸!");
                        clearCache();
                        return;
                    }
                    if (isLeisure) {
                        break;
                    }
                    Log.e(TAG, "print(Bitmap bitmap,int mode) ==>打印图片! 打印机忙!");
                }
                // One byte holds 8 vertical pixels. Pixel m of the band sets bit 7 - m%8 of byte
                // m/8, so the top pixel of each group is the high bit; m = 10 in a 24-dot band
                // sets mask 32 in byte 1.
                byte[] bits = new byte[dot];
                for (int m = 0; m < stepByte; m++) {
                    int x = w;
                    int y = n * stepByte + m;
                    byte val = px2Byte(x, y, bitmap);
                    if (val == 1) {
                        int pos = m / 8;
                        // Each bit is added at most once, so the sum equals a bitwise OR. The
                        // compound assignment narrows back to byte, so adding 128 to zero gives
                        // -128, which is still the intended bit pattern.
                        bits[pos] += 128 >> (m % 8);
                    }
                }
                for (int b = 0; b < bits.length; b++) {
                    escData[k++] = bits[b];
                }
            }
            for (int p = 0; p < escCmd2.length; p++) {
                escData[p] = escCmd2[p];
            }
            // A line feed closes each band frame.
            escData[escData.length - 1] = 10;
            send(escData);
            // Pauses lineSpac milliseconds after each band before the next frame is sent.
            try {
                Thread.sleep(lineSpac);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Uses mode 33, the 24-row bands.
     */
    public void print(Bitmap bitmap, int lineSpac) {
        print(bitmap, 33, lineSpac);
    }

    /**
     * Uses mode 33 with a 500 ms pause between bands.
     */
    public void print(Bitmap bitmap) {
        print(bitmap, 33, 500);
    }

    /**
     * Checks the data against the rules for its type, then sends 29, 107, the type code, the
     * length and the data bytes. Null or empty data returns without sending, and a failed check
     * throws before anything is sent. The bytes come from the platform default charset.
     */
    public void print(String barcodeData, BarcodeType barcodeType) throws PrinterBarcodeInvalidException {

        if (barcodeData == null || barcodeData.length() == 0) {
            return;
        }
        int n = 0;
        byte[] data = barcodeData.getBytes();
        int leng = data.length;
        switch (barcodeType) {
            case UPC_A:
                // UPC-A takes exactly 11 decimal characters, UPC-E 6, EAN-13 12 and EAN-8 7.
                if (leng != 11) {
                    throw new PrinterBarcodeInvalidException("Barcode length is invalid!");
                }
                if (!StringUtility.isDecimal(barcodeData)) {
                    throw new PrinterBarcodeInvalidException("Barcode data is invalid!");
                }
                n = 65;
                break;
            case UPC_E:
                if (leng != 6) {
                    throw new PrinterBarcodeInvalidException("Barcode length is invalid!");
                }
                if (!StringUtility.isDecimal(barcodeData)) {
                    throw new PrinterBarcodeInvalidException("Barcode data is invalid!");
                }
                n = 66;
                break;
            case JAN13_EAN13:
                if (leng != 12) {
                    throw new PrinterBarcodeInvalidException("Barcode length is invalid!");
                }
                if (!StringUtility.isDecimal(barcodeData)) {
                    throw new PrinterBarcodeInvalidException("Barcode data is invalid!");
                }
                n = 67;
                break;
            case JAN8_EAN8:
                if (leng != 7) {
                    throw new PrinterBarcodeInvalidException("Barcode length is invalid!");
                }
                if (!StringUtility.isDecimal(barcodeData)) {
                    throw new PrinterBarcodeInvalidException("Barcode data is invalid!");
                }
                n = 68;
                break;
            case CODE39:
                // Accepts only the ASCII digits, the letters A to Z, space, '$', '%', and '*',
                // '+', '-', '.', '/', because the range 42 to 47 leaves out ',' (44).
                for (int i = 0; i < data.length; i++) {
                    int value = data[i];
                    if ((48 <= value && value <= 57)
                            || (65 <= value && value <= 90)
                            || value == 32 || value == 36 || value == 37 || (42 <= value && value <= 47 && value != 44)) {

                    } else {
                        throw new PrinterBarcodeInvalidException("Barcode data is invalid!");
                    }
                }
                n = 69;
                break;
            case ITF_Interleaved_2_of_5:
                // Needs an even number of decimal characters, from 2 to 255.
                if (leng < 2 || leng > 255 || leng % 2 != 0) {
                    throw new PrinterBarcodeInvalidException("Barcode length is invalid!");
                }
                if (!StringUtility.isDecimal(barcodeData)) {
                    throw new PrinterBarcodeInvalidException("Barcode data is invalid!");
                }
                n = 70;
                break;
            case CODABAR_NW_7:
                // Needs 3 to 255 bytes. The first and last byte must be A to D; the bytes between
                // must be digits or one of '-', '.', '/', '$', '+', ':'. For example, "A123B"
                // passes, while "A12" fails on its last byte.
                if (leng < 3 || leng > 255) {
                    throw new PrinterBarcodeInvalidException("Barcode length is invalid!");
                }
                for (int i = 1; i < data.length - 1; i++) {
                    int value = data[i];
                    if (!((48 <= value && value <= 57) || (45 <= value && value <= 47) || value == 36 || value == 43 || value == 58)) {
                        throw new PrinterBarcodeInvalidException("Barcode data is invalid!");
                    }
                }
                if ((data[0] < 65 || data[0] > 68) || (data[data.length - 1] < 65 || data[data.length - 1] > 68)) {
                    throw new PrinterBarcodeInvalidException("Barcode data is invalid!");
                }
                n = 71;
                break;
            case CODE93:
                if (leng < 1 || leng > 255) {
                    throw new PrinterBarcodeInvalidException("Barcode length is invalid!");
                }
                for (int i = 0; i < data.length; i++) {

                    // Java bytes are signed, so every byte outside ASCII is negative and fails
                    // this test.
                    if (data[i] >= 0 && data[i] <= 127) {
                    } else {
                        throw new PrinterBarcodeInvalidException("Barcode data is invalid!");
                    }
                }
                n = 72;
                break;
            case CODE128:
                if (leng < 1 || leng > 255) {
                    throw new PrinterBarcodeInvalidException("Barcode length is invalid!");
                }
                for (int i = 0; i < data.length; i++) {
                    // Masking makes the byte unsigned, so the values 193 to 196 can pass along
                    // with ASCII.
                    int value = data[i] & 0x00ff;
                    if ((value >= 0 && value <= 127) || (value >= 193 && value <= 196)) {
                    } else {
                        throw new PrinterBarcodeInvalidException("Barcode data is invalid!");
                    }
                }
                n = 73;
                break;
            case UCC_EAN128:
                if (leng < 1 || leng > 255) {
                    throw new PrinterBarcodeInvalidException("Barcode length is invalid!");
                }
                for (int i = 0; i < data.length; i++) {
                    int value = data[i] & 0x00ff;
                    if ((value >= 0 && value <= 127) || (value >= 193 && value <= 196)) {
                    } else {
                        throw new PrinterBarcodeInvalidException("Barcode data is invalid!");
                    }
                }
                n = 74;
                break;
        }

        // A 4-byte header comes before the data, and the length goes in cmd[3].
        byte[] cmd = new byte[leng + 4];
        cmd[0] = 29;
        cmd[1] = 107;
        cmd[2] = (byte) n;
        cmd[3] = (byte) leng;

        for (int i = 0; i < leng; i++) {
            cmd[i + 4] = data[i];
        }
        send(cmd);
    }

    /**
     * Out-of-range values are ignored without a message. The non-short-circuit | tests both
     * comparisons but gives the same result as ||; the setters below do the same.
     */
    public void setFeedRow(int row) {
        if (row < 0 | row > 255) {
            return;
        }
        byte[] cmd = {0x1b, 0x64, (byte) row};
        send(cmd);
    }

    /**
     * Accepts 0 to 255.
     */
    public void setPrintRowSpacing(int spacing) {
        if (spacing < 0 | spacing > 255) {
            return;
        }
        byte cmdSpeed[] = {0x1B, 0x33, (byte) spacing};
        send(cmdSpeed);
    }

    /**
     * Left margin, accepted from 0 to 47.
     */
    public void setPrintLeftMargin(int topReckon) {
        if (topReckon < 0 | topReckon > 47) {
            return;
        }
        byte cmdSpeed[] = {0x1B, 0x6C, (byte) topReckon};
        send(cmdSpeed);
    }

    /**
     * Right margin, same 0 to 47 range.
     */
    public void setPrintRightMargin(int topReckon) {
        if (topReckon < 0 | topReckon > 47) {
            return;
        }
        byte cmdSpeed[] = {0x1B, 0x51, (byte) topReckon};
        send(cmdSpeed);
    }

    /**
     * Each flag becomes one bit of a single style byte. For example, bold plus underline gives the
     * string "10001000", which is 0x88.
     */
    public void setPrintCharacterStyle(boolean italic, boolean frame, boolean bold, boolean doubleWidth, boolean doubleHigh, boolean white, boolean underline) {
        int Italics = 0, Frame = 0, Bold = 0, height = 0, width = 0, White = 0, Underline = 0;
        if (italic) {
            Italics = 1;
        }
        if (frame) {
            Frame = 1;
        }
        if (bold) {
            Bold = 1;
        }
        if (doubleHigh) {
            height = 1;
        }
        if (doubleWidth) {
            width = 1;
        }
        if (white) {
            White = 1;
        }
        if (underline) {
            Underline = 1;
        }

        // Style bits, most significant first, lowest bit unused
        byte sytle = StringUtility.BitToByte("" + Underline + White + width + height + Bold + Frame + Italics + "0");

        byte[] cmdSpeed = new byte[]{0x1B, 0x21, sytle};
        send(cmdSpeed);
    }

    /**
     * Accepts speeds 0, 1 or 2.
     */
    public void setPrintSpeed(int speed) {
        if (speed < 0 | speed > 2) {
            return;
        }
        byte cmdSpeed[] = {0x1c, 0x73, (byte) speed};
        send(cmdSpeed);
    }

    /**
     * Accepts gray levels 1 to 8.
     */
    public void setPrintGrayLevel(int gray) {
        if (gray < 1 | gray > 8) {
            return;
        }
        byte cmdSpeed[] = {0x1B, 0x6D, (byte) gray};
        send(cmdSpeed);
    }

    /**
     * Sends the reset frame, then blocks the caller for 800 ms before any further command can be
     * sent.
     */
    public void restoreDefault() {
        byte[] cmd = new byte[]{0x1b, 0x40};
        send(cmd);
        try {
            Thread.sleep(800);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a fixed ten-byte frame, then blocks for 1 s. Bitmap printing also calls it when paper
     * runs out.
     */
    public void clearCache() {
        {
            byte[] cmd = new byte[]{0x10, 0x14, 0x08, 0x01,
                    0x03, 0x14, 0x01, 0x06, 0x02, 0x08};
            send(cmd);
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Height accepted from 1 to 255.
     */
    public void setBarcodeHeight(int barcodeHeight) {
        if (barcodeHeight < 1 | barcodeHeight > 255) {
            return;
        }
        byte cmdBarcodeHeight[] = {0x1D, 0x68, (byte) barcodeHeight};
        send(cmdBarcodeHeight);
    }

    /**
     * Module width accepted from 1 to 6.
     */
    public void setBarcodeWidth(int width) {
        if (width < 1 | width > 6) {
            return;
        }
        byte cmdBarcodeWidth[] = {0x1D, 0x77, (byte) width};
        send(cmdBarcodeWidth);
    }

    /**
     * The value is sent as its ASCII digit character rather than as a raw number, so 2 goes out as
     * 50.
     */
    public void setBarcodeHRI(int barcodeHRI) {
        if (barcodeHRI < 0 | barcodeHRI > 3) {
            return;
        }
        byte cmdHRI[] = {0x1D, 0x48, String.valueOf(barcodeHRI).getBytes()[0]};
        send(cmdHRI);
    }

    /**
     * Only 0x30 and 0x31 are accepted; anything else sends nothing. The rest of the frame is
     * fixed.
     */
    private void setFlowControl(int m) {
        if (m != 0x30 && m != 0x31) {
            return;
        }
        byte[] cmd = new byte[8];
        cmd[0] = 0x1D;
        cmd[1] = 0x28;
        cmd[2] = 0x45;
        cmd[3] = 0x03;
        cmd[4] = 0x00;
        cmd[5] = 0x0B;
        cmd[6] = 0x03;
        cmd[7] = (byte) m;
        send(cmd);
    }

    /**
     * Sends the rate as ASCII digits after a 7-byte header. The low length byte is the digit count
     * plus 2, and the high byte stays 0 because len[1] is never set. For 115200 that is 6 digits,
     * a low length of 8 and a 13-byte frame, followed by a 200 ms wait.
     */
    private void setBaudRate(int baudRate) {
        int tempLen = String.valueOf(baudRate).length();
        byte[] len = new byte[2];

        len[0] = (byte) (tempLen + 2);

        char[] buc = String.valueOf(baudRate).toCharArray();
        byte[] cmdBaudRate = new byte[6 + 1 + buc.length];

        cmdBaudRate[0] = 0x1D;
        cmdBaudRate[1] = 0x28;
        cmdBaudRate[2] = 0x45;
        cmdBaudRate[3] = len[0];
        cmdBaudRate[4] = len[1];
        cmdBaudRate[5] = 0X0B;
        cmdBaudRate[6] = 0x01;
        for (int k = 0; k < buc.length; k++) {
            cmdBaudRate[7 + k] = (byte) buc[k];
        }
        if (isDebug) {
            for (int k = 0; k < cmdBaudRate.length; k++) {
                Log.e(TAG, "cmdBaudRate[" + k + "]=" + cmdBaudRate[k]);
            }
        }
        send(cmdBaudRate);
        try {
            Thread.sleep(200);
        } catch (Exception e) {
        }
    }

    /**
     * Returns -1 for a null or empty buffer; otherwise returns the native read count.
     */
    private int receive(byte[] outData) {
        int leng = -1;
        if (outData != null && outData.length > 0) {
            leng = DeviceAPI.getInstance().PrinterReceive(outData, outData.length);
        }
        return leng;
    }

    /**
     * Every printing method sends through this one path. It returns -1 for null or empty input,
     * otherwise the native result, which the public print methods ignore.
     */
    private int send(byte[] sendData) {
        int leng = -1;
        if (sendData != null && sendData.length > 0) {
            if (isDebug) {
                StringBuilder sb = new StringBuilder();
                sb.append("send==>   ");
                try {
                    for (int i = 0; i < sendData.length; i++) {

                        // The mask stops sign extension, so the byte -1 logs as "FF" rather than
                        // eight hex digits.
                        String hex = Integer.toHexString(sendData[i] & 0xFF);
                        if (hex.length() == 1) {
                            hex = '0' + hex;
                        }
                        sb.append(hex.toUpperCase());
                        sb.append(" ");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.d(TAG, sb.toString());
            }
            leng = DeviceAPI.getInstance().PrinterSend(sendData, sendData.length);
        }
        return leng;
    }


    /**
     * Runs only when both buffers are non-null and non-empty; otherwise it returns -1.
     */
    private int sendAndReceive(byte[] sendData, byte[] outData) {
        int leng = -1;
        if (sendData != null && sendData.length > 0 && outData != null && outData.length > 0) {
            if (isDebug) {
                StringBuilder sb = new StringBuilder();
                sb.append("sendAndReceive==>   ");
                try {
                    for (int i = 0; i < sendData.length; i++) {

                        String hex = Integer.toHexString(sendData[i] & 0xFF);
                        if (hex.length() == 1) {
                            hex = '0' + hex;
                        }
                        sb.append(hex.toUpperCase());
                        sb.append(" ");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.d(TAG, sb.toString());
            }
            leng = DeviceAPI.getInstance().PrinterSendAndReceive(sendData, sendData.length, outData, outData.length);
        }
        return leng;
    }


    /**
     * Loops until runing is cleared. When polling is off it only sleeps 100 ms per pass. When
     * polling is on, each pass reads the GPIO busy flag, queries the status byte and then sleeps
     * 100 ms.
     */
    private class MeesageThread extends Thread {
        @Override
        public void run() {
            String data = "";
            while (runing) {
                if (isMsg){
                    data = checkBusy();
                    // Values of two characters or fewer are ignored, and only the last two
                    // characters are parsed as one hex byte.
                    if (data != null && data.length() > 2) {
                        int leng = data.length();
                        String status = data.substring(leng - 2, leng);
                        // For example, a value ending in "04" gives d = 4, which has bit 2 set, so
                        // the printer is taken as busy.
                        int d = StringUtility.hexString2Bytes(status)[0];
                        // Bit 2 of the GPIO value signals a busy printer
                        if (((d >> 2) & 1) == 1) {
                            if(isDebug) {
                                Log.d(TAG, "打印机状态忙: data" + data + " count=" + count + "  isLeisure=false");
                            }
                            Message msg = Message.obtain();
                            msg.obj = PrinterStatus.UNLEISURED;
                            // UNLEISURED is posted on every busy read, not just the first.
                            handler.sendMessage(msg);

                            isLeisure = false;
                            count = 0;
                        } else {
                            if(isDebug) {
                                Log.d(TAG, "打印机状态闲: data" + data + " count=" + count + "  isLeisure=false");
                            }
                            count++;
                            if (count == 3) {
                                isLeisure = true;
                                Message msg = Message.obtain();
                                msg.obj = PrinterStatus.LEISURE;
                                handler.sendMessage(msg);
                            }
                        }
                    }
                    // The shell read takes time, and polling may have been turned off meanwhile.
                    // Skipping here keeps the status query off a port the caller now uses.
                    if(!isMsg){
                        continue;
                    }
                    // Ends the thread once free has cleared runing.
                    if(!runing){
                        return;
                    }

                    byte[] status_command = {0x10, 0x04, 0x05};
                    byte[] outjdata = new byte[10];
                    // Only the first reply byte is decoded; a reply of zero length or an error
                    // code is ignored.
                    int len = sendAndReceive(status_command, outjdata);
                    if (len > 0) {
                        sendPriterStatus(outjdata[0]);
                    }
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }else{
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    // Reads the GPIO expander value that carries the printer busy flag
    private String checkBusy() {
        // Returns the first line the shell prints. If the output is empty or an IOException
        // occurs, it returns an empty string. Each call starts and destroys a new shell process.
        String strResult = "";
        OutputStream outputStream = null;
        BufferedReader successResult = null;
        Process process = null;

        String cmd = "cat /sys/bus/platform/drivers/pca953x/gpio_val";

        try {
            process = Runtime.getRuntime().exec("sh");
            outputStream = process.getOutputStream();
            successResult = new BufferedReader(
                    new InputStreamReader(process.getInputStream()));
            if (outputStream != null) {
                outputStream.write(cmd.getBytes());
                outputStream.write("\n".getBytes());
                outputStream.flush();
                // "exit" is written after the read command so the shell terminates once the value
                // is printed, or at once when there is none to print.
                outputStream.write("exit\n".getBytes());
                outputStream.flush();
                String text;
                // Blocks until the shell prints a line or exits.
                text = successResult.readLine();
                if (text != null) {
                    if (text.length() > 0) {
                        strResult = text;
                    }
                }
            }
        } catch (IOException e) {
            Log.d(TAG, "IOException " + e.getMessage());
            e.printStackTrace();
        } finally {
            try {
                if (successResult != null) {
                    successResult.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (Exception e) {
            }
            // Ends the shell and closes its error stream too; each poll starts its own.
            if (process != null) {
                process.destroy();
            }
        }
        return strResult;
    }


    /**
     * Each set bit posts its own message, so one byte can yield several values; 0x05, for example,
     * posts OVERPRESSURE and LACKOFPAPER. For a negative byte, (status >> 7) & 1 is still 1, so
     * sign extension does not change the result.
     */
    private void sendPriterStatus(byte status) {
        if(isDebug) {
            Log.e(TAG, "sendPriterStatus==> status="+status);
        }
        boolean isNORMAL = true;
        if( ((status >> 0) & 1) == 1){
            Message msg = Message.obtain();
            msg.obj = PrinterStatus.OVERPRESSURE;
            handler.sendMessage(msg);
            isNORMAL = false;
        }
        if( ((status >> 1) & 1) == 1){
            Message msg = Message.obtain();
            msg.obj = PrinterStatus.PRESSUREAXISOPEN;
            handler.sendMessage(msg);
            isNORMAL = false;
        }
        if( ((status >> 2) & 1) == 1){
            Message msg = Message.obtain();
            msg.obj = PrinterStatus.LACKOFPAPER;
            handler.sendMessage(msg);
            isNORMAL = false;
            // Bit 2 is the only bit that also changes shared state, and bitmap printing reads that
            // state.
            isLackofpaper = true;
        }else{
            isLackofpaper = false;
        }
        if( ((status >> 3) & 1) == 1){
            Message msg = Message.obtain();
            msg.obj = PrinterStatus.OVERHEATING;
            handler.sendMessage(msg);
            isNORMAL = false;
        }
        if( ((status >> 4) & 1) == 1){
            Message msg = Message.obtain();
            msg.obj = PrinterStatus.PAPERSTUCK;
            handler.sendMessage(msg);
            isNORMAL = false;
        }
        if( ((status >> 5) & 1) == 1){
            Message msg = Message.obtain();
            msg.obj = PrinterStatus.SLICINGERROR;
            handler.sendMessage(msg);
            isNORMAL = false;
        }
        if( ((status >> 6) & 1) == 1){
            Message msg = Message.obtain();
            msg.obj = PrinterStatus.PAPERFINISH;
            handler.sendMessage(msg);
            isNORMAL = false;
        }
        if( ((status >> 7) & 1) == 1){
            Message msg = Message.obtain();
            msg.obj = PrinterStatus.CANCELPAPER;
            handler.sendMessage(msg);
            isNORMAL = false;
        }
        // NORMAL is posted only when no fault bit is set and the busy poller currently reports the
        // printer idle.
        if( isNORMAL && isLeisure){
            Message msg = Message.obtain();
            msg.obj = PrinterStatus.NORMAL;
            handler.sendMessage(msg);
        }
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the Printer.
     * Callbacks run on that thread, and constructing on a thread without a Looper throws.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msgCallBack != null) {
                // Converts the stored enum back by its name.
                PrinterStatus status = PrinterStatus.valueOf(msg.obj.toString());
                msgCallBack.message(status);
            }
        }
    };

    /**
     * Returns 1 for dark pixels, those with a gray value below 128. Alpha is ignored, so a fully
     * transparent pixel 0x00000000 counts as dark, and 0xFF646464 gives gray 100, which is also
     * dark.
     */
    private static byte px2Byte(int x, int y, Bitmap bit) {
        byte b;
        int pixel = bit.getPixel(x, y);
        int red = (pixel & 0x00ff0000) >> 16;
        int green = (pixel & 0x0000ff00) >> 8;
        int blue = pixel & 0x000000ff;
        int gray = RGB2Gray(red, green, blue);
        if (gray < 128) {
            b = 1;
        } else {
            b = 0;
        }
        return b;
    }

    private static int RGB2Gray(int r, int g, int b) {
        // The weights sum to 1 and the cast truncates; pure red (255, 0, 0) gives 76, which is
        // dark, while pure green gives 149, which is light.
        return (int) (0.29900 * r + 0.58700 * g + 0.11400 * b);
    }

    /**
     * message is called on the handler's thread, once for each posted status.
     */
    public interface PrinterStatusCallBack {
        public void message(PrinterStatus status);
    }
}

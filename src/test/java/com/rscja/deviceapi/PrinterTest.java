/*
 * Checks the exact bytes the printer writes, using a temp file named by PAPER_SETTING as the paper
 * and PRINTER_STATUS_SETTING as the status byte the device reports. setUp records the file length
 * after init, so sent() returns only the bytes each test caused. Status callbacks poll the device
 * in the background; the tests wait for a reported status before acting on it. Text, barcodes,
 * bitmaps, settings and raw I/O are each compared byte for byte, and rejected input must write
 * nothing.
 */
package com.rscja.deviceapi;

import static com.syrelin.esealv30.Backend.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.rscja.deviceapi.exception.PrinterBarcodeInvalidException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class PrinterTest {

    /**
     * Sent through the raw I/O calls; its reply there is the status byte taken from the setting.
     */
    private static final byte[] STATUS_QUERY = {0x10, 0x04, 0x05};
    private File paper;
    private Printer printer;
    /**
     * Offset past init's own command, so init's bytes are never counted in sent().
     */
    private int printed;

    @Before
    public void setUp() throws Exception {
        paper = File.createTempFile("paper", ".bin");
        System.setProperty(DeviceAPI.PAPER_SETTING, paper.getPath());
        // The setting is a process-wide property that tearDown leaves set, so it is cleared here
        // to keep one test's status from reaching the next.
        System.clearProperty(DeviceAPI.PRINTER_STATUS_SETTING);
        printer = Printer.getInstance();
        assertTrue(printer.init());
        printed = (int) paper.length();
    }

    @After
    public void tearDown() {
        // Re-enables and clears the callback on the singleton, so a test that turned polling off
        // does not pass that on to the next test.
        printer.setPrinterStatusCallBackEnable(true);
        printer.setPrinterStatusCallBack(null);
        printer.free();
        paper.delete();
    }

    /** The bytes that reached the paper since the printer was opened. */
    private byte[] sent() throws Exception {
        byte[] all = Files.readAllBytes(paper.toPath());
        return Arrays.copyOfRange(all, printed, all.length);
    }

    @Test
    public void initSwitchesTo115200AndStatusByteIsReported() throws Exception {
        byte[] opened = Files.readAllBytes(paper.toPath());
        // Thirteen bytes in all; the length field 8, 0 is little-endian and counts the eight bytes
        // after it: 0x0B, 0x01 and the six digits of "115200".
        byte[] baudRate = {0x1D, 0x28, 0x45, 8, 0, 0x0B, 0x01, '1', '1', '5', '2', '0', '0'};
        assertArrayEquals(baudRate, opened);

        List<Printer.PrinterStatus> statuses = new CopyOnWriteArrayList<>();
        printer.setPrinterStatusCallBack(statuses::add);
        // With no status setting the device reports NORMAL.
        waitFor(() -> statuses.contains(Printer.PrinterStatus.NORMAL));
        // 0x04 | 0x08 = 12; each set bit is reported separately, here as LACKOFPAPER and
        // OVERHEATING.
        System.setProperty(DeviceAPI.PRINTER_STATUS_SETTING, String.valueOf(0x04 | 0x08));
        waitFor(() -> statuses.contains(Printer.PrinterStatus.LACKOFPAPER) && statuses.contains(Printer.PrinterStatus.OVERHEATING));
        // Status polling writes nothing to the paper.
        assertEquals(0, sent().length);

        assertTrue(printer.free());
        // A second free reports false because the printer is already closed; init can then open it
        // again.
        assertFalse(printer.free());
        assertTrue(printer.init());
    }

    @Test
    public void printsTextInGbkOrTheGivenCharsetAndBytes() throws Exception {
        printer.print("票据");
        printer.print("é", "UTF-8");
        printer.print(new byte[]{0x0A});
        printer.print("");
        printer.print(new byte[0]);
        // "票据" is two GBK characters of two bytes each (4 bytes), "é" in UTF-8 is 0xC3 0xA9, then
        // 0x0A; the empty string and empty array add nothing, giving 7 bytes.
        byte[] expected = Arrays.copyOf("票据".getBytes("GBK"), 7);
        expected[4] = (byte) 0xC3;
        expected[5] = (byte) 0xA9;
        expected[6] = 0x0A;
        assertArrayEquals(expected, sent());
    }

    @Test
    public void barcodeIsSentWithTypeAndLength() throws Exception {
        printer.print("590123412345", Printer.BarcodeType.JAN13_EAN13);
        // GS k (29, 107) in its counted form: type code 67, then the length 12, then the twelve
        // digits as ASCII.
        assertArrayEquals(new byte[]{29, 107, 67, 12, '5', '9', '0', '1', '2', '3', '4', '1', '2', '3', '4', '5'}, sent());
    }

    @Test
    public void invalidBarcodesThrowAndSendNothing() throws Exception {
        // Each row holds data, type and the expected message; the rows fail either on the length
        // check or on a character the type does not allow.
        Object[][] invalid = {
                {"1234567890", Printer.BarcodeType.UPC_A, "Barcode length is invalid!"},
                {"12345A", Printer.BarcodeType.UPC_E, "Barcode data is invalid!"},
                {"CODE,39", Printer.BarcodeType.CODE39, "Barcode data is invalid!"},
                {"12345", Printer.BarcodeType.ITF_Interleaved_2_of_5, "Barcode length is invalid!"},
                {"A123E", Printer.BarcodeType.CODABAR_NW_7, "Barcode data is invalid!"},
        };
        for (Object[] barcode : invalid) {
            try {
                printer.print((String) barcode[0], (Printer.BarcodeType) barcode[1]);
                fail("accepted " + barcode[0]);
            } catch (PrinterBarcodeInvalidException e) {
                assertEquals(barcode[2], e.getMessage());
            }
        }
        // Every rejected barcode left the paper untouched.
        assertEquals(0, sent().length);
    }

    @Test
    public void bitmapIsSentAsStripsOfDarkDots() throws Exception {
        // A 2×24 image: column 0 is black in rows 0–7, and column 1 is dark gray in row 10 only.
        Bitmap bitmap = Bitmap.createBitmap(2, 24, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        for (int y = 0; y < 8; y++) {
            bitmap.setPixel(0, y, Color.BLACK);
        }
        bitmap.setPixel(1, 10, Color.DKGRAY);
        List<Printer.PrinterStatus> statuses = new CopyOnWriteArrayList<>();
        printer.setPrinterStatusCallBack(statuses::add);
        // Bitmap printing depends on the reported paper state, so the test waits for NORMAL before
        // printing.
        waitFor(() -> statuses.contains(Printer.PrinterStatus.NORMAL));
        printer.print(bitmap, 33, 100);
        // 13 first, then ESC * mode 33 with width 2, 0, then three bytes per column covering 24
        // dots; column 0 gives 0xFF, 0, 0, and row 10 falls in column 1's second byte at bit 0x80
        // >> 2 = 0x20, so dark gray counts as a dot; 10 ends the strip.
        byte[] strip = {13, 0x1b, 0x2A, 33, 2, 0, (byte) 0xFF, 0, 0, 0, 0x20, 0, 10};
        assertArrayEquals(strip, sent());
    }

    @Test
    public void bitmapStopsAndClearsTheBufferWithoutPaper() throws Exception {
        List<Printer.PrinterStatus> statuses = new CopyOnWriteArrayList<>();
        printer.setPrinterStatusCallBack(statuses::add);
        System.setProperty(DeviceAPI.PRINTER_STATUS_SETTING, "4");
        waitFor(() -> statuses.contains(Printer.PrinterStatus.LACKOFPAPER));
        printer.print(Bitmap.createBitmap(8, 24, Bitmap.Config.ARGB_8888));
        // Without paper no image bytes are sent: only 13 and the same command that clearCache
        // sends.
        assertArrayEquals(new byte[]{13, 0x10, 0x14, 0x08, 0x01, 0x03, 0x14, 0x01, 0x06, 0x02, 0x08}, sent());
    }

    @Test
    public void settingsSendTheirCommands() throws Exception {
        printer.setFeedRow(3);
        printer.setPrintRowSpacing(30);
        printer.setPrintLeftMargin(4);
        printer.setPrintRightMargin(5);
        // The three true flags combine into the single style byte 0xA8 = 0x80 | 0x20 | 0x08.
        printer.setPrintCharacterStyle(false, false, true, true, false, false, true);
        printer.setPrintSpeed(2);
        printer.setPrintGrayLevel(8);
        printer.setBarcodeHeight(100);
        printer.setBarcodeWidth(3);
        // The HRI position is sent as the ASCII digit '2', not as the byte 2.
        printer.setBarcodeHRI(2);
        printer.restoreDefault();
        printer.clearCache();
        // Each setter's command appears in call order; restoreDefault gives 0x1b 0x40 and
        // clearCache gives the final nine bytes.
        byte[] expected = {0x1b, 0x64, 3, 0x1B, 0x33, 30, 0x1B, 0x6C, 4, 0x1B, 0x51, 5, 0x1B, 0x21, (byte) 0xA8,
                0x1c, 0x73, 2, 0x1B, 0x6D, 8, 0x1D, 0x68, 100, 0x1D, 0x77, 3, 0x1D, 0x48, '2', 0x1b, 0x40,
                0x10, 0x14, 0x08, 0x01, 0x03, 0x14, 0x01, 0x06, 0x02, 0x08};
        assertArrayEquals(expected, sent());
    }

    @Test
    public void outOfRangeSettingsSendNothing() throws Exception {
        // Each value lies just outside the range its setter accepts, so the setter sends nothing.
        printer.setFeedRow(256);
        printer.setPrintRowSpacing(-1);
        printer.setPrintLeftMargin(48);
        printer.setPrintRightMargin(48);
        printer.setPrintSpeed(3);
        printer.setPrintGrayLevel(0);
        printer.setBarcodeHeight(0);
        printer.setBarcodeWidth(7);
        printer.setBarcodeHRI(4);
        assertEquals(0, sent().length);
    }

    @Test
    public void rawIoReachesTheDeviceOnlyWithCallbacksOff() throws Exception {
        byte[] reply = new byte[4];
        // While status callbacks are on, raw I/O is refused with -1 and nothing is written.
        assertEquals(-1, printer.sendData(new byte[]{0x1b, 0x40}));
        assertEquals(-1, printer.sendAndReceiveData(STATUS_QUERY, reply));
        // Raw I/O reaches the device only after polling is turned off.
        printer.setPrinterStatusCallBackEnable(false);
        System.setProperty(DeviceAPI.PRINTER_STATUS_SETTING, "4");
        // sendData returns the number of bytes written; the status query gets one reply byte, the
        // status 4 set just before.
        assertEquals(2, printer.sendData(new byte[]{0x1b, 0x40}));
        assertEquals(1, printer.sendAndReceiveData(STATUS_QUERY, reply));
        assertEquals(4, reply[0]);
        // The query is answered rather than printed, so only the 0x1b 0x40 reset reaches the
        // paper.
        assertEquals(3, printer.sendData(STATUS_QUERY));
        assertEquals(1, printer.receiveData(reply));
        // The one pending reply was consumed by the previous read, so this read gets 0 bytes.
        assertEquals(0, printer.receiveData(reply));
        assertArrayEquals(new byte[]{0x1b, 0x40}, sent());
    }
}

/*
 * Stand-in for the vendor's reader/printer SDK (stubs/sdk): thrown by Printer.print(String,
 * BarcodeType) for a barcode of the wrong length or characters.
 */
package com.rscja.deviceapi.exception;

public class PrinterBarcodeInvalidException extends Exception {

    public PrinterBarcodeInvalidException(String message) {
        super(message);
    }
}

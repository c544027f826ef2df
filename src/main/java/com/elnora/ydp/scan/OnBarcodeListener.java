package com.elnora.ydp.scan;

/**
 * Receives each barcode that BarcodeFragment scans or that the user types in.
 */
public interface OnBarcodeListener {
    void updateBarcode(String barcode);
}

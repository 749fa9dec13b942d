/*
 * Stand-in for libiconv, which the barcode scanner (me.dm7.barcodescanner.zbar.ZBarScannerView)
 * loads before ZBar's JNI library: the real one is an Android build only. Empty: the ZBar stand-in
 * (zbarjni.c) converts no text encodings.
 */

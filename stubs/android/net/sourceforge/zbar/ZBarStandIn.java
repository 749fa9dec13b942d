/*
 * Decodes barcodes with ZXing where ZBar would. scan turns the enabled ZBar symbol types into
 * ZXing formats through TYPES and reads the barcodes in the given crop of the grey frame. For each
 * one it returns the ZBar type and the text as UTF-8 bytes, and it returns an empty array when
 * there are none.
 */
package net.sourceforge.zbar;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for ZBar's decoding (stubs/native/zbarjni.c calls it from ImageScanner.scanImage): reads
 * the barcodes in the crop of a grey (Y800) frame with ZXing, only of the symbologies the scanner
 * has enabled, and answers them with ZBar's symbol types.
 */
final class ZBarStandIn {

    static final class Decoded {
        final int type;
        final byte[] data;

        Decoded(int type, byte[] data) {
            this.type = type;
            this.data = data;
        }
    }

    /** ZBar's symbol types (Symbol's constants) and the ZXing formats they are. */
    private static final Map<BarcodeFormat, Integer> TYPES = new EnumMap<>(Map.ofEntries(
            Map.entry(BarcodeFormat.EAN_8, Symbol.EAN8), Map.entry(BarcodeFormat.UPC_E, Symbol.UPCE),
            Map.entry(BarcodeFormat.UPC_A, Symbol.UPCA), Map.entry(BarcodeFormat.EAN_13, Symbol.EAN13),
            Map.entry(BarcodeFormat.ITF, Symbol.I25), Map.entry(BarcodeFormat.RSS_14, Symbol.DATABAR),
            Map.entry(BarcodeFormat.RSS_EXPANDED, Symbol.DATABAR_EXP), Map.entry(BarcodeFormat.CODABAR, Symbol.CODABAR),
            Map.entry(BarcodeFormat.CODE_39, Symbol.CODE39), Map.entry(BarcodeFormat.PDF_417, Symbol.PDF417),
            Map.entry(BarcodeFormat.QR_CODE, Symbol.QRCODE), Map.entry(BarcodeFormat.CODE_93, Symbol.CODE93),
            Map.entry(BarcodeFormat.CODE_128, Symbol.CODE128)));

    private ZBarStandIn() {
    }

    static Decoded[] scan(byte[] grey, int width, int height, int left, int top, int cropWidth, int cropHeight,
                          int[] enabledTypes) {
        List<BarcodeFormat> formats = new ArrayList<>();
        for (Map.Entry<BarcodeFormat, Integer> type : TYPES.entrySet()) {
            for (int enabled : enabledTypes) {
                if (enabled == type.getValue()) {
                    formats.add(type.getKey());
                }
            }
        }
        if (formats.isEmpty() || cropWidth <= 0 || cropHeight <= 0) {
            return new Decoded[0];
        }
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(
                new PlanarYUVLuminanceSource(grey, width, height, left, top, cropWidth, cropHeight, false)));
        try {
            Result[] results = new GenericMultipleBarcodeReader(new MultiFormatReader()).decodeMultiple(bitmap, hints);
            Decoded[] found = new Decoded[results.length];
            for (int i = 0; i < results.length; i++) {
                found[i] = new Decoded(TYPES.get(results[i].getBarcodeFormat()),
                        results[i].getText().getBytes(StandardCharsets.UTF_8));
            }
            return found;
        } catch (NotFoundException e) {
            return new Decoded[0];
        }
    }
}

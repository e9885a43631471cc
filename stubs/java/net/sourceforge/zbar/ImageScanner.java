package net.sourceforge.zbar;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for ZBar's ImageScanner (not app code; ZBar's native library is not served): finds
 * the codes in a grayscale (Y800) frame by handing it to ZXing. ZBar's densities map onto ZXing's
 * effort: scanning every row and column (density 1) is ZXing's "try harder" mode.
 */
public class ImageScanner {

    private int xDensity = 1;
    private int yDensity = 1;
    private SymbolSet results = new SymbolSet(Collections.<Symbol>emptyList());

    /** Sets a scanner option; symbology 0 means every kind of code, as in ZBar. */
    public void setConfig(int symbology, int config, int value) {
        if (config == Config.X_DENSITY) {
            xDensity = value;
        } else if (config == Config.Y_DENSITY) {
            yDensity = value;
        }
    }

    /**
     * Scans the image; returns the number of codes found (their texts in getResults()), 0 for
     * none, or -1 for a frame format other than grayscale, as ZBar does for an image it can't read.
     */
    public int scanImage(Image image) {
        if (!"Y800".equals(image.format) && !"GREY".equals(image.format)) {
            return -1;
        }
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(image.data, image.width,
                image.height, 0, 0, image.width, image.height, false);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        if (xDensity <= 1 && yDensity <= 1) {
            hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        }
        List<Symbol> found = new ArrayList<>();
        try {
            Result[] decoded = new GenericMultipleBarcodeReader(new MultiFormatReader())
                    .decodeMultiple(new BinaryBitmap(new HybridBinarizer(source)), hints);
            for (Result result : decoded) {
                found.add(new Symbol(result.getText()));
            }
        } catch (NotFoundException e) {
            // no code in this frame
        }
        results = new SymbolSet(found);
        return found.size();
    }

    public SymbolSet getResults() {
        return results;
    }
}

/*
 * Checks QRCodeHelper.createQRCodeBitmap under Robolectric. A bitmap comes back at the requested
 * width and height with a white corner and at least one black pixel, and empty content gives null
 * instead of a bitmap.
 */
package com.ixtalor.sdk.core.zxing;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class QRCodeHelperTest {

    @Test
    public void bitmapHasTheAskedSize() {
        // The width of 200 and height of 160 differ, so a swapped pair would fail the size checks.
        Bitmap bitmap = QRCodeHelper.createQRCodeBitmap("https://pay.example/qr?order=42", 200, 160, "1");
        assertNotNull(bitmap);
        assertEquals(200, bitmap.getWidth());
        assertEquals(160, bitmap.getHeight());
        // The quiet zone is white; the code itself has dark modules.
        assertEquals(Color.WHITE, bitmap.getPixel(0, 0));
        // Both loops stop at the first black pixel they find.
        boolean dark = false;
        for (int y = 0; y < 160 && !dark; y++) {
            for (int x = 0; x < 200 && !dark; x++) {
                dark = bitmap.getPixel(x, y) == Color.BLACK;
            }
        }
        assertTrue(dark);
    }

    @Test
    public void emptyContentGivesNull() {
        assertNull(QRCodeHelper.createQRCodeBitmap("", 200, 200, "1"));
    }
}

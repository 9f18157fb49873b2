/*
 * Draws a random code as a 240x90 image for a user to read back, and stores that code so the typed
 * answer can be checked against getVerifyCode. Each call replaces the stored code, so the check
 * uses the code of the image made last.
 */
package com.ixtalor.sdk.core.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

/**
 * 图形验证码
 */
public class BitmapCodeHelper {

    private static final int WIDTH = 240;
    private static final int HEIGHT = 90;
    private static final int NOISE_LINES = 6;

    /**
     * One shared instance, so the whole process holds a single stored code.
     */
    private static final BitmapCodeHelper helper = new BitmapCodeHelper();

    private final Random random = new Random();
    private String verifyCode;

    private BitmapCodeHelper() {
    }

    public static BitmapCodeHelper with() {
        return helper;
    }

    /**
     * 生成新的验证码图片；getVerifyCode返回该图片上的验证码
     */
    public Bitmap createBitmap() {
        // getRandomCode(2) gives 4 characters: a digit, 2 letters or digits, a letter.
        String code = TextHelper.getRandomCode(2);
        Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(HEIGHT * 0.6f);
        paint.setFakeBoldText(true);
        // Gives one more slot than there are characters; with 4 characters step is 48, so
        // character i starts between 48·i+24 and 48·i+47, e.g. 168 to 191 for the last one.
        int step = WIDTH / (code.length() + 1);
        for (int i = 0; i < code.length(); i++) {
            paint.setColor(randomColor());
            // Saving and restoring keeps each character's tilt of -20 to 19 degrees from adding
            // up.
            canvas.save();
            float x = step * (i + 0.5f) + random.nextInt(step / 2);
            // Baseline lands between 63 and 77 of the 90 pixel height, with text about 54 pixels
            // tall.
            float y = HEIGHT * 0.7f + random.nextInt(HEIGHT / 6);
            canvas.rotate(random.nextInt(40) - 20, x, y);
            canvas.drawText(String.valueOf(code.charAt(i)), x, y, paint);
            canvas.restore();
        }
        paint.setStrokeWidth(2);
        for (int i = 0; i < NOISE_LINES; i++) {
            paint.setColor(randomColor());
            canvas.drawLine(random.nextInt(WIDTH), random.nextInt(HEIGHT), random.nextInt(WIDTH), random.nextInt(HEIGHT), paint);
        }
        verifyCode = code;
        return bitmap;
    }

    public String getVerifyCode() {
        return verifyCode;
    }

    private int randomColor() {
        // Channels stay below 160 so text and lines stay dark against the white background.
        return Color.rgb(random.nextInt(160), random.nextInt(160), random.nextInt(160));
    }
}

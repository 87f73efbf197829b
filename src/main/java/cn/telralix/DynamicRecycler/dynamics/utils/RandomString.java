package cn.telralix.DynamicRecycler.dynamics.utils;

import java.security.SecureRandom;
import java.util.Random;

/**
 * Makes random alphanumeric strings of a fixed length, a new one on each nextString call.
 */
public class RandomString {

    private static final String SYMBOLS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    private final Random random = new SecureRandom();
    private final char[] buf;

    public RandomString(int length) {
        this.buf = new char[length];
    }

    public String nextString() {
        for (int i = 0; i < buf.length; i++) {
            buf[i] = SYMBOLS.charAt(random.nextInt(SYMBOLS.length()));
        }
        return new String(buf);
    }
}

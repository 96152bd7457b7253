/*
 * Builds random letter-and-digit keys from one shared SecureRandom.
 */
package app.ocr.util;

import java.security.SecureRandom;
import java.util.Random;

public class RandomKeyGenerator {
    public static Random r = new SecureRandom();

    public static String generateKey(int count) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < count; i++) {
            // Half the characters are digits, so each digit has odds 1/20 and each letter 1/104.
            boolean isLetter = r.nextInt(2) % 2 == 0;
            if (isLetter) {
                int base = (r.nextInt(2) % 2 == 0) ? 65 : 97;
                builder.append((char) (base + r.nextInt(26)));
            } else {
                builder.append(r.nextInt(10));
            }
        }
        return builder.toString();
    }
}

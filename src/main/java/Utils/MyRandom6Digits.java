/*
 * Returns a random six-digit code from SecureRandom: 100000 plus a value from 0 to 899999 gives
 * 100000 to 999999, so the code never has a leading zero.
 */
package Utils;

import java.security.SecureRandom;

public class MyRandom6Digits {

    private static final SecureRandom random = new SecureRandom();

    public static String get(){
        int code = 100000 + random.nextInt(900000);
        return String.valueOf(code);
    }
}

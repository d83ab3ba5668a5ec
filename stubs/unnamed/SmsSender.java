package unnamed;

/**
 * Stand-in for the operator's SMS billing service, which these machines cannot reach (and the
 * MIDP messaging API, javax.wireless.messaging, is not in MicroEmulator 2.0.4's base jars). It
 * sends nothing and always answers unpaid, unless test code sets paid.
 */
public final class SmsSender {
    // Only test code sets this; main code never does.
    public static boolean paid = false;

    // Returns whether the message was sent and charged.
    public static boolean send(String number, String content) {
        return paid;
    }
}

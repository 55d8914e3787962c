// Stand-in for a date helper called under this shrunk name: outside code that is not served.
package c.a.a.a;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class d_2 {
    public static String a(long epochMillis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(epochMillis));
    }

    public static String a(String pattern) { return a(System.currentTimeMillis(), pattern); }
    public static long b() { return System.currentTimeMillis() / 1000; }
}

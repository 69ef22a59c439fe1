package android.support.v4.media;

/** The project's own string helper. */
public class b_2 {
    public static String e(String text, StringBuilder builder, int number) {
        builder.append(text);
        builder.append(number);
        return builder.toString();
    }
}

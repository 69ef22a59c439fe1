package strings;

/** The project's own string helper. */
public class StringHelper {
    public static String append(String text, StringBuilder builder, int number) {
        builder.append(text);
        builder.append(number);
        return builder.toString();
    }
}

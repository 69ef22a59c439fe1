package strings;

/** Appends the text and then the number to the builder, and gives back the builder's text. */
public class StringHelper {
    public static String append(String text, StringBuilder builder, int number) {
        builder.append(text);
        builder.append(number);
        return builder.toString();
    }
}

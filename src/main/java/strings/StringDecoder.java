package strings;

/** The project's hidden-string decoder: it decodes nothing and gives back what it is given. */
public class StringDecoder {
    public static String decode(String text) {
        return text;
    }
}

package check;

public class Check {
    public static void checkState(boolean expression, String template, long value) {
        if (!expression)
            throw new IllegalStateException(template + value);
    }
}

/*
 * Declares one write of an object to an output stream, answering with a boolean.
 */
package writers;

import java.io.OutputStream;

public interface ItemWriter {
    boolean write(Object data, OutputStream stream);
}

package DrabeDex.somnium.pyinterpreter;

/**
 * Reads a string one character at a time.
 */
public class PointedString {
    public String string;
    public int position = 0;

    public PointedString(String string) {
        this.string = string;
    }

    public boolean hasNext() {
        return hasNext(0);
    }

    /**
     * Whether there is a character k places after the next one.
     */
    public boolean hasNext(int k) {
        return position + k < string.length();
    }

    public char peek() {
        return peek(0);
    }

    public char peek(int k) {
        return string.charAt(position + k);
    }

    public char next() {
        return string.charAt(position++);
    }

    /**
     * Returns the rest of the current line without its "\n" and moves past it.
     */
    public String nextLine() {
        int end = string.indexOf('\n', position);
        if (end == -1) end = string.length();
        String line = string.substring(position, end);
        position = end + 1;
        return line;
    }
}

package DrabeDex.somnium.pyinterpreter;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads tokens line by line. hasNext is false at the end of a line: nextLine moves on.
 */
public class PointedTokenSpace {
    public List<List<String>> lines;
    public int line = 0;
    public int position = 0;

    public PointedTokenSpace(List<List<String>> lines) {
        this.lines = lines;
    }

    public static PointedTokenSpace fromMultiLine(List<List<String>> lines) {
        return new PointedTokenSpace(lines);
    }

    public static PointedTokenSpace fromSingleLine(List<String> tokens) {
        List<List<String>> lines = new ArrayList<>();
        lines.add(tokens);
        return new PointedTokenSpace(lines);
    }

    public boolean hasLine() {
        return line < lines.size();
    }

    public boolean hasNext() {
        return hasLine() && position < lineLength();
    }

    public String peek() {
        return lines.get(line).get(position);
    }

    public String next() {
        return lines.get(line).get(position++);
    }

    public String peekLast() {
        return lines.get(line).get(lineLength() - 1);
    }

    public int lineLength() {
        return lines.get(line).size();
    }

    public void nextLine() {
        line++;
        position = 0;
    }

    /**
     * The token n places before the read position on the current line, or null before its start.
     */
    public String peekPrev(int n) {
        if (position - n < 0) return null;
        return lines.get(line).get(position - n);
    }
}

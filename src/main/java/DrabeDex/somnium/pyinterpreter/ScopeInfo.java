package DrabeDex.somnium.pyinterpreter;

/**
 * An open block while parsing. minSpaces is its indentation, -1 until its first body line.
 */
public class ScopeInfo {
    public String functionScopeName;
    public int minSpaces;
    public ASTNode lastAddedNode;

    public ScopeInfo(String functionScopeName, int minSpaces) {
        this.functionScopeName = functionScopeName;
        this.minSpaces = minSpaces;
    }
}

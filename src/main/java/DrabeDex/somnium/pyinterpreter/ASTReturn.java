package DrabeDex.somnium.pyinterpreter;

/**
 * returnExp is null for a bare return.
 */
public class ASTReturn extends ASTNode {
    public ASTNode returnExp;

    public ASTReturn(String name) {
        super(name);
    }
}

package DrabeDex.somnium.pyinterpreter;

/**
 * A call. Its children are the arguments, in parameter order for a known function.
 */
public class ASTFunction extends ASTNode {
    public ASTFunction(String name) {
        super(name);
    }
}

/*
 * A conditional expression; its three parts are fields rather than children.
 */
package DrabeDex.somnium.pyinterpreter;

/**
 * trueValue if condition else falseValue.
 */
public class ASTConditional extends ASTNode {
    public ASTNode condition;
    public ASTNode trueValue;
    public ASTNode falseValue;

    public ASTConditional(String name) {
        super(name);
    }
}

package DrabeDex.somnium.pyinterpreter;

/**
 * Its children are its operands: one when unary, two otherwise.
 */
public class ASTOperator extends ASTNode {
    public int precedence;
    public boolean unary;

    public ASTOperator(String name, int precedence) {
        super(name);
        this.precedence = precedence;
    }

    public boolean full() {
        return children.size() >= (unary ? 1 : 2);
    }
}

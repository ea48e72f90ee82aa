package DrabeDex.somnium.pyinterpreter;

/**
 * while statement: the body is the group named scope.
 */
public class ASTWhile extends ASTNode {
    public ASTNode statement;
    public String scope;

    public ASTWhile(String name) {
        super(name);
    }
}

package DrabeDex.somnium.pyinterpreter;

/**
 * for var in list: the body is the group named scope.
 */
public class ASTFor extends ASTNode {
    public String var;
    public ASTNode list;
    public String scope;

    public ASTFor(String name) {
        super(name);
    }
}

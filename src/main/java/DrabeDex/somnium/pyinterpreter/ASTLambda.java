package DrabeDex.somnium.pyinterpreter;

/**
 * The lambda's parameters and body are the group named internalFunctionName.
 */
public class ASTLambda extends ASTNode {
    public String internalFunctionName;

    public ASTLambda(String name) {
        super(name);
    }
}

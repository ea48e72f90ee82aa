/*
 * A node for a name token, adding no fields to ASTNode.
 */
package DrabeDex.somnium.pyinterpreter;

public class ASTVariable extends ASTNode {
    public ASTVariable(String name) {
        super(name);
    }
}

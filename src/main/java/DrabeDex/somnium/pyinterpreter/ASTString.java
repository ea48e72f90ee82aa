/*
 * A string literal; name holds its text without the quotes.
 */
package DrabeDex.somnium.pyinterpreter;

public class ASTString extends ASTNode {
    public ASTString(String name) {
        super(name);
    }
}

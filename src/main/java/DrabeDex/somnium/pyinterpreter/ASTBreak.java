/*
 * A break statement; it adds nothing beyond name and children.
 */
package DrabeDex.somnium.pyinterpreter;

public class ASTBreak extends ASTNode {
    public ASTBreak(String name) {
        super(name);
    }
}

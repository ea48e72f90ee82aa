/*
 * A numeric literal, kept as written in name, such as 0x1F.
 */
package DrabeDex.somnium.pyinterpreter;

public class ASTNumber extends ASTNode {
    public ASTNumber(String name) {
        super(name);
    }
}

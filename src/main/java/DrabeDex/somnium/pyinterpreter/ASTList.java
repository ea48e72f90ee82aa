/*
 * A list literal whose items are held in elements, not children.
 */
package DrabeDex.somnium.pyinterpreter;

import java.util.List;

public class ASTList extends ASTNode {
    public List<ASTNode> elements;

    public ASTList(String name) {
        super(name);
    }
}

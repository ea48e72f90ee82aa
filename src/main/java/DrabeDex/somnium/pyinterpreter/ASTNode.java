package DrabeDex.somnium.pyinterpreter;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of a parsed expression or statement. name holds the token it was made from, such as an
 * operator, a number or a function name.
 */
public class ASTNode {
    public String name;
    public List<ASTNode> children = new ArrayList<>();
    public ASTNode parent;

    public ASTNode(String name) {
        this.name = name;
    }
}

/*
 * A tuple literal such as (1, 2) or (1,), items in elements.
 */
package DrabeDex.somnium.pyinterpreter;

import java.util.ArrayList;
import java.util.List;

public class ASTTuple extends ASTNode {
    public List<ASTNode> elements = new ArrayList<>();

    public ASTTuple(String name) {
        super(name);
    }
}

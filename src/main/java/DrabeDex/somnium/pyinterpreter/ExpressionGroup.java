package DrabeDex.somnium.pyinterpreter;

import java.util.ArrayList;
import java.util.List;

/**
 * A named list of parsed statements: top-level code, a def, a block body or a lambda.
 */
public abstract class ExpressionGroup {
    public String name;
    public List<ASTNode> expressions = new ArrayList<>();

    public ExpressionGroup(String name) {
        this.name = name;
    }
}

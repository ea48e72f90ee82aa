package DrabeDex.somnium.pyinterpreter;

/**
 * The body of an if, elif, else, for or while block.
 */
public class ScopeDefinition extends ExpressionGroup {
    public ScopeDefinition(String name) {
        super(name);
    }
}

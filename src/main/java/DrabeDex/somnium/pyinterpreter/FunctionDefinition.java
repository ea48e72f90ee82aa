/*
 * A def or lambda group; parameters keeps the declared names in order.
 */
package DrabeDex.somnium.pyinterpreter;

import java.util.List;

public class FunctionDefinition extends ExpressionGroup {
    public List<String> parameters;

    public FunctionDefinition(String name, List<String> parameters) {
        super(name);
        this.parameters = parameters;
    }
}

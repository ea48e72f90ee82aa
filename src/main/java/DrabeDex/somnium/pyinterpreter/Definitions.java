package DrabeDex.somnium.pyinterpreter;

import java.util.HashMap;

/**
 * Every expression group by name. scopeCounter numbers the generated block and lambda names.
 */
public class Definitions extends HashMap<String, ExpressionGroup> {
    public int scopeCounter = 0;
}

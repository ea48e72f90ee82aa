package DrabeDex.somnium.pyinterpreter;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.Tuple;

/**
 * An if statement. Each elif is a pair of its condition and its scope name, in source order.
 * falseScope is null without an else.
 */
public class ASTSwitch extends ASTNode {
    public ASTNode condition;
    public String trueScope;
    public String falseScope;
    public List<Tuple<ASTNode, String>> elifs = new ArrayList<>();

    public ASTSwitch(String name, ASTNode condition, String trueScope) {
        super(name);
        this.condition = condition;
        this.trueScope = trueScope;
    }
}

package DrabeDex.somnium.pyinterpreter;

/**
 * Indexing or slicing. A unary operator whose one child is the indexed node, binding as tightly as
 * '.'. first is the index or the slice start, second the slice end; either bound of a slice may be
 * null.
 */
public class ASTListAccessor extends ASTOperator {
    public ASTNode first;
    public ASTNode second;
    public boolean range;

    public ASTListAccessor(String name) {
        super(name, JavaPythonShadower.isOperator("."));
        unary = true;
    }
}

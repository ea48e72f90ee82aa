/*
 * Parses the Python-like source file named by the first argument and prints the parsed result as
 * text. The linked map declares print as a known function with one parameter. A RuntimeException
 * from reading the path or parsing is reported by its message alone, and the program exits with
 * status 1. Groups are printed in name order, each as a header line followed by its statements.
 * print then walks each statement tree, indenting four more spaces at each level.
 */
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

import DrabeDex.somnium.pyinterpreter.*;
import net.minecraft.util.Tuple;

/**
 * Parses the Python-like file named on the command line, with print linked as a function of one
 * parameter, and prints each group with its nodes as indented trees.
 */
public class ParseExample {

    public static void main(String[] args) throws Exception {
        // Maps a function name to its parameter names. The tests show that calls to such names
        // have their arity checked and keyword arguments matched against these names.
        HashMap<String, List<String>> linked = new HashMap<>();
        linked.put("print", List.of("value"));
        ShadowedPythonCode parsed;
        try {
            // A missing args[0] throws ArrayIndexOutOfBoundsException, which is a
            // RuntimeException, so it takes the catch path below. An IOException from reading the
            // file passes out of main.
            parsed = JavaPythonShadower.interpret(Files.readString(Path.of(args[0])), linked);
        } catch (RuntimeException e) {
            System.out.println(e.getMessage());
            System.exit(1);
            // The compiler does not treat System.exit as ending the method, so this return is what
            // lets it see parsed as assigned in the loop below.
            return;
        }
        // The TreeMap orders groups by name, so the output order is stable. For example, "_global"
        // comes before "add" because '_' sorts below lowercase letters.
        for (ExpressionGroup group : new TreeMap<>(parsed.definitions).values()) {
            // Uses the List toString form, so a def add(a, b) prints the header "add [a, b]:".
            String parameters = group instanceof FunctionDefinition f ? " " + f.parameters : "";
            System.out.println(group.name + parameters + ":");
            for (ASTNode node : group.expressions) print("", node, "  ");
        }
    }

    /**
     * Prints one node per line as label, simple class name and token, then its fields, then its
     * children one level deeper. A null node prints "none", as for a bare return or an open slice
     * bound.
     */
    static void print(String label, ASTNode node, String indent) {
        if (node == null) {
            System.out.println(indent + label + "none");
            return;
        }
        System.out.println(indent + label + node.getClass().getSimpleName() + " " + node.name);
        String inner = indent + "    ";
        if (node instanceof ASTSwitch s) {
            print("condition: ", s.condition, inner);
            // Scopes are printed by name only. Their statements appear under their own group
            // header.
            System.out.println(inner + "then: " + s.trueScope);
            // Each elif label carries that elif's scope name, and its condition is printed under
            // it.
            for (Tuple<ASTNode, String> elif : s.elifs) print("elif " + elif.getB() + ": ", elif.getA(), inner);
            System.out.println(inner + "else: " + s.falseScope);
        } else if (node instanceof ASTFor f) {
            System.out.println(inner + "variable: " + f.var);
            print("list: ", f.list, inner);
            System.out.println(inner + "body: " + f.scope);
        } else if (node instanceof ASTWhile w) {
            print("condition: ", w.statement, inner);
            System.out.println(inner + "body: " + w.scope);
        } else if (node instanceof ASTListAccessor a) {
            // An index prints only "index:". A slice prints both bounds, and either bound may
            // print as none.
            print(a.range ? "from: " : "index: ", a.first, inner);
            if (a.range) print("to: ", a.second, inner);
        } else if (node instanceof ASTList l) {
            for (ASTNode element : l.elements) print("element: ", element, inner);
        } else if (node instanceof ASTTuple t) {
            for (ASTNode element : t.elements) print("element: ", element, inner);
        } else if (node instanceof ASTLambda l) {
            System.out.println(inner + "function: " + l.internalFunctionName);
        } else if (node instanceof ASTReturn r) {
            print("value: ", r.returnExp, inner);
        } else if (node instanceof ASTConditional c) {
            print("condition: ", c.condition, inner);
            print("true: ", c.trueValue, inner);
            print("false: ", c.falseValue, inner);
        }
        // Children come after the type-specific fields. They are the operands, the call arguments
        // or, for an accessor, the indexed node, and they print with no label.
        for (ASTNode child : node.children) print("", child, inner);
    }
}

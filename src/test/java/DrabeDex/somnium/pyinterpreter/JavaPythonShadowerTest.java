package DrabeDex.somnium.pyinterpreter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class JavaPythonShadowerTest {

    static Definitions interpret(String code) {
        return JavaPythonShadower.interpret(code, new HashMap<>(Map.of("print", List.of("value"), "move", List.of("x", "y", "z")))).definitions;
    }

    /** Writes a node as name(children), the form the issues use. */
    static String tree(ASTNode n) {
        if (n == null) return "null";
        if (n.children.isEmpty()) return n.name;
        return n.name + n.children.stream().map(JavaPythonShadowerTest::tree).collect(Collectors.joining(", ", "(", ")"));
    }

    static ASTNode single(Definitions d, String group) {
        assertEquals(1, d.get(group).expressions.size(), group);
        return d.get(group).expressions.get(0);
    }

    /** The tree of a one-line program's only statement. */
    static String expression(String line) {
        return tree(single(interpret(line), "_global"));
    }

    static void assertFails(String message, String code) {
        assertEquals(message, assertThrows(RuntimeException.class, () -> interpret(code)).getMessage());
    }

    @Test
    void defAndIfElse() {
        Definitions d = interpret("def add(a, b):\n    return a + b\nif add(1, 2) > 2:\n    print(1)\nelse:\n    print(0)\n");
        ASTSwitch sw = (ASTSwitch) single(d, "_global");
        assertEquals(">(add(1, 2), 2)", tree(sw.condition));
        assertEquals("print(1)", tree(single(d, sw.trueScope)));
        assertEquals("print(0)", tree(single(d, sw.falseScope)));
        assertEquals(List.of("a", "b"), ((FunctionDefinition) d.get("add")).parameters);
        assertEquals("+(a, b)", tree(((ASTReturn) single(d, "add")).returnExp));
    }

    @Test
    void bracketsBindBeforeTheOperatorsAroundThem() {
        assertEquals("=(y, *(x, +(a, b)))", expression("y = x * (a + b)"));
        assertEquals("=(y, *(+(a, b), c))", expression("y = (a + b) * c"));
    }

    @Test
    void prefixOperatorsFillTheOpenOperandAndMinusIsBinaryAfterAnOperand() {
        assertEquals("=(y, -(+(a, b)))", expression("y = -(a + b)"));
        assertEquals("=(y, +(x, -(1)))", expression("y = x + -1"));
        assertEquals("=(w, -(indexAccess(a), 1))", expression("w = a[0] - 1"));
        assertEquals("=(y, -(+(a, b), c))", expression("y = (a + b) - c"));
    }

    @Test
    void callArityMessages() {
        assertFails("LID Python: Too little parameters for function call.", "def f(a, b):\n    pass\nf(1)\n");
        assertFails("LID Python: Too many parameters for function call.", "def f(a, b):\n    pass\nf(1, 2, 3)\n");
        assertFails("LID Python: Too little parameters for function call.", "move(1, 2)\n");
    }
}

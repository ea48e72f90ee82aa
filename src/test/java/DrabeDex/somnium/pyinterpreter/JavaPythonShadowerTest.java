/*
 * Unit tests that feed short programs to JavaPythonShadower.interpret and check the groups it
 * builds, or the exact message it throws. Helpers render each node tree as a compact
 * name(children) string, so most assertions compare one string. Tests cover blocks, operator
 * precedence, literals, calls, lambdas and syntax errors.
 */
package DrabeDex.somnium.pyinterpreter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class JavaPythonShadowerTest {

    /**
     * Every test links the same two functions: print(value), and move(x, y, z), whose three
     * parameters let tests check arity and keyword reordering.
     */
    static Definitions interpret(String code) {
        return JavaPythonShadower.interpret(code, new HashMap<>(Map.of("print", List.of("value"), "move", List.of("x", "y", "z")))).definitions;
    }

    /** Writes a node as name(children). */
    static String tree(ASTNode n) {
        // A null node renders as "null", so a[:2] gives bounds "null:2".
        if (n == null) return "null";
        // A leaf shows only its name, so the string literal "a b" appears as a b.
        if (n.children.isEmpty()) return n.name;
        // Recurses through the children, so a + b renders as "+(a, b)" and add(1, 2) > 2 renders
        // as ">(add(1, 2), 2)".
        return n.name + n.children.stream().map(JavaPythonShadowerTest::tree).collect(Collectors.joining(", ", "(", ")"));
    }

    static List<String> trees(List<ASTNode> nodes) {
        return nodes.stream().map(JavaPythonShadowerTest::tree).collect(Collectors.toList());
    }

    /** An index as "i", a slice as "from:to". */
    static String bounds(ASTNode accessor) {
        ASTListAccessor a = (ASTListAccessor) accessor;
        // The bounds are fields and not children, so tree(accessor) alone shows only
        // "indexAccess(a)". a[1:] gives "1:null".
        return a.range ? tree(a.first) + ":" + tree(a.second) : tree(a.first);
    }

    static ASTNode single(Definitions d, String group) {
        // The assertion message is the group name, which points to the group that did not hold
        // exactly one statement.
        assertEquals(1, d.get(group).expressions.size(), group);
        return d.get(group).expressions.get(0);
    }

    /** The tree of a one-line program's only statement. */
    static String expression(String line) {
        // Top-level statements land in the group "_global".
        return tree(single(interpret(line), "_global"));
    }

    static void assertFails(String message, String code) {
        // The message is compared verbatim, including its differing "LID" and "LIP" prefixes.
        assertEquals(message, assertThrows(RuntimeException.class, () -> interpret(code)).getMessage());
    }

    @Test
    void defAndIfElse() {
        // The def becomes its own group "add", so "_global" holds only the if statement.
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
        // The bracketed sum stays whole as one operand of *, whichever side it is on.
        assertEquals("=(y, *(x, +(a, b)))", expression("y = x * (a + b)"));
        assertEquals("=(y, *(+(a, b), c))", expression("y = (a + b) * c"));
    }

    @Test
    void prefixOperatorsFillTheOpenOperandAndMinusIsBinaryAfterAnOperand() {
        // A minus with no operand before it is unary and takes one child. After an operand,
        // including a[0], it is binary.
        assertEquals("=(y, -(+(a, b)))", expression("y = -(a + b)"));
        assertEquals("=(y, +(x, -(1)))", expression("y = x + -1"));
        assertEquals("=(w, -(indexAccess(a), 1))", expression("w = a[0] - 1"));
        assertEquals("=(y, -(+(a, b), c))", expression("y = (a + b) - c"));
    }

    @Test
    void callArityMessages() {
        // User defs and linked functions are both checked, so move(1, 2), which lacks z, fails.
        assertFails("LID Python: Too little parameters for function call.", "def f(a, b):\n    pass\nf(1)\n");
        assertFails("LID Python: Too many parameters for function call.", "def f(a, b):\n    pass\nf(1, 2, 3)\n");
        assertFails("LID Python: Too little parameters for function call.", "move(1, 2)\n");
    }

    @Test
    void programStructure() {
        // Comments, blank lines and a comment at column 0 do not close f's tab-indented body. g's
        // pass yields no statement, and z = 2 returns to "_global".
        Definitions d = interpret("# header\nx = 1\n\ndef f(a):\n\ty = a  # trailing\n# at column 0\n\n\tz = a\n"
                + "def g():\n    pass\nz = 2\n");
        assertEquals(List.of("=(x, 1)", "=(z, 2)"), trees(d.get("_global").expressions));
        assertEquals(List.of("a"), ((FunctionDefinition) d.get("f")).parameters);
        assertEquals(List.of("=(y, a)", "=(z, a)"), trees(d.get("f").expressions));
        assertEquals(List.of(), trees(d.get("g").expressions));
        // CRLF line endings, including a blank CRLF line, parse the same as LF.
        assertEquals(List.of("=(x, 1)", "=(y, 2)"), trees(interpret("def f():\r\n    x = 1\r\n\r\n    y = 2\r\n").get("f").expressions));
    }

    @Test
    void ifElifElseAndNestedBlocks() {
        // The elif and else lines at column 0 attach to the outer if, not to the nested one.
        Definitions d = interpret("if a:\n    if b:\n        x = 1\nelif c:\n    x = 2\nelif d:\n    x = 3\nelse:\n    x = 4\n");
        ASTSwitch sw = (ASTSwitch) single(d, "_global");
        assertEquals("=(x, 1)", tree(single(d, ((ASTSwitch) single(d, sw.trueScope)).trueScope)));
        assertEquals(2, sw.elifs.size());
        assertEquals("c", tree(sw.elifs.get(0).getA()));
        assertEquals("=(x, 2)", tree(single(d, sw.elifs.get(0).getB())));
        assertEquals("d", tree(sw.elifs.get(1).getA()));
        assertEquals("=(x, 3)", tree(single(d, sw.elifs.get(1).getB())));
        assertEquals("=(x, 4)", tree(single(d, sw.falseScope)));
    }

    @Test
    void forWhileBreakAndReturn() {
        // The bare return inside the for body has a null returnExp, and the final return belongs
        // to f itself.
        Definitions d = interpret("def f(n):\n    for i in n:\n        while i > 0:\n            break\n        return\n    return i\n");
        List<ASTNode> body = d.get("f").expressions;
        assertEquals(2, body.size());
        ASTFor loop = (ASTFor) body.get(0);
        assertEquals("i", loop.var);
        assertEquals("n", tree(loop.list));
        List<ASTNode> loopBody = d.get(loop.scope).expressions;
        assertEquals(2, loopBody.size());
        ASTWhile inner = (ASTWhile) loopBody.get(0);
        assertEquals(">(i, 0)", tree(inner.statement));
        assertInstanceOf(ASTBreak.class, single(d, inner.scope));
        assertNull(((ASTReturn) loopBody.get(1)).returnExp);
        assertEquals("i", tree(((ASTReturn) body.get(1)).returnExp));
        // A lambda and an open slice parse inside a for header, where the list is a call to g.
        ASTFor header = (ASTFor) single(interpret("for i in g(lambda v: v, a[1:]):\n    pass\n"), "_global");
        assertEquals("g(lambda, indexAccess(a))", tree(header.list));
    }

    @Test
    void expressions() {
        // Minus groups left to right, ** binds tighter than *, and * binds tighter than -.
        assertEquals("-(-(a, b), *(c, **(d, 2)))", expression("a - b - c * d ** 2"));
        // not binds tighter than and, and '.' is a binary operator on b and c.
        assertEquals("and(not(a), .(b, c))", expression("not a and b.c"));
        // Both quote kinds give unquoted string names, and numbers keep their written form.
        assertEquals("+(+(+(a b, 0x1F), c), 1.5)", expression("\"a b\" + 0x1F + 'c' + 1.5"));
        // The conditional is the second child of the = node.
        ASTConditional conditional = (ASTConditional) single(interpret("y = a if c else b"), "_global").children.get(1);
        assertEquals(List.of("c", "a", "b"), trees(List.of(conditional.condition, conditional.trueValue, conditional.falseValue)));
    }

    @Test
    void listsIndexesSlicesAndTuples() {
        ASTList list = (ASTList) single(interpret("x = [a[0], a[1:3], a[:2], a[1:], [2, 3], (1, 2), (1,)]"), "_global").children.get(1);
        assertEquals(7, list.elements.size());
        assertEquals("indexAccess(a)", tree(list.elements.get(0)));
        // A missing slice bound is stored as null in first or second.
        assertEquals(List.of("0", "1:3", "null:2", "1:null"), list.elements.subList(0, 4).stream().map(JavaPythonShadowerTest::bounds).collect(Collectors.toList()));
        assertEquals(List.of("2", "3"), trees(((ASTList) list.elements.get(4)).elements));
        assertEquals(List.of("1", "2"), trees(((ASTTuple) list.elements.get(5)).elements));
        assertEquals(List.of("1"), trees(((ASTTuple) list.elements.get(6)).elements));
    }

    @Test
    void callsAcrossLinesWithKeywordsAndRecursion() {
        // Keywords map to parameter order: in f(a, c=b, b=c), parameter b gets c and parameter c
        // gets b, giving f(a, c, b). The move call spans two lines inside its brackets.
        Definitions d = interpret("def f(a, b, c):\n    return f(a, c=b, b=c)\nmove(1,\n     z=3, y=2)\nq = 1\n");
        assertEquals("f(a, c, b)", tree(((ASTReturn) single(d, "f")).returnExp));
        assertEquals(List.of("move(1, 2, 3)", "=(q, 1)"), trees(d.get("_global").expressions));
    }

    @Test
    void lambdas() {
        // g is neither defined nor linked, yet it parses because its arguments are all positional.
        Definitions d = interpret("h = lambda v: v * 2\ng(lambda x, y: x + y, 1)\n");
        List<ASTNode> global = d.get("_global").expressions;
        ASTLambda assigned = (ASTLambda) global.get(0).children.get(1);
        // No block precedes this lambda, so the counter in Definitions gives it the number 0.
        assertEquals("_internal_function_0", assigned.internalFunctionName);
        assertEquals("*(v, 2)", tree(((ASTReturn) single(d, assigned.internalFunctionName)).returnExp));
        assertEquals("g(lambda, 1)", tree(global.get(1)));
        String argument = ((ASTLambda) global.get(1).children.get(0)).internalFunctionName;
        assertEquals(List.of("x", "y"), ((FunctionDefinition) d.get(argument)).parameters);
        assertEquals("+(x, y)", tree(((ASTReturn) single(d, argument)).returnExp));
    }

    @Test
    void syntaxErrors() {
        // Without an indented line after def, the body is empty and parsing fails.
        assertFails("LID Python: Empty function body.", "def f():\nx = 1\n");
        assertFails("LID Python: Else but no if statement.", "else:\n    x = 1\n");
        assertFails("LID Python: Elif but no if statement.", "elif a:\n    x = 1\n");
        // A second else after a finished if-else has no if to attach to.
        assertFails("LID Python: Else but no if statement.", "if a:\n    x = 1\nelse:\n    x = 2\nelse:\n    x = 3\n");
        assertFails("LIP Python: Invalid function name.", "def 1f():\n    pass\n");
        assertFails("LIP Python: Invalid parameter(s) name.", "def f(1):\n    pass\n");
        assertFails("LIP Python: Expected function declaration to end in ':'", "def f(a)\n    pass\n");
        assertFails("LID Python: Bracket not closed", "x = f(1, 2\n");
        // Empty brackets are rejected, so there is no empty tuple, and an empty index is rejected
        // too.
        assertFails("LID Python: Brackets empty.", "x = ()\n");
        assertFails("LID Python: No index in list access.", "x = a[]\n");
        assertFails("LID Python: Function either doesn't exist or is not symbolically linked. Keyword parameters are not supported.", "h(a=1)\n");
        assertFails("LID Python: Positional argument after keyword argument.", "move(x=1, 2, 3)\n");
        assertFails("LID Python: Keyword argument already defined.", "move(x=1, x=2, z=3)\n");
        assertFails("LID Python: Parameter name doesn't exist.", "move(1, 2, w=3)\n");
        // break must be the only token on its line.
        assertFails("LID Python: Did not expect anything after break.", "while a:\n    break x\n");
        assertFails("LID Python: Term one after the other", "x = a b\n");
        assertFails("LID Python: Invalid Expression, token '$'.", "x = $\n");
    }
}

/*
 * Turns Python-like source text into a table of named definitions whose bodies are lists of AST
 * nodes. interpret strips comments, measures each line's indentation and tokenises the lines, then
 * walks them with a stack of open blocks: a header such as def, if or while registers a definition
 * and pushes a block, deeper lines are appended to the innermost block, and a dedent pops blocks.
 * Statements and header conditions go through parseExpression, which inserts nodes one at a time
 * by operator precedence and registers lambdas as generated functions. Blocks and lambdas take
 * their names from one counter kept in Definitions, and syntax errors are thrown as
 * RuntimeException with a message.
 */
package DrabeDex.somnium.pyinterpreter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;
import java.util.function.Function;

import net.minecraft.util.Tuple;

public class JavaPythonShadower {

    /**
     * Name of the definition that receives statements outside any def; interpret registers it with
     * no parameters and uses it for the bottom scope at indentation 0.
     */
    public static String globalCodeFunction = "_global";

    /**
     * linkedSymbolicFunctions maps names of functions supplied from outside the source to their
     * parameter names; calls to those names are arity-checked and may use keyword arguments. The
     * result pairs the comment-stripped code with every definition collected, generated ones
     * included.
     */
    public static ShadowedPythonCode interpret(String code,HashMap<String,List<String>> linkedSymbolicFunctions) {
        code = removeComments(code);
        Definitions definitions = new Definitions();
        definitions.put(globalCodeFunction, new FunctionDefinition(globalCodeFunction,new ArrayList<>()));
        Stack<ScopeInfo> scopes = new Stack<>();
        // This scope's minSpaces of 0 never exceeds a line's indentation, so the dedent loop never
        // pops it; every block scope sits above it, which keeps scopes.get(size - 2) valid while
        // the top block is still unfilled.
        scopes.push(new ScopeInfo(globalCodeFunction,0));
        PointedString text = new PointedString(code);
        // Indentation is measured on the stripped text and looked up later by tokenSpace.line, so
        // the lookup relies on each kept line giving one token line; removeComments already drops
        // blank and comment-only lines.
        List<Integer> spaceCounts = new ArrayList<>();
        while (text.hasNext()) {
            spaceCounts.add(spaceCount(text.nextLine()));
        }
        List<List<String>> tokens = tokeniser(code);
        PointedTokenSpace tokenSpace = PointedTokenSpace.fromMultiLine(tokens);
        // A block header ends at the ':' that closes its line, so the ':' of a slice or a lambda
        // inside the header stays in it.
        Function<String, Boolean> isHeaderEnd = (t) -> isColon(t) && tokenSpace.position == tokenSpace.lineLength() - 1;
        // Each pass handles one token line. A branch may leave tokens unread, such as a header's
        // closing ':', and the nextLine at the bottom drops them. A header or bracket that runs
        // onto later lines advances tokenSpace.line itself, so those lines are not visited again.
        while (tokenSpace.hasLine()) {
            int spaces = spaceCounts.get(tokenSpace.line);
            // A header pushes its block with minSpaces -1 until the first body line arrives, and
            // that line must be indented deeper than the enclosing block: 'if x:' at indent 0
            // followed by 'y = 1' at indent 0 is an empty body. A line holding only pass counts as
            // a body line.
            if (scopes.peek().minSpaces == -1 && spaces <= scopes.get(scopes.size() - 2).minSpaces) {
                throw new RuntimeException("LID Python: Empty function body.");
            }
            if (scopes.peek().minSpaces == -1) {
                scopes.peek().minSpaces = spaces;
            }
            // Dedent closes every block deeper than this line. A line at indent 2 inside a block
            // at 4 whose parent is at 0 closes the inner block and continues in the parent.
            while (scopes.peek().minSpaces > spaces) {
                scopes.pop();
            }
            String startingToken = tokenSpace.peek();
            // A def is not added as a node to the current block; it only registers a
            // FunctionDefinition under its name, nested defs included. Parameters must be single
            // words separated by commas.
            if (startOfFunctionDefinition(startingToken)) {
                if (tokenSpace.lineLength() < 2) throw new RuntimeException("LID Python: Hanging def statement.");
                tokenSpace.next();
                String functionName = tokenSpace.next();
                if (!isWord(functionName)) throw new RuntimeException("LIP Python: Invalid function name.");
                // The ')' is left unread, so the ':' check below looks at the line's last token
                // through peekLast rather than at the cursor.
                List<String> params = commaSplit(getTokenInBetweenBrackets(tokenSpace));
                if (params.stream().anyMatch((e) -> !isWord(e)))
                    throw new RuntimeException("LIP Python: Invalid parameter(s) name.");
                if (!isColon(tokenSpace.peekLast()))
                    throw new RuntimeException("LIP Python: Expected function declaration to end in ':'");
                definitions.put(functionName, new FunctionDefinition(functionName, params));
                scopes.push(new ScopeInfo(functionName, -1));
            } else if (startOfIfStatement(startingToken)) {
                tokenSpace.next();
                // The ':' is not consumed. If the line does not end in one, collection runs on into
                // the following lines.
                List<String> conditionTokens = collectTokensUntil(tokenSpace, isHeaderEnd);
                ASTNode condition = parseExpression(PointedTokenSpace.fromSingleLine(conditionTokens), definitions,linkedSymbolicFunctions);
                // definitions.scopeCounter is also used for lambda names, so a counter of 0 gives
                // _internal_scope_0 here and the next lambda would become _internal_function_1.
                String trueScope = generateScopeName(definitions.scopeCounter++);
                ASTSwitch ifStatement = new ASTSwitch(startingToken, condition, trueScope);
                // The switch is added to the enclosing block before the body is pushed, which
                // makes it that block's lastAddedNode; once the body dedents back, an else or elif
                // at this indentation finds it there.
                addToScope(definitions, scopes.peek(), ifStatement);
                definitions.put(trueScope, new ScopeDefinition(trueScope));
                scopes.push(new ScopeInfo(trueScope, -1));
            } else if (startOfElse(startingToken)) {
                // else attaches only to a switch that is still the block's last node; any
                // statement between the if body and the else replaces lastAddedNode, and the
                // instanceof test then fails.
                if (!isColon(tokenSpace.peekLast()))
                    throw new RuntimeException("LIP Python: Expected else declaration to end in ':'");
                tokenSpace.next();
                ASTNode last = scopes.peek().lastAddedNode;
                if (!(last instanceof ASTSwitch)) throw new RuntimeException("LID Python: Else but no if statement.");
                ASTSwitch sw = (ASTSwitch) last;
                if (sw.falseScope != null) throw new RuntimeException("LID Python: Else but no if statement.");
                String falseScope = generateScopeName(definitions.scopeCounter++);
                sw.falseScope = falseScope;
                scopes.peek().lastAddedNode = null;
                definitions.put(falseScope, new ScopeDefinition(falseScope));
                scopes.push(new ScopeInfo(falseScope, -1));
            } else if (startOfElif(startingToken)) {
                tokenSpace.next();
                // elif leaves lastAddedNode on the switch, so several elifs chain onto it, each
                // adding a (condition, scope) pair in source order. After an else, lastAddedNode
                // is null and an elif fails here.
                ASTNode last = scopes.peek().lastAddedNode;
                if (!(last instanceof ASTSwitch)) throw new RuntimeException("LID Python: Elif but no if statement.");
                List<String> conditionTokens = collectTokensUntil(tokenSpace, isHeaderEnd);
                ASTNode condition = parseExpression(PointedTokenSpace.fromSingleLine(conditionTokens), definitions,linkedSymbolicFunctions);
                ASTSwitch sw = (ASTSwitch) last;
                String elifScope = generateScopeName(definitions.scopeCounter++);
                sw.elifs.add(new Tuple<>(condition, elifScope));
                definitions.put(elifScope, new ScopeDefinition(elifScope));
                scopes.push(new ScopeInfo(elifScope, -1));
            } else if (isReturn(startingToken)) {
                tokenSpace.next();
                // The rest of the line is the returned expression; a bare return gets a null
                // returnExp, because parseExpression returns null when no tokens remain.
                ASTNode returnExp = parseExpression(tokenSpace, definitions,linkedSymbolicFunctions);
                ASTReturn ret = new ASTReturn(startingToken);
                ret.returnExp = returnExp;
                addToScope(definitions, scopes.peek(), ret);
            } else if (isFor(startingToken)) {
                tokenSpace.next();

                ASTFor forDec = new ASTFor(startingToken);

                // The header is read strictly as 'for <word> in <expression>:', so the loop
                // variable is one name and nothing else may come before 'in'.
                String var = tokenSpace.next();
                if (!isWord(var))
                    throw new RuntimeException("LIP Python: Iterator has invalid variable name");
                forDec.var = var;

                if(!tokenSpace.next().equals("in"))
                    throw new RuntimeException("LIP Python: Expected in after iterator.");

                List<String> listTokens = collectTokensUntil(tokenSpace, isHeaderEnd);
                forDec.list  = parseExpression(PointedTokenSpace.fromSingleLine(listTokens), definitions,linkedSymbolicFunctions);
                forDec.scope = generateScopeName(definitions.scopeCounter++);

                addToScope(definitions, scopes.peek(), forDec);

                definitions.put(forDec.scope, new ScopeDefinition(forDec.scope));
                scopes.push(new ScopeInfo(forDec.scope,-1));
            } else if (isBreak(startingToken)) {
                // break must be the only token on its line; it becomes a plain node in the current
                // block.
                if (tokenSpace.lineLength() != 1) throw new RuntimeException("LID Python: Did not expect anything after break.");

                addToScope(definitions,scopes.peek(),new ASTBreak(startingToken));
            } else if (isWhile(startingToken)) {
                tokenSpace.next();
                ASTWhile astWhile = new ASTWhile(startingToken);

                // Same flow as if: the condition runs up to the line-ending ':', then a fresh
                // scope name is drawn, the node is added to the enclosing block and its body scope
                // is pushed.
                List<String> statement = collectTokensUntil(tokenSpace, isHeaderEnd);

                astWhile.scope = generateScopeName(definitions.scopeCounter++);

                astWhile.statement = parseExpression(PointedTokenSpace.fromSingleLine(statement), definitions,linkedSymbolicFunctions);

                addToScope(definitions, scopes.peek(), astWhile);

                definitions.put(astWhile.scope, new ScopeDefinition(astWhile.scope));
                scopes.push(new ScopeInfo(astWhile.scope,-1));
            } else if (isPass(startingToken)) {
                // Do nothing
            } else {
                ASTNode expression = parseExpression(tokenSpace,definitions,linkedSymbolicFunctions);
                addToScope(definitions,scopes.peek(),expression);
            }
            tokenSpace.nextLine();
        }
        return new ShadowedPythonCode(code, definitions);
    }


    /**
     * Leading indentation width, a tab counting 4 and a space 1, up to the first other character:
     * a tab, two spaces and then x gives 6. A line of only blanks returns its full width.
     */
    public static int spaceCount(String line) {
        int i = 0;
        for (char c : line.toCharArray()) {
            switch (c) {
                case '\t':
                    i += 4;
                    break;
                case ' ':
                    i++;
                    break;
                default:
                    return i;
            }
        }
        return i;
    }

    /**
     * Records the node as the scope's lastAddedNode, which else and elif read, then appends it to
     * the named group if that group is a FunctionDefinition or ScopeDefinition. For any other kind
     * of group the node is remembered but not stored.
     */
    public static void addToScope(Definitions definitions, ScopeInfo scopeInf, ASTNode exp) {
        scopeInf.lastAddedNode = exp;
        ExpressionGroup scope = definitions.get(scopeInf.functionScopeName);
        if (scope instanceof FunctionDefinition) {
            scope.expressions.add(exp);
        } else if (scope instanceof ScopeDefinition) {
            scope.expressions.add(exp);
        }
    }

    /**
     * Callers pass definitions.scopeCounter++ to both generators, so every generated scope or
     * function name is drawn once from the same sequence.
     */
    public static String generateScopeName(int identifier) {
        return "_internal_scope_" + identifier;
    }

    public static String generateFunctionName(int identifier) {
        return "_internal_function_" + identifier;
    }

    public static boolean isLetter(char c) {
        return 'a' <= c && c <= 'z' || 'A' <= c && c <= 'Z' || c == '_';
    }

    public static boolean isNumber(char c) {
        return '0' <= c && c <= '9';
    }

    public static boolean startOfFunctionDefinition(String token) {
        return token.equals("def");
    }

    public static boolean isDoubleQuote(char c) {
        return c == '"';
    }

    public static boolean isSingleQuote(char c) {
        return c == '\'';
    }

    public static boolean startOfIfStatement(String token) {
        return token.equals("if");
    }

    public static boolean startOfElse(String token) {
        return token.equals("else");
    }

    public static boolean isFor(String token) { return token.equals("for"); }

    public static boolean startOfElif(String token) {
        return token.equals("elif");
    }

    public static boolean isColon(String token) {
        return token.equals(":");
    }

    public static boolean isReturn(String token) {
        return token.equals("return");
    }

    public static boolean isListStart(String token) { return token.equals("["); }
    public static boolean isListEnd(String token) { return token.equals("]"); }

    public static boolean isBreak(String token) {
        return token.equals("break");
    }

    public static boolean isWhile(String token) {
        return token.equals("while");
    }

    public static boolean isPass(String token) {

        return token.equals("pass");
    }

    public static boolean isComment(String token) {
        return token.equals("#");
    }
    public static boolean isLambda(String token) {
        return token.equals("lambda");
    }

    /**
     * Takes tokens until f matches the token at the cursor, which is left unread. When the current
     * line runs out it continues on the next line, and once no line remains it returns what it
     * has, so a missing stop token is not an error here.
     */
    public static List<String> collectTokensUntil(PointedTokenSpace tokenSpace, Function<String, Boolean> f) {
        List<String> collected = new ArrayList<>();
        while (true) {
            if (tokenSpace.hasNext()) {
                if (f.apply(tokenSpace.peek())) break;
                collected.add(tokenSpace.next());
            } else {
                tokenSpace.nextLine();
                if (!tokenSpace.hasLine()) return collected;
            }
        }

        return collected;
    }

    /**
     * Reads '(' and collects up to the first ')', with no nesting, leaving the ')' unread; it
     * serves def parameter lists. Without a ')' on the line, collection runs on into later lines
     * before the checks below.
     */
    public static List<String> getTokenInBetweenBrackets(PointedTokenSpace tokens) {
        if (!tokens.hasNext()) throw new RuntimeException("LID Python: Expected bracket.");
        if (!isOpenBracket(tokens.next())) throw new RuntimeException("LID Python: Expected bracket.");
        List<String> inner = collectTokensUntil(tokens, JavaPythonShadower::isClosedBracket);
        if (inner.isEmpty() && tokens.hasNext() && !isClosedBracket(tokens.peek()))
            throw new RuntimeException("LID Python: Bracket not closed.");
        if (!inner.isEmpty() && inner.get(inner.size() - 1).equals(tokens.peekLast()))
            throw new RuntimeException("LID Python: Bracket not closed.");
        return inner;
    }

    /**
     * Keeps the tokens at even positions and requires ',' at each odd one: [a, ',', b] gives [a,
     * b], [a, b] throws, and a trailing comma as in [a, ','] is accepted. Each item is therefore
     * one token.
     */
    public static List<String> commaSplit(List<String> tokens) {
        boolean comma = false;
        List<String> split = new ArrayList<>();
        for (int i = 0; i < tokens.size(); i++) {
            if (comma) {
                if (!isComma(tokens.get(i))) throw new RuntimeException("LID Python: Expected comma in between parameters");
                comma = false;
            } else {
                split.add(tokens.get(i));
                comma = true;
            }
        }
        return split;
    }

    /**
     * Returns the binding strength, or -1 for a non-operator; higher binds tighter, from '=' at 0
     * to '.' at 15, so 'x = 1 + 2 * 3' yields =(x, +(1, *(2, 3))). The tokeniser uses it to keep
     * pairs such as '**' and '<=' whole.
     */
    public static int isOperator(String c) {
        switch (c) {
            case "=":
                return 0;
            case "in":
                return 2;
            case "or":
                return 3;
            case "and":
                return 4;
            case "not":
                return 5;
            case "==":
            case "<=":
            case "!=":
            case ">=":
            case ">":
            case "<":
                return 6;
            case "+":
            case "-":
                return 11;
            case "*":
            case "/":
                return 12;
            case "%":
                return 13;
            case "**":
                return 14;
            case ".":
                return 15;
        }
        return -1;
    }

    public static boolean isUnary(String s) {
        return s.equals("not");
    }

    /**
     * A '0x' prefix may be followed by any letters, digits or '_'. Otherwise only digits and '.'
     * may appear, and a leading '.' is rejected, so '.5' is not a number.
     */
    public static boolean isNumber(String s) {
        if (s.isEmpty()) return false;
        if (s.charAt(0) == '.') return false;
        if (s.startsWith("0x")) {
            for (int i = 2; i < s.length(); i++)
                if (!isLetter(s.charAt(i)) && !isNumber(s.charAt(i))) return false;
        } else {
            for (char c : s.toCharArray())
                if (!isNumber(c) && c != '.') return false;
        }
        return true;
    }

    /**
     * First character a letter or '_', the rest letters, digits or '_'. Keywords such as 'if' and
     * 'in' also pass, which is why parseExpression tests operators and 'lambda' before words. The
     * string must be non-empty, since charAt(0) is read unchecked.
     */
    public static boolean isWord(String s) {
        if (!isLetter(s.charAt(0))) return false;
        for (char c : s.toCharArray())
            if (!isLetter(c) && !isNumber(c)) return false;
        return true;
    }

    public static boolean isOpenBracket(String s) {
        return s.equals("(");
    }
    public static boolean isClosedBracket(String s) {
        return s.equals(")");
    }
    public static boolean isComma(String s) {
        return s.equals(",");
    }

    /**
     * Appends characters while condition holds and stops at the first that fails, leaving it
     * unread; returns an empty string if the first character already fails.
     */
    public static String iterateUntil(PointedString string, Function<Character, Boolean> condition) {
        String data = "";
        while (string.hasNext() && condition.apply(string.peek())) data += string.next();
        return data;
    }

    public static boolean isString(String token) {
        return isDoubleQuote(token.charAt(0)) || isSingleQuote(token.charAt(0));
    }

    /**
     * Leading spaces, tabs and '\r' are skipped; a '#' before any content drops the line, a '#'
     * after content cuts the line there, and other lines are kept whole. Blank lines produce
     * nothing. '  x = 1 # note' becomes '  x = 1 '.
     */
    public static String removeComments(String s) {
        String left = "";
        String[] lines = s.split("\n");
        for (String line : lines) {
            boolean content = false;
            for (int i = 0; i < line.length(); i++) {
                if (!content && (line.charAt(i) == ' ' || line.charAt(i) == '\t' || line.charAt(i) == '\r')) continue;
                if (line.charAt(i) == '#') {
                    if (content)
                        left += line.substring(0, i) + "\n";
                    break;
                }
                content = true;
                if (i == line.length() - 1) {
                    left += line + "\n";
                }
            }
        }
        return left;
    }

    /**
     * Splits each line into names of letters, digits and '_', numbers, quoted strings kept with
     * their quotes, and symbols; 'a<=b*2' gives a, <=, b, *, 2. Lines yielding no token are
     * omitted from the result.
     */
    public static List<List<String>> tokeniser(String code) {
        String[] lines = code.split("\n");
        List<List<String>> allTokens = new ArrayList<>();
        for (String line : lines) {
            PointedString s = new PointedString(line);
            List<String> tokens = new ArrayList<>();

            while (s.hasNext()) {
                char start = s.peek();
                boolean trailingWhiteSpace = false;
                while (start == ' ' || start == '\t' || start == '\r' || start == '\n') {
                    s.next();
                    if (!s.hasNext()) {
                        trailingWhiteSpace = true;
                        break;
                    }
                    start = s.peek();
                }
                if (trailingWhiteSpace) break;
                if (isLetter(start)) {
                    tokens.add(iterateUntil(s, (c) -> isLetter(c) || isNumber(c)));
                } else if (isNumber(start)) {
                    // A '0x' start takes the prefix and then letters and digits; any other number
                    // takes digits, '.' and 'x', so '3.14' is one token.
                    if (start == '0' && s.hasNext(1) && s.peek(1) == 'x') {
                        tokens.add("" + s.next() + s.next() + iterateUntil(s ,(c) -> isNumber(c) || isLetter(c)));
                    } else {
                        tokens.add(iterateUntil(s, (c) -> isNumber(c) || c == '.' || c == 'x'));
                    }
                } else if (isDoubleQuote(start)) {
                    s.next();
                    // The string runs to the next quote of the same kind, and the following next()
                    // takes that closing quote, so the token is the whole quoted text.
                    String text = start + iterateUntil(s,(c)-> !isDoubleQuote(c));
                    text += s.next();
                    tokens.add(text);
                } else if (isSingleQuote(start)) {
                    s.next();
                    String text = start + iterateUntil(s,(c)-> !isSingleQuote(c));
                    text += s.next();
                    tokens.add(text);
                } else {
                    // A symbol becomes a two-character token only when the pair is a known
                    // operator; '((' stays two tokens while '**' and '==' stay one.
                    String oneChar = Character.toString(s.next());
                    if (s.hasNext()) {
                        String twoChars = oneChar + Character.toString(s.peek());
                        if (isOperator(twoChars) != -1) {
                            tokens.add(twoChars);
                            s.next();
                        } else {
                            tokens.add(oneChar);
                        }
                    } else {
                        tokens.add(oneChar);
                    }
                }
            }
            if (!tokens.isEmpty()) allTokens.add(tokens);
        }
        return allTokens;
    }


    public static boolean isExpressionTerm(ASTNode n) {
        return  n instanceof ASTNumber ||
                n instanceof ASTVariable ||
                n instanceof ASTFunction ||
                n instanceof ASTList ||
                n instanceof ASTTuple ||
                n instanceof ASTString ||
                n instanceof ASTLambda ||
                n instanceof ASTConditional;
    }


    /**
     * Puts the operand into the deepest open slot on the right edge: an operator that is not full
     * takes it as its next child, and a full one passes it to its right child (index 0 if unary,
     * else 1) if that child is an operator. For +(1, *(2, _)) the 3 lands under '*'. False means
     * two operands in a row.
     */
    public static boolean pushOperand(ASTNode head,ASTNode leaf) {
        if (!(head instanceof ASTOperator)) return false;
        if (!(((ASTOperator)head).full())) {
            head.children.add(leaf);
            leaf.parent = head;
            return true;
        } else {
            if (head.children.get(((ASTOperator)head).unary ? 0 : 1) instanceof ASTOperator)
                return pushOperand(head.children.get(((ASTOperator) head).unary ? 0 : 1), leaf);
            return false;
        }
    }

    private static void addChild(ASTNode parent,ASTNode child,Definitions definitions) {
        child.parent = parent;
        parent.children.add(child);
    }

    /**
     * Precedence insertion. A stronger operator sinks into the head's right operand. An equal or
     * weaker one becomes the new parent, which makes equal levels left-associative, except '**',
     * which sinks as well and so groups right to left. For 1 + 2 * 3,
     * '*' takes 2 as its left operand and replaces it under '+', giving +(1, *(2, 3)).
     */
    public static ASTNode pushOperator(ASTNode head,ASTNode leaf,Definitions definitions) {
        // The head is a plain term: the operator takes it as its left operand and, if the term had
        // a parent, replaces it in that parent's right slot. Only the root-level call's return
        // value matters; recursive calls change the tree in place through parent links, so the
        // recursive call below ignores its result.
        if (!(head instanceof ASTOperator)) {
            leaf.parent = head.parent;
            addChild(leaf,head,definitions);
            if (leaf.parent != null) {
                leaf.parent.children.remove(((ASTOperator)leaf.parent).unary ? 0 : 1);
                addChild(leaf.parent,leaf,definitions);
            }
            return leaf;
        } else {
            if (((ASTOperator)leaf).precedence > ((ASTOperator)head).precedence
                    || ((ASTOperator)leaf).precedence == ((ASTOperator)head).precedence && leaf.name.equals("**")) {
                // A full head hands the operator down its right edge; a head still missing an
                // operand takes it directly as a child.
                if (((ASTOperator)head).full()) {
                    pushOperator(head.children.get(((ASTOperator)head).unary ? 0 : 1),leaf,definitions);
                } else {
                    addChild(head,leaf,definitions);
                }
                return head;
            } else {
                leaf.parent = head.parent;
                addChild(leaf,head,definitions);
                if (leaf.parent != null) {
                    leaf.parent.children.remove(((ASTOperator)leaf.parent).unary ? 0 : 1);
                    addChild(leaf.parent,leaf,definitions);
                }
                return leaf;
            }
        }
    }

    /**
     * Returns the tree's root after adding one node. Operators still waiting for operands go
     * through pushOperator unless first placed as an operand. Terms and full operators, such as a
     * bracketed expression, go through pushOperand; failing that means two operands in a row, as
     * in '1 2'.
     */
    static ASTNode pushToAST(ASTNode head, ASTNode other,Definitions definitions) {
        if (other instanceof ASTOperator && !((ASTOperator) other).full()) {
            // A prefix operator fills an open operand slot, as a term does.
            if (((ASTOperator) other).unary && pushOperand(head, other)) return head;
            return pushOperator(head,other,definitions);
        } else if (isExpressionTerm(other) || (other instanceof ASTOperator && ((ASTOperator)other).full())) {
            if (!pushOperand(head,other)) throw new RuntimeException("LID Python: Term one after the other");
            return head;
        } else {
            throw new RuntimeException("LID Python: Invalid symbol sequence.");
        }
    }

    /**
     * Expects the opening token already consumed, so nesting starts at 1. Collects up to the
     * matching closer, which is consumed but not returned, crossing lines as needed; after '(' in
     * '(a, (b)) + 1' it returns a , ( b ) and leaves the cursor on '+'. Running out of lines first
     * throws.
     */
    public static List<String> collectContainedTokens(PointedTokenSpace tokens, Function<String,Boolean> begin,Function<String,Boolean> end) {
        int nesting = 1;
        List<String> between = new ArrayList<>();
        while (true) {
            if (tokens.hasNext() && nesting != 0) {
                if (begin.apply(tokens.peek())) {
                    nesting++;
                }
                if (end.apply(tokens.peek())) {
                    nesting--;
                }
                if (nesting != 0)
                    between.add(tokens.peek());
                tokens.next();
                continue;
            }
            if (nesting == 0) break;
            tokens.nextLine();
            if (!tokens.hasLine()) break;
        }
        if (nesting != 0) throw new RuntimeException("LID Python: Bracket not closed");
        return between;
    }

    /**
     * Splits bracket contents at commas outside any inner () or [] and outside a lambda's
     * parameter list, then parses each piece alone. 'g(b, c), lambda x, y: x' gives the pieces
     * g(b, c) and lambda x, y: x. A trailing comma adds no element.
     */
    public static List<ASTNode> collectContainedList(PointedTokenSpace tokens,Function<String,Boolean> begin,Function<String,Boolean> end,Definitions definitions,HashMap<String,List<String>> linkedSymbolicFunctions) {
        List<String> between = collectContainedTokens(tokens,begin,end);
        List<String> parameterExpression = new ArrayList<>();
        List<ASTNode> parameterNodes = new ArrayList<>();
        int nestingParams = 0;
        int nestingList = 0;
        boolean inLambda = false;
        for (String t : between) {
            if (isComma(t) && nestingParams == 0 && nestingList == 0 && !inLambda) {
                parameterNodes.add(parseExpression(PointedTokenSpace.fromSingleLine(parameterExpression),definitions,linkedSymbolicFunctions));
                parameterExpression.clear();
            } else {
                // Increasing counter for nesting
                if (isOpenBracket(t))
                    nestingParams++;
                if (isClosedBracket(t))
                    nestingParams--;
                if (isListStart(t)) nestingList++;
                if (isListEnd(t)) nestingList--;
                if (isLambda(t)) inLambda = true;
                if (inLambda && isColon(t)) inLambda = false;

                parameterExpression.add(t);
            }

        }
        if (!parameterExpression.isEmpty()) {
            parameterNodes.add(parseExpression(PointedTokenSpace.fromSingleLine(parameterExpression),definitions,linkedSymbolicFunctions));
            parameterExpression.clear();
        }
        return parameterNodes;
    }

    /**
     * Builds one expression from the tokens left in the current span: each token becomes a node
     * folded into the tree rooted at head, and last keeps the previous node for the '-' and '['
     * decisions. Returns null when no token is left.
     */
    public static ASTNode parseExpression(PointedTokenSpace tokens,Definitions definitions,HashMap<String,List<String>> linkedSymbolicFunctions) {

        ASTNode head = null;
        ASTNode last = null;
        while (tokens.hasNext()) {
            String token = tokens.next();
            ASTNode other = null;
            if (isNumber(token)) {
                other = new ASTNumber(token);
            } else if (isOperator(token) != -1) {
                // '-' is unary at the start or right after an operator that still waits for an
                // operand. After any finished operand it is binary.
                if ((last == null || last instanceof ASTOperator && !((ASTOperator) last).full()) && token.equals("-")) {
                    ASTOperator op = new ASTOperator(token,isOperator(token));
                    op.unary = true;
                    other = op;
                } else {
                    ASTOperator op = new ASTOperator(token,isOperator(token));
                    op.unary = isUnary(token);
                    other = op;
                }
            } else if (isLambda(token)) {
                // Parameters run up to the ':', which the next call skips; the body is the rest of
                // the span, wrapped in a return and stored in a generated function, and the lambda
                // node keeps only that function's name.
                List<String> params = commaSplit(collectTokensUntil(tokens, JavaPythonShadower::isColon));

                tokens.next();

                String funcName = generateFunctionName(definitions.scopeCounter++);

                definitions.put(funcName, new FunctionDefinition(funcName, params));
                ASTLambda lambda = new ASTLambda(token);
                lambda.internalFunctionName = funcName;
                ASTNode innerLambda = parseExpression(tokens, definitions, linkedSymbolicFunctions);
                ASTReturn lambdaReturn = new ASTReturn("return");
                lambdaReturn.returnExp = innerLambda;
                definitions.get(funcName).expressions.add(lambdaReturn);
                other = lambda;
            } else if (isWord(token)) {
                // A name followed by '(' is a call and anything else a variable; the arguments are
                // parsed by collectContainedList, which also consumes the ')'.
                if (!tokens.hasNext()) {
                    other = new ASTVariable(token);
                } else if (isOpenBracket(tokens.peek())) {
                    tokens.next();
                    other = new ASTFunction(token);
                    List<ASTNode> params = collectContainedList(tokens,JavaPythonShadower::isOpenBracket,JavaPythonShadower::isClosedBracket,definitions,linkedSymbolicFunctions);

                    List<String> parameterNames = null;
                    // definitions only holds functions whose def line came before this point, plus
                    // generated ones, so calls to functions defined further down get no arity
                    // check. The count includes keyword arguments, and a linked function checked
                    // below replaces these names.
                    if (definitions.containsKey(token)) {
                        if (((FunctionDefinition)definitions.get(token)).parameters.size() < params.size())
                            throw new RuntimeException("LID Python: Too many parameters for function call.");
                        if (((FunctionDefinition)definitions.get(token)).parameters.size() > params.size())
                            throw new RuntimeException("LID Python: Too little parameters for function call.");
                        parameterNames = ((FunctionDefinition)definitions.get(token)).parameters;
                    }
                    if (linkedSymbolicFunctions.containsKey(token)) {
                        if (linkedSymbolicFunctions.get(token).size() < params.size())
                            throw new RuntimeException("LID Python: Too many parameters for function call.");
                        if (linkedSymbolicFunctions.get(token).size() > params.size())
                            throw new RuntimeException("LID Python: Too little parameters for function call.");
                        parameterNames = linkedSymbolicFunctions.get(token);
                    }
                    // Keyword arguments
                    HashMap<String,ASTNode> keywordArguments = new HashMap<>();
                    boolean endPositional = false;
                    for (ASTNode param : params) {
                        // An argument like c=3 parses as =(c, 3), since '=' binds weakest; the
                        // left child's name is taken as the parameter name and the right child as
                        // the value.
                        if (param instanceof ASTOperator && param.name.equals("=")) {
                            endPositional = true;
                            ASTOperator op = (ASTOperator) param;
                            if (op.full()) {
                                if (parameterNames == null) throw new RuntimeException("LID Python: Function either doesn't exist or is not symbolically linked. Keyword parameters are not supported.");
                                if (keywordArguments.containsKey(op.children.get(0).name)) throw new RuntimeException("LID Python: Keyword argument already defined.");
                                keywordArguments.put(op.children.get(0).name,op.children.get(1));
                            } else throw new RuntimeException("LID Python: Equal hanging in keyword argument.");
                        } else {
                            if (endPositional) throw new RuntimeException("LID Python: Positional argument after keyword argument.");
                            other.children.add(param);
                            param.parent = other;
                        }
                    }
                    // When no parameter names are known, the call keeps its positional arguments
                    // in order as children; a keyword argument would already have thrown.
                    if (parameterNames != null) {
                        if (other.children.size() + keywordArguments.size() > parameterNames.size())
                            throw new RuntimeException("LID Python: Too many parameters for function call.");
                        if (other.children.size() + keywordArguments.size() < parameterNames.size())
                            throw new RuntimeException("LID Python: Too little parameters for function call.");
                        // Empty slots for the keyword arguments
                        int diff = parameterNames.size() - other.children.size();
                        // Positional arguments fill the leading slots, and keywords land at their
                        // parameter's index. For def f(a, b, c) and f(1, c=3, b=2): [1] is padded to
                        // [1, null, null], then c fills slot 2 and b slot 1, giving [1, 2, 3].
                        for (int i = 0; i < diff; i++) {
                            other.children.add(null);
                        }
                        // Adding keywords to their locations
                        for (String paramName : keywordArguments.keySet()) {
                            if (!parameterNames.contains(paramName)) throw new RuntimeException("LID Python: Parameter name doesn't exist.");
                            other.children.set(parameterNames.indexOf(paramName),keywordArguments.get(paramName));
                        }
                    }
                    for (ASTNode n : other.children) n.parent = other;
                } else {
                    other = new ASTVariable(token);
                }
            } else if (isListStart(token)) {
                // '[' right after a variable, call or previous accessor indexes into it; anywhere
                // else it opens a list literal, e.g. '[1, 2]' or the '[' in 'a + [1]'.
                if ( !( last instanceof ASTVariable) && !(last instanceof ASTFunction) && !( last instanceof ASTListAccessor )) {
                    List<ASTNode> elements = collectContainedList(tokens,JavaPythonShadower::isListStart,JavaPythonShadower::isListEnd,definitions,linkedSymbolicFunctions);
                    ASTList list = new ASTList("list");
                    list.elements = elements;
                    other = list;
                } else {
                    List<String> inBetween = collectContainedTokens(tokens,JavaPythonShadower::isListStart,JavaPythonShadower::isListEnd);
                    List<String> first = new ArrayList<>();
                    List<String> second = new ArrayList<>();

                    boolean range = false;

                    // Colons are dropped: tokens before the first ':' form the start and all
                    // tokens after it the end. 'a[1:]' gives a slice from 1 with a null end,
                    // 'a[:]' throws, and 'a[2]' is a plain index.
                    for (int i = 0; i < inBetween.size(); i++) {
                        if (isColon(inBetween.get(i))) {
                            range = true;
                        } else {
                            if (!range)
                                first.add(inBetween.get(i));
                            else
                                second.add(inBetween.get(i));
                        }
                    }

                    ASTListAccessor accessor = new ASTListAccessor("indexAccess");

                    if (!range) {
                        if (first.isEmpty())
                            throw new RuntimeException("LID Python: No index in list access.");
                        accessor.first = parseExpression(PointedTokenSpace.fromSingleLine(first),definitions,linkedSymbolicFunctions);
                    } else {
                        accessor.range = true;

                        if (first.isEmpty() && second.isEmpty())
                            throw new RuntimeException("LID Python: No index in list access.");

                        if (first.isEmpty())
                            accessor.first = null;
                        else
                            accessor.first = parseExpression(PointedTokenSpace.fromSingleLine(first),definitions,linkedSymbolicFunctions);
                        if (second.isEmpty())
                            accessor.second = null;
                        else
                            accessor.second = parseExpression(PointedTokenSpace.fromSingleLine(second),definitions,linkedSymbolicFunctions);
                    }
                    other = accessor;
                }
            } else if (isOpenBracket(token)) {
                List<ASTNode> inner = collectContainedList(tokens, JavaPythonShadower::isOpenBracket, JavaPythonShadower::isClosedBracket, definitions,linkedSymbolicFunctions);
                if (inner.isEmpty()) throw new RuntimeException("LID Python: Brackets empty.");
                // A single item is unwrapped unless peekPrev(2) is a comma. Without the raised
                // precedence, '(1 + 2) * 3' would let '*' sink into the '+' and give 1 + (2 * 3).
                if (inner.size() == 1 && (tokens.peekPrev(2) == null || !isComma(tokens.peekPrev(2)))) {
                    other = inner.get(0);
                    // A closed bracket binds tighter than any operator around it.
                    if (other instanceof ASTOperator) ((ASTOperator) other).precedence = Integer.MAX_VALUE;
                } else {
                    ASTTuple tuple = new ASTTuple("tuple");
                    tuple.elements.addAll(inner);
                    other = tuple;
                }
            } else {
                if (!isString(token)) throw new RuntimeException("LID Python: Invalid Expression, token '" + token + "'.");
                other = new ASTString(token.substring(1,token.length() - 1));
            }
            // A node followed by 'if' becomes a conditional: the condition runs up to 'else',
            // which is skipped, and the rest of the span is the false value. The true value is
            // only the node just built, so 'x = a if c else b' gives =(x, conditional(c, a, b)).
            if (tokens.hasNext()) {
                String nextToken = tokens.peek();
                if (startOfIfStatement(nextToken)) {
                    tokens.next();
                    List<String> condition = collectTokensUntil(tokens,JavaPythonShadower::startOfElse);

                    ASTNode trueRet = other;
                    ASTNode cod = parseExpression(PointedTokenSpace.fromSingleLine(condition),definitions,linkedSymbolicFunctions);

                    tokens.next();

                    ASTNode falseRet = parseExpression(tokens,definitions,linkedSymbolicFunctions);

                    ASTConditional conditional = new ASTConditional("ternary");

                    conditional.condition = cod;
                    conditional.trueValue = trueRet;
                    conditional.falseValue = falseRet;

                    other = conditional;
                }
            }
            if (head == null) head = other;
            else head = pushToAST(head, other,definitions);
            last = other;
        }
        return head;
    }
}

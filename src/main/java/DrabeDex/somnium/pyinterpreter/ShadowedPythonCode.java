package DrabeDex.somnium.pyinterpreter;

/**
 * The result of JavaPythonShadower.interpret: the comment-stripped code and its groups.
 */
public class ShadowedPythonCode {
    public final String code;
    public final Definitions definitions;

    public ShadowedPythonCode(String code, Definitions definitions) {
        this.code = code;
        this.definitions = definitions;
    }
}

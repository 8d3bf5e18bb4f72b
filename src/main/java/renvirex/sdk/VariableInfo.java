package renvirex.sdk;

/**
 * Parameter type of the SDK's native getvariables; the app reads none of its fields.
 */
public class VariableInfo {
}

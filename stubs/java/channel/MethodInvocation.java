/*
 * Stand-in for the Flutter engine's method call: a method name and its arguments.
 */
package channel;

public final class MethodInvocation {
    public final String method;
    public final Object arguments;

    public MethodInvocation(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }
}

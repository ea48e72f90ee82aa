// Stand-in for Minecraft's net.minecraft.util.Tuple, the host's class that this library imports.
// Minecraft is not rebuilt here: this is a plain generic pair with the members the library uses.
package net.minecraft.util;

public class Tuple<A, B> {
    private final A a;
    private final B b;

    public Tuple(A a, B b) {
        this.a = a;
        this.b = b;
    }

    public A getA() {
        return a;
    }

    public B getB() {
        return b;
    }
}

/*
 * The three final fields are set once through create, the only entry point since the constructor
 * is private; they are read directly and any of them may be null.
 */
package com.ixtalor.sdk.ui.data.model;

/**
 * 三个值的组合，用法同 android.util.Pair
 */
public class TripleBody<A, B, C> {

    public final A first;
    public final B second;
    public final C third;

    private TripleBody(A first, B second, C third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    public static <A, B, C> TripleBody<A, B, C> create(A a, B b, C c) {
        return new TripleBody<A, B, C>(a, b, c);
    }
}

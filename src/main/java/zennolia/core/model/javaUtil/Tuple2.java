/*
 * Pairs two values of any types, fixed at construction and read back through two getters; either
 * may be null.
 */
package zennolia.core.model.javaUtil;

/**
 * Two values held together.
 */
public class Tuple2<A, B> {
    private final A m_first;
    private final B m_second;

    public Tuple2(A first, B second) {
        m_first = first;
        m_second = second;
    }

    public A getFirst() {
        return m_first;
    }

    public B getSecond() {
        return m_second;
    }
}

/*
 * Stand-in for the emoji library's metadata loader (not served here).
 */
package h0;

public interface h {
    /** Starts loading the emoji metadata and tells the callback how it went. */
    void a(a.a_2 callback);
}

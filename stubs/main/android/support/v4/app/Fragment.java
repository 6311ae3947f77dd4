/*
 * Stand-in for android.support.v4.app.Fragment (Android Support Library v4, not served). Glide 3.7.0
 * names it in its with(...)/get(...) overloads and tests contexts against the support types, so the
 * class must exist for javac and at run time; this app uses androidx and hands Glide a Context,
 * so nothing of it is ever called.
 */
package android.support.v4.app;

public class Fragment {
}

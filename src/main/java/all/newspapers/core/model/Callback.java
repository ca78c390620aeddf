/*
 * Declares a single no-argument completion hook, onComplete, for callers to implement.
 */
package all.newspapers.core.model;

public interface Callback {
    void onComplete();
}

/*
 * A callback without arguments; AdsTimer ignores the object it returns.
 */
package function;

public interface Action {
    Object invoke();
}

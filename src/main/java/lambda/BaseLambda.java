/*
 * Subclasses pass their argument count to the constructor; it never changes afterwards.
 */
package lambda;

/** Base of the app's callback classes; keeps how many arguments the callback takes. */
public abstract class BaseLambda {
    public final int arity;

    public BaseLambda(int arity) {
        this.arity = arity;
    }
}

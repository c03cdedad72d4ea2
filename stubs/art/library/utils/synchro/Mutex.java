/* Replacement of the framework's mutex: the fleet server only constructs it. */
package art.library.utils.synchro;

public class Mutex {
}
